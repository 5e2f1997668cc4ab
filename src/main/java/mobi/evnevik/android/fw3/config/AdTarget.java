/*
 * Holds one ad slot parsed from an object with adid, openmode and uri. fromJson reads all three
 * keys, rejects any that is empty, and returns the filled object. prependHost can later turn a
 * relative uri into an absolute one by putting a host prefix in front of it.
 */
package mobi.evnevik.android.fw3.config;

import android.text.TextUtils;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import org.json.JSONObject;

/**
 * 广告类，含一广告位的信息。
 * <pre>
 * 广告结构参考：
 * {
 *   "adid": "line2_0",
 *   "openmode": "download",
 *   "uri": "..."
 * }
 * </pre>
 */
public final class AdTarget {

    private String adId;
    private String openMode;
    private String uri;

    public final static AdTarget fromJson(JSONObject jsonObject) {
        try {
            AdTarget ad = new AdTarget();
            // getString throws for a missing key and, in the Android org.json implementation,
            // converts a non-string value such as a number into its string form.
            ad.adId = jsonObject.getString("adid");
            ad.openMode = jsonObject.getString("openmode");
            ad.uri = jsonObject.getString("uri");

            // The checks run in field order, so when both adid and uri are empty the error names
            // adid.
            if (TextUtils.isEmpty(ad.adId)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("adid"));
            }
            if (TextUtils.isEmpty(ad.openMode)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("openmode"));
            }
            if (TextUtils.isEmpty(ad.uri)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("uri"));
            }
            return ad;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public final String getAdId() {
        return this.adId;
    }

    public final String getOpenMode() {
        return this.openMode;
    }

    public final String getUri() {
        return this.uri;
    }

    public final void prependHost(String prefix) {
        if (!TextUtils.isEmpty(uri) && !uri.startsWith("http://") && !uri.startsWith("https://")
                && !TextUtils.isEmpty(prefix) && (prefix.startsWith("http://") || prefix.startsWith("https://"))) {
            StringBuilder url = new StringBuilder();
            url.append(prefix);
            // Plain concatenation with no separator: a prefix ending in "/" plus "res/a.apk" gives
            // that prefix followed directly by "res/a.apk", while a prefix without the trailing
            // slash runs the two parts together.
            url.append(uri);
            uri = url.toString();
        }
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{\n");
        buf.append("adid=").append(adId).append("\n");
        buf.append("openmode=").append(openMode).append("\n");
        buf.append("uri=").append(uri);
        buf.append("\n}");
        return buf.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
