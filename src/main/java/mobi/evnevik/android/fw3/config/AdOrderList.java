/*
 * Parses a list-style ad section of the form shown below into a show flag and an ordered list of
 * AdTarget items. fromJson reads "show" and reads the "order" array only when show is exactly "1".
 * Each array element goes through AdTarget.fromJson, so one bad element fails the whole section.
 * isShown and getItems expose the result, and toString prints both parts for debugging.
 */
package mobi.evnevik.android.fw3.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载包内广告(gift\exit\list\own)结构。
 * <pre>
 * 广告结构参考：
 * {
 *   "show": "1",
 *   "order": [
 *     {
 *       "adid": "line2_0",
 *       "openmode": "downloadalert",
 *       "uri": "./res/app2_0.apk"
 *     }
 *   ]
 * }
 * </pre>
 */
public final class AdOrderList {

    private String show;
    /**
     * Stays empty unless show is "1"; the order matches the JSON array.
     */
    private List<AdTarget> items = new ArrayList<AdTarget>();

    public final static AdOrderList fromJson(JSONObject jsonObject) {
        try {
            AdOrderList o = new AdOrderList();
            o.show = jsonObject.getString("show");
            // Any other show value, such as "0", skips the array entirely, so "order" may then be
            // absent without causing an error.
            if ("1".equals(o.show)) {
                JSONArray order = jsonObject.getJSONArray("order");
                for (int i = 0; i < order.length(); i++) {
                    JSONObject jsonObj = order.getJSONObject(i);
                    AdTarget ad = AdTarget.fromJson(jsonObj);
                    o.items.add(ad);
                }
            }
            // Runs after the array step: an empty show string fails the "1" test above and is
            // rejected here, while a missing key has already failed in getString.
            if (TextUtils.isEmpty(o.show)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("show"));
            }
            return o;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean isShown() {
        return "1".equals(show);
    }

    public final List<AdTarget> getItems() {
        // Returns the list held by this object, not a copy.
        return items;
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{\n");
        buf.append("show=").append(show).append("\n");
        buf.append("order=");
        for (AdTarget ad : items) {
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
