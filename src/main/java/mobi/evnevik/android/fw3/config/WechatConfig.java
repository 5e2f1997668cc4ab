/*
 * Parses the wechat section into a show flag and, when show is "1", one BaseAd from the "data"
 * object. Unlike UpdateConfig, the entry is a plain BaseAd, so it needs only bar, slogan, openmode
 * and uri. getAdId, getPkg and getAppName on that entry return "-1".
 */
package mobi.evnevik.android.fw3.config;

import android.text.TextUtils;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import org.json.JSONObject;

/**
 * 微信引流配置信息。
 * <pre>
 * 广告结构参考：
 * "wechat": {
 *   "show": "1",
 *   "data": {
 *     "bar": "一场狼人盛宴来袭",
 *     "slogan": "微信英雄榜||朋友圈合作||微信游戏风行榜",
 *     "openmode": "browse",
 *     "uri": "..."
 *   }
 * },
 * </pre>
 */
public final class WechatConfig {

    private String show;
    /**
     * Null when show is not "1", so getData returns null in that case.
     */
    private BaseAd data;

    public final static WechatConfig fromJson(JSONObject jsonObject) {
        try {
            WechatConfig o = new WechatConfig();
            o.show = jsonObject.getString("show");
            if ("1".equals(o.show)) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                // The slogan may hold several parts joined by "||", which BaseAd.getSlogans splits
                // apart.
                o.data = BaseAd.fromJson(jsonData);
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

    public final BaseAd getData() {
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
