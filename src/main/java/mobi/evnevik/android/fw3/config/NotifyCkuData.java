/*
 * Builds the update ad shown by the top popup. parse lets AppAd.fromJson read the shared ad fields
 * and copies them into a new NotifyCkuData. It then reads the extra "v" and "title" keys and runs
 * validate. A missing key throws the declared JSONException, while an empty version or title
 * throws unchecked from validate. toString splices the two extra fields into the base AppAd text.
 */
package mobi.evnevik.android.fw3.config;

import android.text.TextUtils;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顶部窗口“升级”显示的数据信息对象，在基础广告信息之外包含版本号 "v" 和标题 "title"
 * 
 */
public final class NotifyCkuData extends AppAd implements AdInfo {

    /**
     * 版本信息
     */
    private String version;

    /**
     * 标题
     */
    private String title;

    /**
     * 从基础广告信息复制各字段
     * 
     * @param ai
     */
    private NotifyCkuData(AppAd ai) {
        // Copies only these base fields; any other AppAd state from fromJson is not carried over.
        this.bar = ai.bar;
        this.slogan = ai.slogan;
        this.openMode = ai.openMode;
        this.uri = ai.uri;
        this.adId = ai.adId;
        this.pkg = ai.pkg;
        this.appName = ai.appName;
    }

    /**
     * 初始化系统更新广告对象
     * 
     * @param json
     *            json对象
     * @return 系统更新广告对象
     * @throws JSONException
     *             数据格式不满足要求时抛出
     */
    public static final NotifyCkuData parse(JSONObject json) throws JSONException {
        // fromJson must succeed first, so its exceptions reach the caller before "v" or "title"
        // are read.
        AppAd ai = AppAd.fromJson(json);
        NotifyCkuData nc = new NotifyCkuData(ai);
        nc.version = json.getString("v");
        nc.title = json.getString("title");
        // validate runs last so its empty checks see the values just read. getString returns ""
        // for an empty JSON string, and only validate rejects it.
        nc.validate();
        return nc;
    }

    /**
     * @return the name
     */
    @Override
    public final String getAppName() {
        return this.appName;
    }

    @Override
    public final void validate() {
        try {
            // version is checked before title, so when both are empty the message names "v".
            if (TextUtils.isEmpty(this.version)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("v"));
            }
            if (TextUtils.isEmpty(this.title)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("title"));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * @return the version
     */
    public final String getVersion() {
        return version;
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
        // Takes the AppAd text and removes its last character. It then appends v and title and
        // closes with "}", so the two fields appear inside the same braces when the base text ends
        // with one.
        buf.append(super.toString());
        buf.deleteCharAt(buf.length() - 1);
        buf.append("\n").append("v=").append(version).append("\n").append("title=").append(title).append("}");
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
