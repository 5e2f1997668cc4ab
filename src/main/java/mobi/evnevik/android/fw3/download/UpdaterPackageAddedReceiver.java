/*
 * Registered after a successful download to watch package-added broadcasts. When the added package
 * equals owner.packageName, it cancels the completion notification, reports the install with the
 * seconds since the download finished, unregisters itself, and posts a LaunchAppTask to the main
 * handler three seconds later.
 */
package mobi.evnevik.android.fw3.download;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

final class UpdaterPackageAddedReceiver extends BroadcastReceiver
{
    final ApkUpdater owner;

    UpdaterPackageAddedReceiver(ApkUpdater apkUpdater)
    {
        owner = apkUpdater;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // 如果是应用包添加的广播事件
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The data string has the form "package:<name>"; substring(8) removes the
            // eight-character prefix, so "package:com.example.app" gives "com.example.app".
            String packageName = intent.getDataString().substring(8);
            try {
                PackageManager pm = context.getPackageManager();
                // If the package cannot be found, the exception is swallowed and the receiver
                // stays registered for the next broadcast.
                String installedPackage = pm.getPackageInfo(packageName, 0).packageName;
                if (owner.packageName.equals(installedPackage)) {
                    // 取消通知
                    NotificationManager nm = (NotificationManager) owner.context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    nm.cancel(owner.hashCode());

                    // 上报安装结果
                    long installTime = (SystemClock.elapsedRealtime() - owner.installStart) / 1000L;
                    // Result 100 marks a completed install, with reason 0.
                    DownloadStats.getInstance().report(owner.action, owner.appId, 100, installTime, owner.ridInfo, 0);
                    owner.context.unregisterReceiver(owner.packageReceiver);

                    // 延迟启动已安装的应用
                    owner.handler.postDelayed(new LaunchAppTask(owner.context, installedPackage), 3000L);

                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }
}
