/*
 * Parses the update bar object {"bar", "title"} from server JSON into a serializable value with
 * two getters and a multi-line toString for debugging. parse fails fast: a missing key makes
 * JSONObject.getString throw JSONException, and an empty value throws an Exception whose message
 * comes from DeviceUtils.formatEmptyAttr. Both are rethrown unchecked through sneakyThrow, so
 * parse needs no throws clause.
 */
package mobi.evnevik.android.fw3.config;

import android.text.TextUtils;

import java.io.Serializable;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;

import org.json.JSONObject;

/**
 * 顶部弹窗之“升级”显示信息
 * 格式： {"bar":, "title":}
 *
 */
public final class CkuBarInfo implements Serializable {

    /**
     * 弹窗的标题
     */
    protected String title;
    
    /**
     * 弹窗通知栏显示的内容
     */
    protected String bar;
    
    /**
     * 将接口下发的json对象解析成该对象
     * @param jsonObject json对象
     * @return 如果按照不能按照json的格式获取到信息，将会抛出异常
     */
    public static CkuBarInfo parse(final JSONObject jsonObject) {
        try {
            CkuBarInfo result = new CkuBarInfo();
            // Both keys are read before either is validated, so with "bar" present but empty and
            // "title" missing, the caller gets the JSONException for "title" rather than the
            // empty-bar error.
            result.bar = jsonObject.getString("bar");
            result.title = jsonObject.getString("title");
            if (TextUtils.isEmpty(result.bar)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("bar"));
            }
            if (TextUtils.isEmpty(result.title)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("title"));
            }
            return result;
        } catch (Throwable thrown) {
            // Rethrows the original exception object unchanged, checked or not, so callers see the
            // real JSONException or Exception.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * @return the bar
     */
    public final String getBar() {
        return bar;
    }

    /**
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{\n").append("\tbar=").append(bar)
                .append(',').append("\n")
                .append("\ttitle=").append(title)
                .append("\n\t}");
        return buf.toString();
    }

    /**
     * 抛出异常而不需要声明受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler lets a checked
        // Throwable pass; the erased cast throws the same object. Callers write throw
        // sneakyThrow(...) only to mark that path as ending, and no value is ever returned.
        throw (T) thrown;
    }

}
