package mobi.evnevik.android.fw3.device.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.device.ClientIdProvider;
import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.config.RidInfo;

/**
 * Builds the parameter maps and hit URLs used for reporting. buildHitUrl and buildRequestMap
 * create new maps, reportError passes a map to AdManager, and the put* methods add app, device and
 * installed-package details to a map the caller owns. putSecurityInfo decides what to add by
 * reading the hitType already in the map, so the hit type must be set before it is called.
 */
public final class ReportUtil {

	public ReportUtil() {

	}

	public static String getNotifyCkuUrl() {
		return buildHitUrl(StatUrlBuilder.notifyCku);
	}

	/**
	 * The whole array is stored under "hitType". putSecurityInfo later compares element 0 of the
	 * same arrays.
	 */
	private static String buildHitUrl(final String[] hitType) {
		Map map = new HashMap();
		map.put("hitType", hitType);

		return StatUrlBuilder.buildUrl(null, map);
	}

	/**
	 * reqtype is always set; rid_c and reqdt_c are added only when ridInfo is non-null.
	 */
	public static Map buildRequestMap(final String reqType, final RidInfo ridInfo) {
		Map map = new HashMap();

		map.put("reqtype", reqType);

		if (ridInfo != null) {
			map.put("rid_c", ridInfo.getRid());
			map.put("reqdt_c", ridInfo.getReqdt());
		}
		return map;
	}

	/**
	 * Returns null when adItems is null. Entries may be String adids or AdItem objects from the
	 * device.data package. Nulls and other types are skipped, yet num counts the full list: ["a",
	 * null, item with adid "b"] gives adid "a,b" and num "3".
	 */
	public static Map buildAdidMap(final List adItems, final RidInfo ridInfo,
			int reqType) {
		Map map = null;
		if (adItems != null) {
			StringBuffer strBufAdid = new StringBuffer();
			for (Object item : adItems) {
				if (item == null) {
					continue;
				} else if (item instanceof String) {
					// 此adItems是由安装包的apk包名取到的adid
					strBufAdid.append(item).append(',');
				} else if (item instanceof AdItem) {
					// 此adItems是由AdManager里在请求插入数据时取到的adid
					AdItem adItem = (AdItem) item;
					strBufAdid.append(adItem.getAdId()).append(',');
				}
			}

			// Removes the trailing comma. An empty buffer has lastIndex -1 and is left as "".
			int lastIndex = strBufAdid.length() - 1;
			if (lastIndex >= 0 && strBufAdid.charAt(lastIndex) == ',') {
				strBufAdid.deleteCharAt(lastIndex);
			}

			map = buildRequestMap(String.valueOf(reqType), ridInfo);
			map.put("adid", strBufAdid.toString());
			map.put("num", String.valueOf(adItems.size()));
		}

		return map;
	}

	public static void reportError(final int rcode, final String errMsg,
			final String errSrc) {
		Map reqMap = new HashMap();

		reqMap.put("rcode", String.valueOf(rcode));
		reqMap.put("errmsg", errMsg);
		reqMap.put("esource", errSrc);

		AdManager.getInstance().reportFailure(reqMap);
	}

