/*
 * Handles a tap on the download-complete notification. Only for the install action and a
 * download_id equal to the owner's, it unregisters itself, marks the installer as launched and
 * opens the APK at owner.localUri.
 */
package mobi.evnevik.android.fw3.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class InstallReceiver extends BroadcastReceiver
{
    final ApkUpdater owner;

    InstallReceiver(ApkUpdater apkUpdater)
    {
        owner = apkUpdater;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // -1 is used when the extra is missing, so the id check below decides whether the
        // broadcast belongs to this download.
        long downloadId = intent.getLongExtra("download_id", -1L);
        // 用户点击下载完成通知后触发安装，通过下载ID来判定是否是当前的下载
        if ("mobi.evnevik.android.fw.DOWNLOAD_INSTALL2".equals(action)
                && downloadId == owner.downloadId)
        {
            owner.context.unregisterReceiver(owner.installReceiver);
            owner.installLaunched = true;
            ApkUpdater.openApk(owner.context, owner.localUri);
        }
    }
}
