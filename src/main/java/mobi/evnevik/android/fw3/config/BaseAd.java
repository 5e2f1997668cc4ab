/*
 * Serializable model of one ad with bar text, slogan, open mode and uri; as an AdInfo it returns
 * "-1" for id, package and app name. fromJson reads the four keys and calls validate, which
 * rejects the first empty value in the order bar, slogan, openmode, uri. AppAd builds on this
 * class by parsing a BaseAd first and copying its fields. getSlogans splits the slogan into
 * several parts.
 */
package mobi.evnevik.android.fw3.config;

import android.text.TextUtils;

import java.io.Serializable;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告信息。
 * <pre>
 * 广告结构参考：
 * {
 *   "bar": "Bar70.50011处风格3.0不马上",
 *   "slogan": "Slo得现实如，二一一处风格  3.0不马上",
 *   "openmode": "download",
 *   "uri": "..."
 * }
 * </pre>
 */
public class BaseAd implements Serializable, AdInfo {

    protected String bar;
    protected String slogan;
    protected String openMode;
    protected String uri;

    public static BaseAd fromJson(JSONObject jsonObject) throws JSONException {
        BaseAd ad = new BaseAd();
        ad.bar = jsonObject.getString("bar");
        ad.slogan = jsonObject.getString("slogan");
        ad.openMode = jsonObject.getString("openmode");
        ad.uri = jsonObject.getString("uri");
        // ad is created as exactly a BaseAd, so this call runs BaseAd.validate and not a subclass
        // override.
        ad.validate();
        return ad;
    }

    @Override
    public String getAdId() {
        // Returned for every plain BaseAd; AppAd overrides it with its parsed adid, and the same
        // pattern applies to getPkg and getAppName below.
        return "-1";
    }

    @Override
    public String getPkg() {
        return "-1";
    }

    @Override
    public String getAppName() {
        return "-1";
    }

    /**
     * AppAd overrides this method and does not call it, so subclass validation does not repeat
     * these four checks.
     */
    public void validate() {
        try {
            if (TextUtils.isEmpty(bar)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("bar"));
            }
            if (TextUtils.isEmpty(slogan)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("slogan"));
            }
            if (TextUtils.isEmpty(openMode)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("openmode"));
            }
            if (TextUtils.isEmpty(uri)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("uri"));
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public final String getBar() {
        return this.bar;
    }

    public final String[] getSlogans() {
        // Splits on the literal "||": "A||B||C" gives ["A","B","C"], a slogan with no "||" gives
        // one element, and trailing empty parts are dropped, so "A||" gives ["A"]. A null or empty
        // slogan returns null rather than an empty array.
        return TextUtils.isEmpty(slogan) ? null : slogan.split("\\|\\|");
    }

    @Override
    public final String getOpenMode() {
        return this.openMode;
    }

    @Override
    public final String getUri() {
        return this.uri;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{\n");
        buf.append("\tbar=").append(bar).append(',').append("\n");
        buf.append("\tslogan=").append(slogan).append(',').append("\n");
        buf.append("\topenmode=").append(openMode).append(',').append("\n");
        buf.append("\turi=").append(uri);
        // No newline comes before the closing "}", and AppAd.toString relies on this when it
        // deletes the last character.
        buf.append("}");
        return buf.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