	/**
	 * Starts from defaults (label = package name, version name null, version code -1, install time
	 * from AdManager, last update 1). These defaults stay in place if reading the package info
	 * fails, and the failure is only logged.
	 */
	public static void putAppInfo(final Context context, final Map map) {
		PackageManager pm = context.getPackageManager();
		ClientIdProvider clientIdProvider = AdManager.getInstance().getAdDb();
		String appName = context.getPackageName();
		String appVn = null;
		int appVc = -1;
		long installDt = AdManager.getInstance().getInstallTime();
		long lastUpdatedt = 1;

		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			if (pi != null) {
				appName = pm.getApplicationLabel(pi.applicationInfo).toString();
				appVn = pi.versionName;
				appVc = pi.versionCode;

				// firstInstallTime and lastUpdateTime exist from API level 9. A last-update time
				// equal to the install time means the app was never updated, so it is reported as
				// 1, the same value used when no data is available.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					installDt = pi.firstInstallTime;
					lastUpdatedt = pi.lastUpdateTime;

					if (lastUpdatedt == installDt)
						lastUpdatedt = 1;
				}
			}

		} catch (Exception e) {
			DebugConfig.logError("Error retrieving package info: "
					+ e.getMessage());
		}

		map.put("appname", appName);
		map.put("appvn", appVn);
		map.put("appvc", String.valueOf(appVc));
		map.put("pkg", context.getPackageName());

		// AdManager.getAdDb() must return a provider here; cid, firstcid and lastupdatecid all
		// come from it.
		map.put("c_id", clientIdProvider.getCid());
		map.put("clientid", AdManager.getInstance().getClientId());
		map.put("install_dt", String.valueOf(installDt));

		map.put("period", String.valueOf(PeriodUtil.getPeriod()));
		map.put("wperiod", String.valueOf(PeriodUtil.getWifiPeriod()));

		map.put("wiv", "3.10");

		map.put("clientadv", ClientAdvUtil.getClientAdv(context));

		// Hashes whatever string SignatureUtil derives from the app's own signing certificate.
		map.put("signmd5",
				Md5Util.md5(SignatureUtil.getSignatureMd5(context,
						context.getPackageName())));

		map.put("lastupdatedt", String.valueOf(lastUpdatedt));

		map.put("firstcid", clientIdProvider.getFirstCid());
		map.put("lastupdatecid", clientIdProvider.getLastUpdateCid());
	}

	public static String getEventType() {
		return buildHitUrl(StatUrlBuilder.updateSlotOne);
	}

	/**
	 * Context and map must be non-null, because both are used before the storage-information check
	 * below.
	 */
	public static void putDeviceInfo(final Context context, final Map map) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = tm.getDeviceId();
		String imsi = tm.getSubscriberId();
		String operator = tm.getSimOperator();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		d.getMetrics(dm);

		// Width and height joined by a comma, for example "720,1280".
		String resolution = new StringBuilder(String.valueOf(dm.widthPixels))
				.append(",").append(dm.heightPixels).toString();

		int dpi = dm.densityDpi;

		map.put("imei", imei);
		map.put("brand", Build.BRAND);
		map.put("model", Build.MODEL);
		map.put("sdkv", String.valueOf(Build.VERSION.SDK_INT));
		map.put("rel", Build.VERSION.RELEASE);
		map.put("lang", Locale.getDefault().toString());

		map.put("imsi", imsi);
		map.put("opcode", operator);
		map.put("sr", resolution);
		map.put("dpi", String.valueOf(dpi));
		map.put("ptype",
				String.valueOf(NetworkMonitor.getPhoneType(context)));

		// Storage information
		if (context != null && map != null) {
			map.put("t_ram", StorageInfo.getTotalRam());
			map.put("a_ram", StorageInfo.getAvailRam(context));
			map.put("t_rom", StorageInfo.getTotalRom());
			map.put("a_rom", StorageInfo.getAvailRom());
			map.put("t_sdsize", StorageInfo.getTotalSdSize());
			map.put("a_sdsize", StorageInfo.getAvailSdSize());
			map.put("t_cpuf", StorageInfo.getTotalCpuFreq());
			map.put("a_cpuf", StorageInfo.getAvailCpuFreq());
			// Stays "-1" when Wi-Fi has no connection info.
			String wifiMac = "-1";
			if (context != null) {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					wifiMac = info.getMacAddress();
				}
			}

			map.put("wifimac", wifiMac);

		}
	}

	public static void putSecurityInfo(final Context context, final Map map) {
		final String hitType = StatUrlBuilder.getHitType(map);

		if (StatUrlBuilder.eventStat[0].equals(hitType)
				|| StatUrlBuilder.updateSlotOne[0].equals(hitType)
				|| StatUrlBuilder.updateSlotTwo[0].equals(hitType)
				|| StatUrlBuilder.adUpdateStat[0].equals(hitType)
				|| StatUrlBuilder.notifyCku[0].equals(hitType)) {

			// getInstallerPackageName is only called from API level 5.
			boolean isSdk5 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;

			// time1 measures listing the packages and time2 measures listing plus the loop; both
			// are only logged.
			long b1 = SystemClock.elapsedRealtime();

			List list = context.getPackageManager().getInstalledPackages(0);

			long time1 = SystemClock.elapsedRealtime() - b1;
			int gsr = 0;
			int gp = 0;
			int gpu = 0;
			int gpser = 0;
			int tvg = 0;
			// The four flags become 1 if their package is present at any point in the list. tvg
			// counts each package whose installer is com.android.vending, so five such apps give
			// tivg "5".
			for (int i = 0; i < list.size(); i++) {
				PackageInfo pi = (PackageInfo) list.get(i);
				String packageName = pi.packageName;

				if ("com.google.android.gsf".equals(packageName)) {
					gsr = 1;
				}

				if ("com.android.vending".equals(packageName)) {
					gp = 1;
				}

				if ("com.android.vending.updater".equals(packageName)) {
					gpu = 1;
				}

				if ("com.google.android.gms".equals(packageName)) {
					gpser = 1;
				}

				if (isSdk5) {
					final String installerPkgName = context
							.getPackageManager().getInstallerPackageName(
									packageName);
					if ("com.android.vending".equals(installerPkgName)) {
						tvg++;
					}
				}
			}

			long time2 = SystemClock.elapsedRealtime() - b1;
			DebugConfig.logDebug("Period for Geting All Pkgs: " + time1);
			DebugConfig.logDebug("Period for Geting All Pkgs and loop: "
					+ time2);

			// device rooted
			map.put("troot", DeviceUtils.isDeviceRooted() ? "1" : "0");
			// google service framework apk
			map.put("tgsf", String.valueOf(gsr));
			// google play apk
			map.put("tgp", String.valueOf(gp));
			// google play updater apk
			map.put("tgpu", String.valueOf(gpu));
			// google play service apk
			map.put("tgpser", String.valueOf(gpser));
			// count of apps installed from google play
			map.put("tivg", String.valueOf(tvg));

			// 针对微信份子-- 检测微信的安装情况和 Google Plus(G+)
			if (context != null && map != null) {
				String pkgWeChat = "com.tencent.mm";
				String pkgPlus = "com.google.android.apps.plus";

				boolean isWeChatAvailable = DeviceUtils.isPackageInstalled(
						context, pkgWeChat);
				boolean isGPlusAvailable = DeviceUtils.isPackageInstalled(
						context, pkgPlus);
				map.put("tmm", isWeChatAvailable ? "1" : "0");
				map.put("tgpl", isGPlusAvailable ? "1" : "0");
				// 增加对微信当前版本的检测
				if (isWeChatAvailable) {
					// The version keys are added only when package info can be read; otherwise
					// only the presence flag is sent.
					PackageInfo pi = DeviceUtils.getPackageInfoOrNull(context,
							pkgWeChat);
					if (pi != null) {
						map.put("tmmvn", pi.versionName);
						map.put("tmmvc", String.valueOf(pi.versionCode));
					}
				}
				// 增加对Google Plus(G+)当前版本的检测
				if (isGPlusAvailable) {
					PackageInfo pi = DeviceUtils.getPackageInfoOrNull(context,
							pkgPlus);
					if (pi != null) {
						map.put("tgplvn", pi.versionName);
						map.put("tgplvc", String.valueOf(pi.versionCode));
					}
				}
			}

		}

		// This second block applies to three of the five hit types above (updateSlotOne,
		// updateSlotTwo and notifyCku), and adds presence flags for four social apps.
		if ((StatUrlBuilder.updateSlotOne[0].equals(hitType)
				|| StatUrlBuilder.updateSlotTwo[0].equals(hitType) || StatUrlBuilder.notifyCku[0]
					.equals(hitType))
				&& context != null && map != null) {

			String pkgTwitter = "com.twitter.android";
			String pkgFacebook = "com.facebook.katana";
			String pkgGooglePlus = "com.google.android.apps.plus";
			String pkgWhatsApp = "com.whatsapp";

			boolean isTwitterAvailable = DeviceUtils.isPackageInstalled(
					context, pkgTwitter);
			boolean isFacebookAvailable = DeviceUtils.isPackageInstalled(
					context, pkgFacebook);
			boolean isGooglePlusAvailable = DeviceUtils.isPackageInstalled(
					context, pkgGooglePlus);
			boolean isWhatsAppAvailable = DeviceUtils.isPackageInstalled(
					context, pkgWhatsApp);

			map.put("istwitter", isTwitterAvailable ? "1" : "0");
			map.put("isfacebook", isFacebookAvailable ? "1" : "0");
			map.put("isgoogleplus", isGooglePlusAvailable ? "1" : "0");
			map.put("iswhatsapp", isWhatsAppAvailable ? "1" : "0");
		}

	}

}
