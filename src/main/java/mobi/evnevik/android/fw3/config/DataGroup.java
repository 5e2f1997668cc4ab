/*
 * Parses the cku section into a show flag and, when show is "1", a list of AppAd entries from the
 * "data" array. findFirstAvailable walks that list in order and returns the first entry whose
 * package DeviceUtils reports as not installed, or null if there is none. isShown exposes the
 * flag, and toString prints both parts for debugging.
 */
package mobi.evnevik.android.fw3.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 渠道广告（cku）结构。
 * <pre>
 * 广告结构参考：
 * {
 *   "show": "1",
 *   "data": [
 *     {
 *       "adid": "line2_0",
 *       "bar": "百度应用",
 *       "slogan": "百度手机助手||二维码扫描||Hi空间",
 *       "openmode": "download",
 *       "uri": "...",
 *       "pkg":"com.baidu.appsearch",
 *       "appname": "百度应用"
 *     }
 *   ]
 * }
 * </pre>
 */
public final class DataGroup {

    private String show;
    /**
     * Empty unless show is "1". The order matches the JSON array, and findFirstAvailable depends
     * on that order.
     */
    private List<AppAd> data = new ArrayList<AppAd>();

    /**
     * The array key is "data", not "order". Elements go through AppAd.fromJson, so each one needs
     * pkg and appname.
     */
    public final static DataGroup fromJson(JSONObject jsonObject) {
        try {
            DataGroup o = new DataGroup();
            o.show = jsonObject.getString("show");
            if ("1".equals(o.show)) {
                JSONArray order = jsonObject.getJSONArray("data");
                for (int i = 0; i < order.length(); i++) {
                    JSONObject jsonObj = order.getJSONObject(i);
                    AppAd ad = AppAd.fromJson(jsonObj);
                    o.data.add(ad);
                }
            }
            // An empty show value reaches this line because "1".equals fails above, so no array is
            // read before the error is thrown.
            if (TextUtils.isEmpty(o.show)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("show"));
            }
            return o;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public final AppAd findFirstAvailable(Context context) {
        // -1 means no match yet; it stays -1 for an empty list, and null is then returned.
        int idx = -1;
        for (int i = 0; i < data.size(); i++) {
            // Checks packages in list order and stops at the first one not installed: with [A
            // installed, B not, C not] the result is B, and C is never checked.
            boolean pkgInstalled = DeviceUtils.isPackageInstalled(context, data.get(i).getPkg());
            if (pkgInstalled) continue;
            idx = i;
            break;
        }
        // Null when every package is installed or the list is empty, for example when show was not
        // "1".
        return idx == -1 ? null : data.get(idx);
    }

    public final boolean isShown() {
        return "1".equals(show);
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{\n");
        buf.append("show=").append(show).append("\n");
        buf.append("data=");
        for (AppAd ad : data) {
            buf.append("\n").append(ad);
        }
        buf.append("\n}");
        return buf.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
