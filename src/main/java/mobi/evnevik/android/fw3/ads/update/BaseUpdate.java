/*
 * Parses the "base" section of an update: the request time and the host. Both are required and
 * must be non-empty, with reqdt checked first. Only the host is exposed by a getter; reqDt appears
 * only in toString.
 */
package mobi.evnevik.android.fw3.ads.update;

import android.text.TextUtils;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;

import org.json.JSONObject;

public final class BaseUpdate {

	/**
	 * Request 请求时间
	 */
	private String reqDt;

	/**
	 * 主机地址
	 */
	private String host;

	public static final BaseUpdate fromJson(final JSONObject data)
			throws Exception {
		BaseUpdate baseUpdate = new BaseUpdate();

		// {
		// "reqdt":"yyyymmddhhmmffffff",
		// "host":"http://url/to/host/"
		// }

		baseUpdate.reqDt = data.getString("reqdt");
		// getString throws if either key is absent; the checks below reject keys that are present
		// but empty.
		baseUpdate.host = data.getString("host");

		if (TextUtils.isEmpty(baseUpdate.reqDt)) {
			throw new Exception(DeviceUtils.formatEmptyAttr("reqdt"));
		}

		if (TextUtils.isEmpty(baseUpdate.host)) {
			throw new Exception(DeviceUtils.formatEmptyAttr("host"));
		}

		return baseUpdate;
	}

	/**
	 * @return the host
	 */
	public final String getHost() {
		return host;
	}

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{\n").append("reqdt=").append(reqDt).append(',').append("\n")
				.append("host=").append(host).append("\n}");
		return sb.toString();
	}

}
