/*
 * Parses the update section into a show flag and, when show is "1", a single AppAd from the "data"
 * object. fromJson requires "show" to be present and non-empty. "data" is read only when show is
 * "1", and it then goes through AppAd.fromJson, so it must carry adid, pkg and appname as well as
 * the four BaseAd fields.
 */
package mobi.evnevik.android.fw3.config;

import android.text.TextUtils;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import org.json.JSONObject;

/**
 * 更新信息。
 * <pre>
 * 广告结构参考：
 * "update": {
 *   "show": "1",
 *   "data": {
 *     "adid": "line2_update",
 *     "bar": "有更新",
 *     "slogan": "立即更新",
 *     "openmode": "download",
 *     "uri": "...",
 *     "pkg": "...",
 *     "appname": "万年历"
 *   }
 * },
 * </pre>
 */
public final class UpdateConfig {

    private String show;
    /**
     * Null whenever show is not "1", and getData then returns null, so check isShown before using
     * it.
     */
    private AppAd data;

    public final static UpdateConfig fromJson(JSONObject jsonObject) {
        try {
            UpdateConfig o = new UpdateConfig();
            o.show = jsonObject.getString("show");
            if ("1".equals(o.show)) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                // A missing or invalid data object fails the whole section, not just this entry.
                o.data = AppAd.fromJson(jsonData);
            }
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

    public final AppAd getData() {
        return data;
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{\n");
        buf.append("show=").append(show).append("\n");
        buf.append("data=").append(data).append("\n");
        buf.append("}");
        return buf.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
