package mobi.evnevik.android.fw3.device.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The period of the event flush (shorter on Wi-Fi) and the day key of the daily states.
 */
public final class PeriodUtil {

    /** Flush period in ms on a mobile network. */
    private static final long PERIOD = 3 * 60 * 60 * 1000L;

    /** Flush period in ms on Wi-Fi. */
    private static final long WIFI_PERIOD = 30 * 60 * 1000L;

    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours.
     */
    public static long getPeriod() {
        return PERIOD;
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is half an hour.
     */
    public static long getWifiPeriod() {
        return WIFI_PERIOD;
    }

    /**
     * True when a period (the Wi-Fi one on Wi-Fi) has passed since the last markDone, or never
     * marked.
     */
    public static boolean isDue(Context context) {
        long last = PreferenceManager.getDefaultSharedPreferences(context).getLong("tcu3_flush_dt", 0);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as not on Wi-Fi, so the longer period applies.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean wifi = ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
        // With no stored time, last is 0 and the flush is due at once. If the clock is set back
        // before last, the difference is negative and nothing is due until time catches up.
        return System.currentTimeMillis() - last >= (wifi ? WIFI_PERIOD : PERIOD);
    }

    public static void markDone(Context context) {
        // commit writes synchronously, so the time is stored before this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("tcu3_flush_dt", System.currentTimeMillis()).commit();
    }

    /**
     * Today as yyyyMMdd, e.g. "20140826".
     */
    public static String getDate() {
        // Locale.US keeps the digits ASCII whatever the device language. The device's time zone
        // decides where the day starts.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * The key a daily state is saved under: the same value as getDate().
     */
    public static String getDateKey() {
        return getDate();
    }
}
