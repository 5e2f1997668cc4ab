/*
 * Process-wide singleton that prepares the ad client once and then forwards events. The first init
 * with a context loads the ad database handle, restores or records this app's install time, and
 * finds the earliest install time among packages with the mobi.evnevik.android. prefix. It then
 * restores or creates a client id, copies the bundled ad database from assets, and merges it into
 * the local one when the bundled version is newer. Each report method checks
 * ClientAdvUtil.isEnabled, hands its parameters to ChannelReporter and dispatches at once. While
 * disabled, the getters return -1, an empty string or null.
 */
package mobi.evnevik.android.fw3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.device.ClientIdProvider;
import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.db.PackageDbHelper;
import mobi.evnevik.android.fw3.device.filter.AdFilter;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.util.AdImageLoader;
import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;
import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import mobi.evnevik.android.fw3.device.util.IoUtils;
import mobi.evnevik.android.fw3.device.util.NetworkMonitor;
import mobi.evnevik.android.fw3.device.util.ReportUtil;
import mobi.evnevik.android.fw3.analytics.ChannelReporter;
import mobi.evnevik.android.fw3.tracker.TrackerManager;

public final class AdManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AdManager instance;

	public static AdManager getInstance() {
		if ( instance == null ) {
			instance = new AdManager();
		}
		return instance;
	}

	private Context context;
	private ClientIdProvider adDb;
	private String clientId;
	/**
	 * -1 means unknown. It stays -1 before init, and also after init when the install time could
	 * not be saved.
	 */
	private long installTime = -1;
	/**
	 * Stays -1 before API 9, and when no installed package has the prefix.
	 */
	private long firstInstallTime = -1;

	private AdManager() {
	}

	/**
	 * Initializes the Ad manager. Only the first call with a non-null context takes effect.
	 * 
	 * @param context context whose application context is kept
	 */
	public final synchronized void init(Context context) {
		
		// A null context changes nothing, so a later call with a real context can still
		// initialise.
		if ( context == null ) {
			DebugConfig.logMessage("Context cannot be null");
			return;
		}
		// Only the first call with a context runs the setup. Keeping the application context lets
		// the singleton hold it for the whole process without keeping a caller's activity alive.
		if ( this.context == null ) {
			this.context = context.getApplicationContext();
			// load ad db
			PackageDbHelper helper = new PackageDbHelper(this.context);
			// The helper is closed right after load; only the returned provider is kept in adDb.
			adDb = helper.load();
			helper.close();

			
			installTime = loadInstallTime();
			// PackageInfo.firstInstallTime exists from API 9 (Gingerbread), so on older devices
			// firstInstallTime stays -1.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
				// earliest install time among packages with the mobi.evnevik.android. prefix
				List<PackageInfo> infos = this.context.getPackageManager()
					.getInstalledPackages(0);
				for ( int i = 0 ; i < infos.size() ; ++i ) {
					PackageInfo packInfo = infos.get(i);
					String packageName = packInfo.packageName;
					// The scan stops at the first package whose name is empty, so packages listed
					// after it are not checked.
					if ( TextUtils.isEmpty(packageName) ) break;
					if ( packageName.startsWith("mobi.evnevik.android.") ) {
						// Keeps the minimum. For example, matching packages with times 500 and
						// then 300 leave 300.
						if ( firstInstallTime == -1 || firstInstallTime > packInfo.firstInstallTime ) {
							firstInstallTime = packInfo.firstInstallTime;
						}
					}
				}
			}
			
			// Any failure, including unchecked errors, leaves the client id as "-1" instead of
			// aborting init.
			try {
				clientId = loadOrCreateClientId();
			} catch ( Throwable t ) {
				clientId = "-1";
			}

			NetworkMonitor.getInstance().init(this.context);
			
			// Times the copy and the merge together for the debug log.
			long t1 = SystemClock.elapsedRealtime();
			// The copy has to come first, because mergeAdDb opens the copied file by the same
			// database name through AdFilter.
			copyPackingDb(this.context);
			mergeAdDb(this.context);
			t1 = SystemClock.elapsedRealtime() - t1;
			DebugConfig.logDebug("init ad db: " + t1 + "ms");
			
			ChannelReporter.getInstance().init(this.context);
		}

	}
	
	/**
	 * Overwrites the database file at getDatabasePath with the asset each time it runs, copying 8
	 * KB at a time. Exceptions during the copy are ignored, and both streams are still closed in
	 * finally.
	 */
	private void copyPackingDb(Context ctx) {
		if ( ctx != null &&
				!TextUtils.isEmpty("tcu3_en/tcu_prom_v300_pkg_en.db") &&
				!TextUtils.isEmpty("tcu_prom_v300_pkg_en.db")) {
			File folder = ctx.getFilesDir();
			if ( !folder.exists() ) {
				folder.mkdir();
			}
			File adDb = ctx.getDatabasePath("tcu_prom_v300_pkg_en.db");
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				byte[] buffer = new byte[1024 * 8];
				is = IoUtils.openAsset(ctx.getAssets(), "tcu3_en/tcu_prom_v300_pkg_en.db");
				fos = new FileOutputStream(adDb);
				while(true) {
					int readNum = is.read(buffer);
					// read returns -1 at end of stream; a count of 0 also ends the loop.
					if ( readNum <= 0 ) break;
					fos.write(buffer, 0, readNum);
					fos.flush();
				}
			} catch (Exception e) {
			} finally {
				try {
					if ( is != null ) is.close();
					if ( fos != null ) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
			
		}
	}

	/**
	 * Both version strings are converted with DeviceUtils.parseIntOrZero and compared as integers.
	 */
	private void mergeAdDb(Context ctx) {
		if ( ctx == null ) return;
		AdFilter packingFilter = new AdFilter(ctx, "tcu_prom_v300_pkg_en.db");
		AdFilter adFilter = new AdFilter(ctx);
		String packingVersion = packingFilter.queryVersion();
		String adVersion = adFilter.queryVersion();
		int packV = DeviceUtils.parseIntOrZero(packingVersion);
		int oldV = DeviceUtils.parseIntOrZero(adVersion);
		DebugConfig.logDebug("packaging v/local v: " + packV + "/" + oldV);
		// Merges only when the bundled version is strictly newer. For example, 12 over 10 copies
		// every filtered ad, tags the ids with version "12" and records the count; equal versions
		// skip the merge.
		if ( packV > oldV ) {
			List<String> adIds = packingFilter.queryAds(packingVersion);
			List<AdItem> ads = packingFilter.filterAds(adIds);
			Iterator<AdItem> it = ads.iterator();
			while (it.hasNext()) {
				adFilter.saveAd(it.next());
			}
			adFilter.updateAds(adIds, String.valueOf(packV));
			adFilter.setAdCount(String.valueOf(packV), ads.size());
		}
		// Both filters are closed whether or not a merge happened.
		packingFilter.close();
		adFilter.close();
	}
	
	private String loadOrCreateClientId() {
		String result = null;
		try {
			FileInputStream fis = context.openFileInput("tcu3_tcClientId");

			byte[] message = new byte[32857];
			// At most 128 bytes are read as the id.
			int bytes = fis.read(message, 0, 128);
			// If bytes remain after the first 128, only a message is logged; the bytes already
			// read are still used as the id.
			if ( fis.available() > 0 ) {
				DebugConfig.logMessage("clientId file seems corrupted");
				fis.close();
			}
			// An empty file makes read return -1, so result stays null and a new id is created.
			if ( bytes <= 0 ) {
				DebugConfig.logMessage("clientId file seems empty");
				fis.close();
			} else {
				result = new String(message, 0, bytes);
				fis.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			DebugConfig.logMessage("Error reading clientId file");
		} catch (NumberFormatException e) {
			DebugConfig.logMessage("cliendId file doesn't have long value");
		}

		// A missing, empty or unreadable file all lead here.
		if ( result == null ) {
			// create clientId
			long clientId = new SecureRandom().nextLong();
			// The mask clears the sign bit, giving 0..Long.MAX_VALUE. The modulo maps MAX_VALUE to
			// 0, and +1 shifts the range to 1..MAX_VALUE, so the id is never zero. For example, a
			// masked value of 0 becomes 1, which is "1" in hex.
			clientId &= Long.MAX_VALUE;
			clientId = (clientId % Long.MAX_VALUE) + 1;
			result = Long.toHexString(clientId);
			// The result of the write is ignored; the new id is returned and used even if it was
			// not saved.
			writeClientId(result);
		}

		return result;
	}

	/**
	 * Returns true only when both write and close succeed. MODE_PRIVATE replaces any earlier
	 * content.
	 */
	private boolean writeClientId(String clientId) {
		boolean result = false;
		try {
			FileOutputStream output = context.openFileOutput("tcu3_tcClientId",Context.MODE_PRIVATE);
			// Uses the platform default charset; a hex string is plain ASCII, so the same bytes
			// read back as the same text.
			output.write(clientId.getBytes());
			output.close();
			result = true;
		} catch (FileNotFoundException e) {
			DebugConfig.logMessage("Error creating clientId file.");
		} catch (IOException e) {
			DebugConfig.logMessage("Error writing to clientId file.");
		}

		return result;
	}

	/**
	 * Reads one 8-byte long. A missing or unreadable file leaves -1, and then the install time is
	 * looked up and saved.
	 */
	private long loadInstallTime() {
		long result = -1;
		try {
			DataInputStream input = new DataInputStream(context.openFileInput("tcu3_appInstallDt"));
			result = input.readLong();
			input.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			DebugConfig.logMessage("Error reading clientId file");
		}
		
		// A stored value of -1 also triggers a new lookup.
		if ( result == -1 ) {
			result = saveInstallTime();
		}
		return result;
	}

	private long saveInstallTime() {
		// Falls back to the current time when the package info cannot be read or the device is
		// older than API 9.
		long result = System.currentTimeMillis();
		try {
			PackageInfo packInfo = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), 0);
			if ( packInfo != null ) {
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
					result = packInfo.firstInstallTime;
				}
			}
		} catch ( Exception e ) {
			
		}
		// Returns -1 when the time cannot be stored, so getInstallTime reports failure even though
		// a time was found.
		if ( !writeInstallTime(result) ) {
			return -1;
		}
		return result;
	}

	private boolean writeInstallTime(long installTime) {
		boolean result = false;
		try {
			DataOutputStream output = new DataOutputStream(context.openFileOutput("tcu3_appInstallDt",Context.MODE_PRIVATE));
			// writeLong matches the readLong in loadInstallTime.
			output.writeLong(installTime);
			output.close();
			result = true;
		} catch (FileNotFoundException e) {
			DebugConfig.logMessage("Error creating clientId file.");
		} catch (IOException e) {
			DebugConfig.logMessage("Error writing to clientId file.");
		}

		return result;
	}

	/**
	 * Queues the parameters on the reporter and commits.
	 */
	public final synchronized void reportOwn(Map<String, String> params) {
		// Nothing is queued while disabled. ChannelReporter was initialised at the end of init,
		// and the other report methods follow the same path.
		if ( ClientAdvUtil.isEnabled(context) ) {
			ChannelReporter reporter = ChannelReporter.getInstance();
			reporter.reportOwn(params);
			reporter.dispatch();
		}
	}

	/**
	 * Queues the parameters on the reporter and commits.
	 */
	public final synchronized void reportGift(Map<String, String> params) {
		if ( ClientAdvUtil.isEnabled(context) ) {
			ChannelReporter reporter = ChannelReporter.getInstance();
			reporter.reportGift(params);
			reporter.dispatch();
		}
	}

	/**
	 * 获取应用在当前设备上首次安装的时间
	 * @return 当前应用在设备上首次安装的时间（以毫秒为单位）。如果为{@code -1}表示获取失败
	 */
	public final long getInstallTime() {
		// Not synchronized; it reads the value written once during init.
		if ( !ClientAdvUtil.isEnabled(context) ) {
			return -1;
		}
		return installTime;
	}
	
	/**
	 * Queues the parameters on the reporter and commits.
	 */
	public final synchronized void reportList(Map<String, String> params) {
		if ( ClientAdvUtil.isEnabled(context) ) {
			ChannelReporter reporter = ChannelReporter.getInstance();
			reporter.reportList(params);
			reporter.dispatch();
		}
	}

	/**
	 * 获取客户端标识，首次读取不到时随机生成并保存。
	 * @return 客户端标识
	 */
	public final String getClientId() {
		if ( !ClientAdvUtil.isEnabled(context) ) {
			return "";
		}
		return clientId;
	}
	
	/**
	 * 获取设备上包名以 mobi.evnevik.android. 开头的应用中最早的安装时间
	 * @return 最早的安装时间（以毫秒为单位）。如果为{@code -1}表示获取失败
	 */
	public final long getFirstInstallTime() {
		if ( !ClientAdvUtil.isEnabled(context) ) {
			return -1;
		}
		return firstInstallTime;
	}
	
	/**
	 * Queues the parameters on the reporter and commits.
	 */
	public final synchronized void reportExit(Map<String, String> params) {
		if ( ClientAdvUtil.isEnabled(context) ) {
			ChannelReporter reporter = ChannelReporter.getInstance();
			reporter.reportExit(params);
			reporter.dispatch();
		}
	}

	/**
	 * 获取数据库对象
	 * @return 数据库对象
	 */
	public final ClientIdProvider getAdDb() {
		if ( !ClientAdvUtil.isEnabled(context) ) {
			return null;
		}
		return adDb;
	}
	
	/**
	 * Queues the parameters on the reporter and commits.
	 */
	public final synchronized void reportAdUpdate(Map<String, String> params) {
		if ( ClientAdvUtil.isEnabled(context) ) {
			ChannelReporter reporter = ChannelReporter.getInstance();
			reporter.reportAdUpdate(params);
			reporter.dispatch();
		}
	}

	/**
	 * Flushes the reporter and commits.
	 */
	public final synchronized void flushEvents() {
		if ( ClientAdvUtil.isEnabled(context) ) {
			ChannelReporter reporter = ChannelReporter.getInstance();
			// Queues a session event instead of caller parameters.
			reporter.reportSession();
			reporter.dispatch();
		}
	}

	/**
	 * Queues the parameters on the reporter and commits.
	 */
	public final synchronized void reportNotifyCku(Map<String, String> params) {
		if ( ClientAdvUtil.isEnabled(context) ) {
			ChannelReporter reporter = ChannelReporter.getInstance();
			reporter.reportNotifyCku(params);
			reporter.dispatch();
		}
	}

	/**
	 * Sends the tracker's notification query; EventReceiver calls it to refresh notifications.
	 */
	public final synchronized void queryNotification() {
		if ( ClientAdvUtil.isEnabled(context) ) {
			TrackerManager mTrackerManager = TrackerManager.getInstance();
			// TrackerManager is initialised with the stored application context before every
			// query.
			mTrackerManager.init(context);
			mTrackerManager.sendQuery();
		}
	}

	/**
	 * Queues the parameters on the reporter and commits.
	 */
	public final synchronized void reportNotifyCkuIcon(Map<String, String> params) {
		if ( ClientAdvUtil.isEnabled(context) ) {
			ChannelReporter reporter = ChannelReporter.getInstance();
			reporter.reportNotifyCkuIcon(params);
			reporter.dispatch();
		}
	}
	
	/**
	 * Queues the parameters on the reporter and commits.
	 */
	public final synchronized void reportCku(Map<String, String> params) {
		if ( ClientAdvUtil.isEnabled(context) ) {
			ChannelReporter reporter = ChannelReporter.getInstance();
			reporter.reportCku(params);
			reporter.dispatch();
		}
	}
	
	/**
	 * Queues the parameters on the reporter and commits.
	 */
	public final synchronized void reportFailure(Map<String, String> params) {
		if ( ClientAdvUtil.isEnabled(context) ) {
			ChannelReporter reporter = ChannelReporter.getInstance();
			reporter.reportFailure(params);
			reporter.dispatch();
		}
	}

	public final synchronized void showAd(Activity activity, Map<String,String> params) {
		if ( ClientAdvUtil.isEnabled(context) ) {
			TrackerManager mTrackerManager = TrackerManager.getInstance();
			mTrackerManager.init(context);
			// The caller's activity is passed straight to the tracker; only the tracker's
			// initialisation uses the stored context.
			mTrackerManager.report(activity, params);
		}
	}
	
	/**
	 * 当前应用不在前台时，发送 CURR_APP_2_BACKGROUND 广播
	 * @param context 上下文
	 */
    public static void notifyAppBackground(Context context) {
        // Only sends when the app is not in the foreground. setPackage limits delivery to
        // receivers in this app's own package.
        if (context != null && !DeviceUtils.isAppInForeground(context.getApplicationContext())) {
            Intent intent = new Intent();
            intent.setPackage(context.getApplicationContext().getPackageName());
            intent.setAction("mobi.evnevik.android.fw.CURR_APP_2_BACKGROUND");
            context.getApplicationContext().sendBroadcast(intent);
        }
    }
	
	/**
	 *刷新计划
	 *@param context context
	 */
    public static void refreshCampaign(Context context) {
        if (context != null) {
        	ClientAdvUtil.refresh(context);
        }
    }
    
    /**
     * 对没有图片的广告上报错误。
     */
    public final void reportAdsWithoutImage() {
    	// Does nothing until init has stored a context.
    	if ( context != null ) {
			AdFilter filter = new AdFilter(context);
			String version = filter.queryVersion();
			List<String> adIds = filter.queryAds(version);
			// The filter is closed before the image checks, because only the id list of the
			// current local version is needed.
			filter.close();
			
			for ( String id : adIds ) {
				if ( !AdImageLoader.hasAdImage(context, id) ) {
					// Each ad id without a stored image produces its own error report with code
					// -21.
					ReportUtil.reportError(-21, id, null);
				}
			}
    	}
    }
}
