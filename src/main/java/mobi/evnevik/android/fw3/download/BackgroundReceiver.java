/*
 * Registered by DownloadReceiver when a non-silent download finishes while the app is in the
 * foreground; it waits for the app-to-background broadcast. On that broadcast, once the download
 * is done, it unregisters itself and, if the installer has not been opened yet, shows a toast and
 * opens the APK.
 */
package mobi.evnevik.android.fw3.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import mobi.evnevik.android.fw3.device.util.ResourceUtil;

final class BackgroundReceiver extends BroadcastReceiver
{
    final ApkUpdater owner;

    BackgroundReceiver(ApkUpdater apkUpdater)
    {
        owner = apkUpdater;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // 当前应用切换到后台
        if ("mobi.evnevik.android.fw.CURR_APP_2_BACKGROUND".equals(action)) {
            // Before the download finishes, the broadcast is ignored and the receiver stays
            // registered.
            if (!owner.downloadDone) {
                return;
            }
            if (owner.backgroundReceiver != null) {
                owner.context.unregisterReceiver(owner.backgroundReceiver);
            }

            // Skips the toast and the installer if the user already opened the install from the
            // notification.
            if (!owner.installLaunched) {
                final Toast toast = Toast.makeText(
                    context,
                    ResourceUtil.getResourceId(owner.context, "string", "dialog_update_exitupdate_toast"),
                    Toast.LENGTH_SHORT);
                toast.show();
                owner.installLaunched = true;
                ApkUpdater.openApk(owner.context, owner.localUri);
            }
        }
    }
}
