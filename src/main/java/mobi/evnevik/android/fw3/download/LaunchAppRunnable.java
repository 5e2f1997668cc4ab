/*
 * When run, starts the given package's launcher activity; if the package manager returns no launch
 * intent, nothing happens.
 */
package mobi.evnevik.android.fw3.download;

import android.content.Context;
import android.content.Intent;

final class LaunchAppRunnable implements Runnable {

	private Context context;
	private String packageName;

	public LaunchAppRunnable(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(packageName);
		if(null != launchIntent) {
			this.context.startActivity(launchIntent);
		}
	}
}
