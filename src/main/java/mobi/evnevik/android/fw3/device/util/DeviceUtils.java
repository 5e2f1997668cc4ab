package mobi.evnevik.android.fw3.device.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 一些静态方法的集合, 与设备相关.
 *
 */
public final class DeviceUtils {
	public static int parseIntOrZero(String v) {
		int i = 0;
		if (v != null) {
			try {
				i = Integer.parseInt(v);
			} catch (NumberFormatException e) {
			}
		}
		return i;
	}

    public static String formatErrorMessage(String name, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append("attr[").append(name).append("] ");
        sb.append("error[").append(value).append("]");
        return sb.toString();
    }    

    public static JSONObject getJsonObject(JSONObject json, String name) {
        try {
            return json.getJSONObject(name);
        } catch (Exception e) {
            throw sneakyThrow(new Exception("attr[" + name + "] not exist!"));
        }
    }

	public static boolean isSdCardMounted() {
	    String status = Environment.getExternalStorageState();
	    return status.equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses != null) {
        	for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
        		if (appProcess.processName.equals(packageName)
        				&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        			return true;
        		}
			}
        }
        return false;
	}

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean result = true;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }


    public static PackageInfo getPackageInfoOrNull(Context context, String packageName) {
        PackageInfo info = null;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                info = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // nop
            }
        }
        return info;
    }

    public static String formatEmptyAttr(String name) {
        return "attr[" + name + "] empty";
    }

    public static boolean isDeviceRooted() {
        return fileExists("/system/bin/su") || fileExists("/system/xbin/su");
    }

    private static boolean fileExists(String path) {
        return new File(path).exists();
    }

    // 抛出受检异常而无需声明 throws
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
