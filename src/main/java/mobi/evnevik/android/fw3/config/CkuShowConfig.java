/*
 * Parses the {show, data} wrapper for the update bar. show is kept as a string, and only the exact
 * value "1" means visible. In that case data must be present and is parsed by CkuBarInfo.parse.
 * Any failure, including one raised inside CkuBarInfo, leaves parse as the original exception
 * thrown unchecked.
 */
package mobi.evnevik.android.fw3.config;

import android.text.TextUtils;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;

import org.json.JSONObject;

/**
 * 专门针对顶部窗口升级的显示信息
 * [json对象] {show:, data:}
 */
public final class CkuShowConfig {

    /**
     * 是否显示，1表示显示。显示的时候，data有用，否则data无用
     */
    private String show;
    
    /**
     * 显示的数据
     */
    private CkuBarInfo data;
    
    /**
     * 将接口下发的json对象解析成该对象
     * @param jsonObject json对象
     * @return 如果按照不能按照json的格式获取到信息，将会抛出异常
     */
    public static final CkuShowConfig parse(final JSONObject jsonObject) {
        try {
            CkuShowConfig result = new CkuShowConfig();
            result.show = jsonObject.getString("show");
            // data is read only when show is "1". For any other value, such as "0", a missing or
            // malformed data is ignored and getData returns null.
            if ("1".equals(result.show)) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                result.data = CkuBarInfo.parse(dataJson);
            }
            // This check runs after the data step. With show "" no data is read, and the failure
            // is the empty-attribute exception, while a missing show already failed in getString.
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
        // Exact string comparison: "1" gives true, while "01", " 1" or a null show give false.
        return "1".equals(show);
    }

    /**
     * @return the data
     */
    public final CkuBarInfo getData() {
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
