/*
 * Routes broadcasts from this task's notification taps and dialog to the task's Handler, acting
 * only when the intent's dn_task_id matches this task. Cancel-request and retry leave the receiver
 * registered, while cancel and install also unregister it, since the task ends at those points.
 */
package mobi.evnevik.android.fw3.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.evnevik.android.fw3.device.DebugConfig;

final class ActionReceiver extends BroadcastReceiver {

	final DownloadTask task;

	ActionReceiver(DownloadTask task) {
		this.task = task;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// The default -1 can never match, because task ids come from nextInt(Integer.MAX_VALUE)
		// and are never negative.
		int id = intent.getIntExtra("dn_task_id", -1);
		DebugConfig.log("DN State Receiver: " + action + ", id " + id);

		if("mobi.evnevik.android.fw.DOWNLOAD_CANCEL_REQ".equals(action)) {
			if(id == task.taskId) {
				task.handler.sendEmptyMessage(65002);
			}

		} else if("mobi.evnevik.android.fw.DOWNLOAD_CANCEL".equals(action)) {
			if(id == task.taskId) {
				task.handler.sendEmptyMessage(65003);
				task.unregisterActionReceiver();
			}

		} else if("mobi.evnevik.android.fw.DOWNLOAD_INSTALL".equals(action)) {
			if(id == task.taskId) {
				task.handler.sendEmptyMessage(65004);
				task.unregisterActionReceiver();
			}

		} else if("mobi.evnevik.android.fw.DOWNLOAD_RETRY".equals(action)) {
			if(id == task.taskId) {
				task.handler.sendEmptyMessage(65005);
			}
		}
	}
}
