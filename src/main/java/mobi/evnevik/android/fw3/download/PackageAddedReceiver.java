/*
 * Watches package installs after the installer is opened. When the installed package matches the
 * task's package, it clears the notification, reports the install time with result 100, stops
 * listening and launches the app three seconds later.
 */
package mobi.evnevik.android.fw3.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

final class PackageAddedReceiver extends BroadcastReceiver {
	
	final DownloadTask task;

	PackageAddedReceiver(DownloadTask task) {
		this.task = task;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// The data string has the form "package:com.example.app"; removing the 8-character
			// "package:" prefix leaves the name.
			String packageName = intent.getDataString().substring(8);
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				String pInsName = pInfo.packageName;
				if(task.packageName.equals(pInsName)) { // 如果和下载的应用报名一致
					task.notificationManager.cancel(task.taskId);
					// 安装完成开始计算安装时间
					long installTime = (SystemClock.elapsedRealtime() - task.finishTime) / 1000;
					DownloadStats.getInstance().report(task.action, task.adId, 100, installTime, task.ridInfo, 0);
					task.unregisterPackageReceiver();
					// 3秒后启动应用
					task.handler.postDelayed(new LaunchAppRunnable(task.context, task.packageName), 3000);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Nothing
			}
		}
	}
}
