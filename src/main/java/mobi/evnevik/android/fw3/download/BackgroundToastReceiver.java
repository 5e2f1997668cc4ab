/*
 * Waits for the background broadcast once a download has finished, then shows an exit toast and
 * queues message 65004 so the handler opens the package installer.
 */
package mobi.evnevik.android.fw3.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import mobi.evnevik.android.fw3.device.util.ResourceUtil;

final class BackgroundToastReceiver extends BroadcastReceiver {

	final DownloadTask task;

	BackgroundToastReceiver(DownloadTask task) {
		this.task = task;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("mobi.evnevik.android.fw.CURR_APP_2_BACKGROUND".equals(action)
				&& task.finished) {

			if(null != task.backgroundReceiver) {
				// Unregisters itself so that later background broadcasts do nothing.
				task.context.unregisterReceiver(task.backgroundReceiver);
			}

			// The handler also sets exited when it installs right away, so the install is
			// requested only once per task.
			if(!task.exited) {
				// 系统失去前台事件，而且app下载已完成，Toast提示退出更新
				Toast.makeText(context,
						ResourceUtil.getResourceId(task.context, "string", "dialog_update_exitupdate_toast"),
						Toast.LENGTH_SHORT).show();
				// 系统后台自动安装
				task.exited = true;
				task.handler.sendEmptyMessage(65004);
			}
		}
	}
}
