/*
 * Parses the {show, data} wrapper for the update popup. The string "1" in show means visible, and
 * data is then parsed into a NotifyCkuData, including its v and title checks. Errors from either
 * level leave parse as the original exception, thrown unchecked.
 */
package mobi.evnevik.android.fw3.config;

import android.text.TextUtils;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;

import org.json.JSONObject;

/**
 * 顶部弹窗之“升级”信息
 * 格式： {"show":,"data":}
 * 1. 当show为1的时候，data的数据才可用
 *
 */
public final class NotifyCkuUpdate {

    /**
     * 是否显示，1表示显示
     */
    private String show;
    
    /**
     * 需要显示的数据 data的数据是{@link NotifyCkuData}
     */
    private NotifyCkuData data;
    
    /**
     * 将接口下发的json对象解析成该对象
     * @param jsonObject json对象
     * @return 如果按照不能按照json的格式获取到信息，将会抛出异常
     */
    public static final NotifyCkuUpdate parse(final JSONObject jsonObject) {
        try {
            NotifyCkuUpdate result = new NotifyCkuUpdate();
            result.show = jsonObject.getString("show");
            if ("1".equals(result.show)) { /* show为1时，才需要解析data信息 */
                JSONObject dataJson = jsonObject.getJSONObject("data");
                // The JSONException declared by NotifyCkuData.parse is caught below and rethrown
                // as is, so callers such as NotifyCkuSection receive it without a throws clause.
                result.data = NotifyCkuData.parse(dataJson);
            }
            // Only reached after the data step. show "" skips data and fails here, while a missing
            // show fails earlier in getString.
            if (TextUtils.isEmpty(result.show)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("show"));
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * @return the show
     */
    public final boolean isShown() {
        // Any value other than exactly "1", including null, reads as hidden, and getData is then
        // null.
        return "1".equals(show);
    }

    /**
     * @return the data
     */
    public final NotifyCkuData getData() {
        return data;
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{\n").append("show=").append(show).append("\n").append("data=").append(data).append("\n}");
        return buf.toString();
    }

    /**
     * 抛出异常而不需要声明受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
