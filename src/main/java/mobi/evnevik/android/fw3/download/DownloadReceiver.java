/*
 * Handles DownloadManager broadcasts for ApkUpdater. A notification click opens the system
 * downloads list. A completion for the owner's download id queries its status. Success sets flags,
 * reports, swaps this receiver for the package receiver, picks an install path, posts a
 * notification and registers InstallReceiver. Failure removes the download, unregisters and
 * reports the reason. Other statuses change nothing, and this receiver stays registered.
 */
package mobi.evnevik.android.fw3.download;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;

final class DownloadReceiver extends BroadcastReceiver
{
    final ApkUpdater owner;

    DownloadReceiver(ApkUpdater apkUpdater)
    {
        owner = apkUpdater;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            // Wrapped in try because starting the activity can fail; the exception is only
            // printed.
            try {
                Intent viewDownloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                viewDownloads.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(viewDownloads);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            // Completion broadcasts for other downloads are ignored.
            if (downloadId == owner.downloadId) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(owner.downloadId);
                Cursor cursor = owner.downloadManager.query(query);
                // An empty cursor skips the status check; the cursor is closed either way.
                if (cursor.moveToFirst()) {
                    switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
    
                    // 下载成功
                    case DownloadManager.STATUS_SUCCESSFUL:
                        owner.downloadDone = true;
                        owner.installStart = SystemClock.elapsedRealtime();
                        // Result 1 with reason 0 marks a successful download.
                        owner.report(1, 0);
                        // Unregistered so later completion broadcasts no longer reach it.
                        owner.context.unregisterReceiver(owner.completeReceiver);
    
                        // 注册包添加的广播事件，根据包名判定是否是我们安装的应用
                        IntentFilter intentfilter = new IntentFilter();
                        intentfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                        intentfilter.addDataScheme("package");
                        // Registered before the installer opens so the package-added broadcast is
                        // not missed.
                        owner.context.registerReceiver(owner.packageReceiver, intentfilter);

                        owner.localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // 静默状态或应用不在前台时直接安装
                        if (owner.silent || (!owner.silent && !DeviceUtils.isAppInForeground(owner.context))) {
                            owner.installLaunched = true;
                            ApkUpdater.openApk(owner.context, owner.localUri);
                        // 非静默状态且应用在前台时，等应用切到后台再安装
                        } else {
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("mobi.evnevik.android.fw.CURR_APP_2_BACKGROUND");
                            // One BackgroundReceiver is kept on the owner and reused.
                            if (owner.backgroundReceiver == null) {
                                owner.backgroundReceiver = new BackgroundReceiver(owner);
                            }

                            owner.context.registerReceiver(owner.backgroundReceiver, filter);
                        }

                        // 创建下载完成的通知，用户点击后开始安装
                        Intent installIntent = new Intent();
                        installIntent.setAction("mobi.evnevik.android.fw.DOWNLOAD_INSTALL2");
                        installIntent.setPackage(owner.context.getPackageName());
                        installIntent.putExtra("download_id", owner.downloadId);
                        installIntent.putExtra("file_uri", owner.localUri);
                        // The download id, cast to int, is the request code; FLAG_UPDATE_CURRENT
                        // replaces the extras of a matching pending intent.
                        PendingIntent pendingintent = PendingIntent.getBroadcast(owner.context, (int)owner.downloadId,
                                installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        CharSequence contentTitle = owner.appLabel + owner.strings.title;
                        CharSequence contentText = owner.title + owner.strings.completeText + owner.strings.installText;
    
                        Notification notification = new Notification(owner.iconRes, contentTitle, System.currentTimeMillis());
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        Notification.Builder.recoverBuilder(owner.context, notification).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pendingintent).build();
                        NotificationManager notificationmanager = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Posted under owner.hashCode(), the same id UpdaterPackageAddedReceiver
                        // cancels after install.
                        notificationmanager.notify(owner.hashCode(), notification);
    
                        IntentFilter installFilter = new IntentFilter();
                        installFilter.addAction("mobi.evnevik.android.fw.DOWNLOAD_INSTALL2");
                        // InstallReceiver listens for the action the notification's PendingIntent
                        // sends.
                        owner.context.registerReceiver(owner.installReceiver, installFilter);
                        break;
    
                    // 下载失败
                    case DownloadManager.STATUS_FAILED:
                        // The failed entry is removed, then the report sends result 0 with
                        // DownloadManager's failure reason code.
                        owner.downloadManager.remove(owner.downloadId);
                        owner.context.unregisterReceiver(owner.completeReceiver);
                        owner.report(0, cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                        break;
                    }
                }
                cursor.close();
            }
        }
    }
}
