package mobi.evnevik.android.fw3.device.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

final public class AppInfo {
	public int icon;
	public String label;

	
	private AppInfo(){}
	
	public static AppInfo create(Context context) {
		AppInfo appInfo = null;
		if (context != null) {
			appInfo = new AppInfo();
			try {
				PackageManager pm = context.getPackageManager();
	            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				appInfo.icon = pi.applicationInfo.icon;
				appInfo.label = pm.getApplicationLabel(pi.applicationInfo).toString();
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return appInfo;
	}
}
