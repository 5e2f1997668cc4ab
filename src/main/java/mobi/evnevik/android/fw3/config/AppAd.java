/*
 * Extends BaseAd with an ad id, package name and app name, for entries that name an installable
 * app. fromJson first parses and checks the shared bar, slogan, openmode and uri fields through
 * BaseAd.fromJson and copies them into a new AppAd through the private constructor. It then reads
 * adid, pkg and appname and runs this class's validate on them. getAdId, getPkg and getAppName
 * return these parsed values instead of BaseAd's "-1".
 */
package mobi.evnevik.android.fw3.config;

import android.text.TextUtils;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告信息，含包名、应用名。
 * <pre>
 * 广告结构参考：
 * {
 *   "adid": "line2_0",
 *   "bar":"百度应用",
 *   "slogan": "Slo得现实如，二一一处风格  3.0不马上",
 *   "openmode": "download",
 *   "uri": "...",
 *   "pkg":"com.baidu.appsearch",
 *   "appname": "百度应用"
 * }
 * </pre>
 */
public class AppAd extends BaseAd {

    protected String adId;
    protected String pkg;
    protected String appName;

    /**
     * Leaves every field null; fromJson does not use this constructor.
     */
    protected AppAd() {
    }

    /**
     * Copies only the four inherited fields; fromJson fills the three fields of this class
     * afterwards.
     */
    private AppAd(BaseAd base) {
        this.bar = base.bar;
        this.slogan = base.slogan;
        this.openMode = base.openMode;
        this.uri = base.uri;
    }

    public static AppAd fromJson(JSONObject jsonObject) throws JSONException {
        BaseAd b = BaseAd.fromJson(jsonObject);
        AppAd ad = new AppAd(b);
        ad.adId = jsonObject.getString("adid");
        ad.pkg = jsonObject.getString("pkg");
        ad.appName = jsonObject.getString("appname");
        // Runs the override below, which checks only the three new fields; BaseAd.fromJson already
        // checked the inherited ones before they were copied.
        ad.validate();
        return ad;
    }

    @Override
    public final String getAdId() {
        return this.adId;
    }

    public final void prependHost(String prefix) {
        if (!TextUtils.isEmpty(uri) && !uri.startsWith("http://") && !uri.startsWith("https://")
                && !TextUtils.isEmpty(prefix) && (prefix.startsWith("http://") || prefix.startsWith("https://"))) {
            StringBuilder url = new StringBuilder();
            url.append(prefix);
            url.append(uri);
            uri = url.toString();
        }
    }

    @Override
    public final String getPkg() {
        return this.pkg;
    }

    @Override
    public String getAppName() {
        return this.appName;
    }

    @Override
    public void validate() {
        try {
            // The order adid, pkg, appname decides which field the error names when several are
            // empty.
            if (TextUtils.isEmpty(adId)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("adid"));
            }
            if (TextUtils.isEmpty(pkg)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("pkg"));
            }
            if (TextUtils.isEmpty(appName)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("appname"));
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // BaseAd.toString ends with "}". The next line removes that brace so the extra fields fall
        // inside the same braces, and a single "}" is appended at the end.
        buf.append(super.toString());
        buf.deleteCharAt(buf.length() - 1);
        buf.append("\nadid=").append(adId).append("\n");
        buf.append("pkg=").append(pkg).append("\n");
        buf.append("appname=").append(appName);
        buf.append("}");
        return buf.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
