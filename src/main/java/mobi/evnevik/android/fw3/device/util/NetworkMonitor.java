package mobi.evnevik.android.fw3.device.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import mobi.evnevik.android.fw3.device.DebugConfig;

/**
 * Combines stateless static queries of connectivity, Wi-Fi and telephony state with a lazily
 * created singleton that caches cellular signal strength. init registers a SignalStrengthListener,
 * and that listener writes the package-private signal fields whenever the system reports new
 * strengths. The getters only read those fields, so they return -1 until init has run and the
 * first callback has arrived.
 */
public final class NetworkMonitor {

	/**
	 * Package-private so that SignalStrengthListener, in the same package, can write them
	 * directly; -1 means no reading has been received yet.
	 */
	int gsmSignal;
	int cdmaDbm;
	int evdoDbm;

	private Context context;
	private PhoneStateListener listener;
	private static NetworkMonitor instance;

	private NetworkMonitor() {
		gsmSignal = -1;
		cdmaDbm = -1;
		evdoDbm = -1;
	}

	/**
	 * Created on first use with no synchronization.
	 */
	public static NetworkMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkMonitor();
		}

		return instance;
	}

	/**
	 * Returns the active network's type name when one is available, and "-1" otherwise. Unlike
	 * isNetworkConnected, this method requires a non-null context.
	 */
	public static String getNetworkName(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		String netName = null;
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null && ni.isAvailable()) {
			netName = ni.getTypeName();
		} else {
			netName = "-1";
		}

		return netName;
	}

	public static boolean isNetworkConnected(final Context context) {
		final boolean connected;

		// A null context counts as disconnected instead of failing.
		if (context == null) {
			connected = false;
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				connected = true;
			} else {
				connected = false;
				DebugConfig.logInfo("...no network connectivity");
			}
		}

		return connected;

	}

	public static int getWifiRssi(final Context context) {
		// 首先，先获取系统的WifiManager对象
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// 获取已经连接好的接入点的信息
		WifiInfo info = wifiManager.getConnectionInfo();
		// -1 is returned when there is no connection info.
		int rssi = -1;
		if (info != null) {
			rssi = info.getRssi();
		}

		return rssi;
	}

	public static int getPhoneType(final Context context) {
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
	}

	public static int getNetworkType(final Context context) {
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
	}

	public final void init(final Context context) {
		// Only the first non-null context is kept, and later calls do nothing. The application
		// context is stored so that the long-lived singleton does not keep an Activity alive.
		if (context != null && this.context == null) {
			this.context = context.getApplicationContext();
			// The listener is registered only above API level 7. On older levels the signal fields
			// stay at -1.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				listener = new SignalStrengthListener(this);
				if (this.context != null) {
					((TelephonyManager) this.context
							.getSystemService(Context.TELEPHONY_SERVICE))
							.listen(listener,
									PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				}
			}
		}
	}

	/**
	 * @return the gsmSignal
	 */
	public final int getGsmSignal() {
		return gsmSignal;
	}

	/**
	 * @return the cdmaDbm
	 */
	public final int getCdmaDbm() {
		return cdmaDbm;
	}

	/**
	 * @return the evdoDbm
	 */
	public final int getEvdoDbm() {
		return evdoDbm;
	}

}
