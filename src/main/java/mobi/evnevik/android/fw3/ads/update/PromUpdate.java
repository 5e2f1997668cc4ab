package mobi.evnevik.android.fw3.ads.update;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;

import org.json.JSONObject;

public final class PromUpdate {

	private BaseUpdate base;

	private AdsUpdate ads;

	/**
	 * 
	 * <p>
	 * {
	 * </p>
	 * <p>
	 * "base":{
	 * </p>
	 * <p>
	 * "reqdt":"yyyymmddhhmmffffff",
	 * </p>
	 * <p>
	 * "host":"http://url/to/host/"
	 * </p>
	 * <p>
	 * },
	 * </p>
	 * <p>
	 * "ads":{
	 * </p>
	 * <p>
	 * "v":"20130711152000001",
	 * </p>
	 * <p>
	 * "num":"1",
	 * </p>
	 * <p>
	 * "list":[
	 * </p>
	 * <p>
	 * {
	 * </p>
	 * <p>
	 * "adid":"1234567890",
	 * </p>
	 * <p>
	 * "appname":"my app",
	 * </p>
	 * <p>
	 * "size":"12.44M",
	 * </p>
	 * <p>
	 * "star":"4.5",
	 * </p>
	 * <p>
	 * "short_intro":"brief introduction of my app",
	 * </p>
	 * <p>
	 * "long_intro":"long long long brief introduction of my app",
	 * </p>
	 * <p>
	 * "pkg":"com.example.pkg",
	 * </p>
	 * <p>
	 * "icon":"http://url/to/icon.png"
	 * </p>
	 * <p>
	 * },
	 * </p>
	 * <p>
	 * {}
	 * </p>
	 * <p>
	 * ]
	 * </p>
	 * <p>
	 * }
	 * </p>
	 * <p>
	 * }
	 * </p>
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static PromUpdate parse(final String data) throws Exception {
		JSONObject json;
		try {
			// The original parse error is replaced by a fixed message, so invalid JSON and a null
			// input both report the same way.
			json = new JSONObject(data);
		} catch (Exception e) {
			throw new Exception("Whole structure format error!");
		}

		// Whatever getJsonObject returns for a missing key is passed straight to fromJson, and any
		// failure there is wrapped as a "base" or "ads" error.
		JSONObject jsonBase = DeviceUtils.getJsonObject(json, "base");
		JSONObject jsonAds = DeviceUtils.getJsonObject(json, "ads");

		PromUpdate update = new PromUpdate();
		try {
			update.base = BaseUpdate.fromJson(jsonBase);
		} catch (Exception e) {
			throw new Exception(DeviceUtils.formatErrorMessage("base",
					e.getMessage()));
		}
		try {
			update.ads = AdsUpdate.fromJson(jsonAds);
		} catch (Exception e) {
			throw new Exception(DeviceUtils.formatErrorMessage("ads",
					e.getMessage()));
		}

		// An update with no ads is rejected, even when "num" says otherwise.
		if (update.ads.getItems().size() == 0) {
			throw new Exception("AdsUpdate list empty");
		}

		return update;
	}

	/**
	 * @return the base
	 */
	public final BaseUpdate getBase() {
		return base;
	}

	/**
	 * @return the ads
	 */
	public final AdsUpdate getAds() {
		return ads;
	}

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("PromU").append("\nbase=\n").append(base).append("\nads=\n")
				.append(ads).append('\n');
		return sb.toString();
	}

}
