/*
 * Parses the "base" block of the notification config: request id, request time and host, each
 * required and non-empty. fromJson reads all three keys before checking them, so a missing key
 * fails in getString, while an empty one fails in the checks in the order rid, reqdt, host. The
 * class implements RidInfo and Serializable.
 */
package mobi.evnevik.android.fw3.config;

import android.text.TextUtils;

import java.io.Serializable;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import org.json.JSONObject;

/**
 * 基础信息。
 * <pre>
 * 广告结构参考：
 * "base":{
    "host":"...",
    "rid":"...",
    "reqdt":"2014-08-26 14:22:00"
  }
 * </pre>
 */
public final class NotifyBase implements Serializable, RidInfo {

	private String rid;
	private String reqdt;
	private String host;

	public final static NotifyBase fromJson(JSONObject jsonObject) {
		try {
			NotifyBase i = new NotifyBase();
			// Plain keys "rid" and "reqdt", not the "_c" forms that BaseInfo reads.
			i.rid = jsonObject.getString("rid");
			i.reqdt = jsonObject.getString("reqdt");
			i.host = jsonObject.getString("host");

			if (TextUtils.isEmpty(i.rid)) {
				throw new Exception(DeviceUtils.formatEmptyAttr("rid"));
			}
			if (TextUtils.isEmpty(i.reqdt)) {
				throw new Exception(DeviceUtils.formatEmptyAttr("reqdt"));
			}
			if (TextUtils.isEmpty(i.host)) {
				throw new Exception(DeviceUtils.formatEmptyAttr("host"));
			}
			return i;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public final String getRid() {
		return rid;
	}

	@Override
	public final String getReqdt() {
		return reqdt;
	}

	public final String getHost() {
		return host;
	}

	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("{\n");
		buf.append("rid=").append(rid).append(',').append("\n");
		buf.append("reqdt=").append(reqdt).append(',').append("\n");
		buf.append("host=").append(host).append("\n");
		buf.append("}");
		return buf.toString();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
