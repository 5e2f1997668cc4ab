/*
 * Parses the "base" block of the CKU config: request id, request time, host and an ad-update flag.
 * fromJson reads all four keys, each of which must be present and non-empty, and the class exposes
 * rid and reqdt through RidInfo. isAdUpdate reduces the flag string to a boolean.
 */
package mobi.evnevik.android.fw3.config;

import android.text.TextUtils;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import org.json.JSONObject;

/**
 * 基础信息。
 * <pre>
 * 广告结构参考：
 * "base": {
 *   "host": "...",
 *   "rid_c": "...",
 *   "reqdt_c": "2013-06-28 15:44:07",
 *   "adupdate": "1"
 * }
 * </pre>
 */
public final class BaseInfo implements RidInfo {

    private String rid;
    private String reqdt;
    private String host;
    private String adUpdate;

    public final static BaseInfo fromJson(JSONObject jsonObject) {
        try {
            BaseInfo i = new BaseInfo();
            // The keys carry a "_c" suffix here, unlike NotifyBase, which reads "rid" and "reqdt".
            i.rid = jsonObject.getString("rid_c");
            i.reqdt = jsonObject.getString("reqdt_c");
            i.host = jsonObject.getString("host");
            i.adUpdate = jsonObject.getString("adupdate");

            // The empty checks run only after all four keys are read, so a missing key fails first
            // in getString and an empty one fails here, in field order.
            if (TextUtils.isEmpty(i.rid)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("rid_c"));
            }
            if (TextUtils.isEmpty(i.reqdt)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("reqdt_c"));
            }
            if (TextUtils.isEmpty(i.host)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("host"));
            }
            if (TextUtils.isEmpty(i.adUpdate)) {
                throw new Exception(DeviceUtils.formatEmptyAttr("adupdate"));
            }
            return i;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final String getRid() {
        return this.rid;
    }

    @Override
    public final String getReqdt() {
        return this.reqdt;
    }

    public final String getHost() {
        return this.host;
    }

    public final boolean isAdUpdate() {
        // Only the exact string "1" counts as true; "0", "true" or any other non-empty value
        // passes parsing but reads as false.
        return "1".equals(adUpdate);
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{\n");
        buf.append("rid_c=").append(rid).append(',').append("\n");
        buf.append("reqdt_c=").append(reqdt).append(',').append("\n");
        buf.append("host=").append(host).append(',').append("\n");
        buf.append("adupdate=").append(adUpdate);
        buf.append("\n}");
        return buf.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
