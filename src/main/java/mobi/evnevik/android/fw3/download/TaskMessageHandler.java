/*
 * Runs on the task's Handler and turns each message into an action. Four codes from the receivers
 * open the cancel-confirm dialog, cancel the task, open the package installer or restart the
 * download. Any other value is treated as download status: 0 to 99 is percent progress, 100 is
 * completion, -100 is failure and -200 removes the notification. Status messages share one lazily
 * built Notification and NotificationManager stored on the task. Each is posted under the task id,
 * so a later update replaces the earlier one.
 */
package mobi.evnevik.android.fw3.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import mobi.evnevik.android.fw3.QueryDlg;
import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import mobi.evnevik.android.fw3.device.util.Language;

final class TaskMessageHandler implements Handler.Callback {

	final DownloadTask task;

	TaskMessageHandler(DownloadTask task) {
		this.task = task;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		int what = msg.what;

		if(what == 65002) {
			Intent intent = new Intent(task.context, QueryDlg.class);
			// The activity is started from the application context, which requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("from", "tcu2");
			String currLang = task.language == Language.CHINESE ? "cn" : "en";
			intent.putExtra("curr_lang", currLang);
			intent.putExtra("app_name", task.appName);
			intent.putExtra("dn_task_id", task.taskId);
			task.context.startActivity(intent);
		} else if(what == 65003) {
			// 通知关闭下载
			task.cancel();
		} else if(what == 65004) {
			// Registered before the installer opens, so the package-added broadcast is caught when
			// the install finishes.
			task.registerPackageReceiver();
			String filePath = null;
			if(null != task.downloadThread) { filePath = task.downloadThread.getFilePath(); }
			if(task.context != null && !TextUtils.isEmpty(filePath)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
				task.context.getApplicationContext().startActivity(intent);
			}
		} else if(what == 65005) {
			// Stops the old downloader and builds a new one with the same URL and file name; start
			// then resets the clock, the state and the action receiver.
			if(null != task.downloadThread) { task.downloadThread.cancel(); }
			task.downloadThread = null;
			task.downloadThread = new FileDownloader(task.context, task.handler, task.url, task.apkFileName());
			task.state = DownloadState.DOWNLOAD_TASK_STATE_NOT_START;
			task.start();
		} else {
			NotifyStrings strings = task.strings;

			// Example: label "Foo" with the English strings gives "Foo Tip".
			String notifyTitle = new StringBuilder().append(task.label).append(strings.title).toString();
			if(null == task.notificationManager) {
				Context context = task.context.getApplicationContext();
				task.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			if(null == task.notification) {
				// Created once with the app icon and the first title; every later status reuses
				// and updates this same object.
				task.notification = new Notification(task.icon, notifyTitle, System.currentTimeMillis());
			}

			if(what == -100) {
				task.state = DownloadState.DOWNLOAD_TASK_STATE_FAILED;
				task.report(0);
				task.notification.flags = Notification.FLAG_AUTO_CANCEL;
				String text = new StringBuilder().append(task.appName).append(strings.failedText).append(strings.retryText).toString();
				// Tapping the failure notification broadcasts DOWNLOAD_RETRY, which ActionReceiver
				// turns into message 65005.
				PendingIntent pendingIntent = DownloadTask.createPendingIntent(task.context, "mobi.evnevik.android.fw.DOWNLOAD_RETRY", task.taskId, false);
				Notification.Builder.recoverBuilder(task.context, task.notification).setContentTitle(notifyTitle).setContentText(text).setContentIntent(pendingIntent).build();
				task.notificationManager.notify(task.taskId, task.notification);
			} else if(what >= 0 && what < 100) {
				// Example: appName "Foo", what 42 and the English strings give "Foo downloading,
				// 42%".
				String text = new StringBuilder().append(task.appName).append(strings.downloadingText).append(what).append("%").toString();
				// Tapping during progress sends DOWNLOAD_CANCEL_REQ, which opens the confirmation
				// dialog through message 65002.
				PendingIntent pendingIntent = DownloadTask.createPendingIntent(task.context, "mobi.evnevik.android.fw.DOWNLOAD_CANCEL_REQ", task.taskId, true);
				Notification.Builder.recoverBuilder(task.context, task.notification).setContentTitle(notifyTitle).setContentText(text).setContentIntent(pendingIntent).build();
				task.notificationManager.notify(task.taskId, task.notification);
			} else if(what == 100) {
				task.state = DownloadState.DOWNLOAD_TASK_STATE_FINISHED;
				task.finished = true;
				task.finishTime = SystemClock.elapsedRealtime();
				// 1表示下载完成，100留给安装完成
				task.report(1);
				String text = new StringBuilder().append(task.appName).append(strings.completeText).append(strings.installText).toString();
				PendingIntent pendingIntent = null;

				// Equivalent to foregroundOnly or the app not being in the foreground: install
				// now; otherwise register for the background broadcast and install later.
				if(task.foregroundOnly
					|| (!task.foregroundOnly && !DeviceUtils.isAppInForeground(task.context))) {
					task.exited = true;
					task.handler.sendEmptyMessage(65004);
				} else {
					// 等待应用切到后台后再提示并安装
					IntentFilter filter = new IntentFilter();
					filter.addAction("mobi.evnevik.android.fw.CURR_APP_2_BACKGROUND");
					// Created once per task and reused if completion arrives again.
					if(null == task.backgroundReceiver) {
						task.backgroundReceiver = new BackgroundToastReceiver(task);
					}
					task.context.registerReceiver(task.backgroundReceiver, filter);
				}
				task.notification.flags = Notification.FLAG_AUTO_CANCEL;
				task.notification.when = System.currentTimeMillis();
				// Tapping the completion notification broadcasts DOWNLOAD_INSTALL, which opens the
				// installer again through 65004.
				pendingIntent = DownloadTask.createPendingIntent(task.context, "mobi.evnevik.android.fw.DOWNLOAD_INSTALL", task.taskId, false);
				Notification.Builder.recoverBuilder(task.context, task.notification).setContentTitle(notifyTitle).setContentText(text).setContentIntent(pendingIntent).build();
				task.notificationManager.notify(task.taskId, task.notification);
			} else if(what == -200) {
				// Only clears the notification; the task state is left unchanged.
				task.notificationManager.cancel(task.taskId);
			}
		}
		// Returning true marks the message as handled, so the Handler's own handleMessage is not
		// called.
		return true;
	}
}
