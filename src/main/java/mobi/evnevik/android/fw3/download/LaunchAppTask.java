/*
 * Runnable that opens the given package's launch activity; if the package has no launch intent,
 * nothing happens.
 */
package mobi.evnevik.android.fw3.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

final class LaunchAppTask implements Runnable
{
    private Context context;
    private String packageName;

    public LaunchAppTask(Context ctx, String pkg)
    {
        context = ctx;
        packageName = pkg;
    }

    @Override
    public final void run()
    {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
