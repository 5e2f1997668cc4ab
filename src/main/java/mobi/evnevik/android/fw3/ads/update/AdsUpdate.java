package mobi.evnevik.android.fw3.ads.update;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdsUpdate {

	/**
	 * AR 广告版本号
	 */
	private String version;

	/**
	 * AR 广告总数
	 */
	private int count = 0;

	/**
	 * AR 广告
	 */
	private List items = new ArrayList();

	/**
	 * Parses the "ads" block. Any missing key or a non-integer "num" makes the org.json getters
	 * throw, so the caller never sees a half-filled object.
	 */
	public static final AdsUpdate fromJson(final JSONObject data)
			throws Exception {
		AdsUpdate adsUpdate = new AdsUpdate();
		// {
		// "v":"20130711152000001",
		// "num":"1",
		// "list":[
		// {
		// "adid":"1234567890",
		// "appname":"my app",
		// "size":"12.44M",
		// "star":"4.5",
		// "short_intro":"brief introduction of my app",
		// "long_intro":"long long long brief introduction of my app",
		// "pkg":"com.example.pkg",
		// "icon":"http://url/to/icon.png"
		// },
		// {}
		// ]
		// }
		adsUpdate.version = data.getString("v");
		// "num" is read as given by the server and is never checked against the real length of
		// "list".
		adsUpdate.count = data.getInt("num");
		JSONArray list = data.getJSONArray("list");
		// One bad entry aborts the whole parse, because AdItem.fromJson throws instead of skipping
		// the entry.
		for (int i = 0; i < list.length(); i++) {
			AdItem item = AdItem.fromJson(list.getJSONObject(i));
			adsUpdate.items.add(item);
		}

		// The version check runs only after every item has been parsed, so an item error is
		// reported before an empty "v".
		if (TextUtils.isEmpty(adsUpdate.version)) {
			throw new Exception(DeviceUtils.formatEmptyAttr("v"));
		}

		return adsUpdate;
	}

	/**
	 * @return the version
	 */
	public final String getVersion() {
		return version;
	}

	/**
	 * @return the count
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * @return the items
	 */
	public final List getItems() {
		// Returns the live list, so callers can change this object's items.
		return items;
	}

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{\nv=").append(version).append("\nnum=").append(count)
				.append("\ndata=");
		for (AdItem item : (List<AdItem>) items) {
			sb.append("\n").append(item);
		}
		sb.append("\n}");
		return sb.toString();
	}

}
