package mobi.evnevik.android.fw3.device.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.common.StatSession;

public final class StatUrlBuilder {
    public static final String[] appInstallStat = new String[] { "stat_appinstall", "host-c.example", "app3", "/stat31/home/appinstall" };
    public static final String[] eventStat = new String[] { "stat_event", "host-c.example", "event3", "/stat31/home/event" };
    public static final String[] fcStat = new String[] { "stat_fc", "host-c.example", "", "/stat31/home/fc" };
    public static final String[] failStat = new String[] { "stat_fail", "host-c.example", "fail3", "/stat31/home/fail" };
    public static final String[] iaaGiftStat = new String[] { "stat_iaa_gift", "host-c.example", "gift3", "/gift31/inform/index/" };
    public static final String[] iaaListStat = new String[] { "stat_iaa_list", "host-c.example", "list3", "/list31/inform/index/" };
    public static final String[] updateEndpoint = new String[] { "", "host-a.example", "update3", "/cku31/home/ckufail" };
    public static final String[] backupUpdateEndpoint = new String[] { "", "host-b.example", "update3", "/cku31/home/ckufail" };
    public static final String[] inAppStat = new String[] { "", "host-c.example", "inapp3", "/inapp31/inform/inapp" };
    public static final String[] exitSlot = new String[] { "", "", "", "" };
    public static final String[] notifyCku = new String[] {"notifycku", "", "notifycku3", "/notifycku31/home/notifycku/1"};
    public static final String[] iaaExitStat = new String[] { "stat_iaa_exit", "host-c.example", "exit3", "/exit31/inform/index/" };
    public static final String[] adUpdateStat = new String[] { "adupdate", "host-d.example", "adupdate3", "/adupdate31/home/adupdate/1" };
    public static final String[] statAdUpdate  = new String[] { "stat_adupdate", "host-d.example", "adupdate3", "/adupdate31/home/adupdate/2" };
    public static final String[] expStat  = new String[] { "stat_exp", "host-c.example", "exp3", "/stat31/home/exp" };
    public static final String[] statNotifyCku = new String[] {"stat_notifycku", "", "notifycku3", "/notifycku31/home/notifycku/"};
    public static final String[] statNotifyCkuIcon = new String[] {"stat_notifycku_icon", "", "notifycku3", "/notifycku31/home/notifyckuicon/"};

    public static final String[] updateSlotOne = new String[] { "", "", "", "" };
    public static final String[] updateSlotTwo = new String[] { "", "", "", "" };
    public static final String[] updateSlotThree = new String[] { "", "", "", "" };

    public static String buildUrl(Context context, Map<String, Object> map) {
        String url = null;
        if (map != null) {
            String[] hitType = (String[]) map.get("hitType");
            String hitValue = hitType[0];
            String defaultHost = hitType[1];
            final String domain;
            if (updateSlotTwo[0].equals(hitValue)
                    || backupUpdateEndpoint[0].equals(hitValue)) {
                domain = ResourceUtil.getResourceString(context, "");
            } else {
                domain = ResourceUtil.getResourceString(context, "TC_DOMAIN");
            }
            String host = (domain == null ? null : domain.trim());
            if (TextUtils.isEmpty(host)) {
                host = defaultHost;
            }
            url = "http://en" + hitType[2] + "." + host + hitType[3];

            if (updateSlotThree[0].equals(hitValue)) {
                url += (String) map.get("reqtype");
            } else if (iaaGiftStat[0].equals(hitValue)) {
                url += (String) map.get("reqtype");
            } else if (iaaListStat[0].equals(hitValue)) {
                url += (String) map.get("reqtype");
            } else if (exitSlot[0].equals(hitValue)) {
                url += (String) map.get("reqtype");
            } else if (iaaExitStat[0].equals(hitValue)) {
                url += (String) map.get("reqtype");
            } else if (statNotifyCku[0].equals(hitValue)) {
                url += (String) map.get("reqtype");
            } else if (statNotifyCkuIcon[0].equals(hitValue)) {
                url += (String) map.get("reqtype");
            }
        }
        return url;
    }

    public static String buildQuery(Context context, StatSession session, long now) {
        StringBuilder sb = new StringBuilder();
        sb.append(session.getPackageName());
        long duration = now - session.getFirstSeen();
        sb.append("").append(duration);
        sb.append("").append(now);
        String ctype = NetworkMonitor.getNetworkName(context);
        sb.append("&ctype=").append(encodeValue(ctype));
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        int mctype = NetworkMonitor.getNetworkType(context);
        int rssi = NetworkMonitor.getWifiRssi(context);
        int gsm = networkMonitor.getGsmSignal();
        int cdma = networkMonitor.getCdmaDbm();
        int evdo = networkMonitor.getEvdoDbm();
        sb.append("&mctype=").append(encodeValue(String.valueOf(mctype)));
        sb.append("").append(encodeValue(String.valueOf(rssi)));
        sb.append("").append(encodeValue(String.valueOf(gsm)));
        sb.append("").append(encodeValue(String.valueOf(cdma)));
        sb.append("").append(encodeValue(String.valueOf(evdo)));
        return sb.toString();
    }

    /**
     * Encode a name or value using UTF-8.
     *
     * @param value
     *            the value to encode.
     * @return the value encoded.
     */
    private static String encodeValue(String value) {
        try {
            return ((value == null) ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            throw new AssertionError("URL encoding failed for: " + value);
        }
    }

    public static String joinParams(Map<String, Object> params) {
        List<String> tmp = new ArrayList<String>(params.size());
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() instanceof String) {
                String k = entry.getKey();
                String v = (String) entry.getValue();
                tmp.add(k + "=" + encodeValue(v));
            }
        }
        return TextUtils.join("&", tmp);
    }

    public static String getHitType(Map<String, Object> map) {
        String hitValue = null;
        if (map == null) {
            hitValue = null;
        } else {
            String[] hitType = (String[]) map.get("hitType");
            if (hitType != null && hitType.length > 0) {
                hitValue = hitType[0];
            }
        }
        return hitValue;
    }
}
