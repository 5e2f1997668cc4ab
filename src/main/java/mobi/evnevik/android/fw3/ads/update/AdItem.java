/*
 * Turns one ad entry from a JSON object into an AdData value and rejects the entry if any of its
 * eight string attributes is empty. fromJson reads every key first and only then checks for empty
 * values in a fixed order, so the first empty attribute in that order is the one named in the
 * error. prefixIconHost is the only method that changes a field after parsing: it can turn a bare
 * icon file name into a full URL. toString prints each field on its own line for logging.
 */
package mobi.evnevik.android.fw3.ads.update;

import android.text.TextUtils;

import mobi.evnevik.android.fw3.ads.AdData;
import mobi.evnevik.android.fw3.device.util.DeviceUtils;

import org.json.JSONObject;

public final class AdItem implements AdData {

	/**
	 * 广告唯一标志
	 */
	protected String adId;

	/**
	 * 广告应用名称
	 */
	protected String appName;

	/**
	 * 广告应用大小
	 */
	protected String size;

	/**
	 * 广告应用星级
	 */
	protected String star;

	/**
	 * 广告应用的简短描述,用于工具条
	 */
	protected String shortIntro;

	/**
	 * 广告应用的长描述,用于详细信息页面
	 */
	protected String longIntro;

	/**
	 * 包名
	 */
	protected String pkg;

	/**
	 * 广告应用的icon地址或文件名
	 */
	protected String icon;

	/**
	 * JSONObject.getString throws when a key is absent, so a missing key fails here, before the
	 * emptiness checks below; those checks only reject values that are present but empty.
	 */
	public static AdItem fromJson(final JSONObject data) throws Exception {
		AdItem adItem = new AdItem();
		// {
		// "adid":"1234567890",
		// "appname":"my app",
		// "size":"12.44M",
		// "star":"4.5",
		// "short_intro":"brief introduction of my app",
		// "long_intro":"long long long brief introduction of my app",
		// "pkg":"com.example.pkg",
		// "icon":"http://url/to/icon.png"
		// }
		adItem.adId = data.getString("adid");
		adItem.appName = data.getString("appname");
		adItem.size = data.getString("size");
		adItem.star = data.getString("star");
		adItem.shortIntro = data.getString("short_intro");
		adItem.longIntro = data.getString("long_intro");
		adItem.pkg = data.getString("pkg");
		adItem.icon = data.getString("icon");

		// The checks run in declaration order. An entry with both appname and icon empty therefore
		// reports appname.
		if (TextUtils.isEmpty(adItem.adId)) {
			throw new Exception(DeviceUtils.formatEmptyAttr("adid"));
		}

		if (TextUtils.isEmpty(adItem.appName)) {
			throw new Exception(DeviceUtils.formatEmptyAttr("appname"));
		}

		if (TextUtils.isEmpty(adItem.size)) {
			throw new Exception(DeviceUtils.formatEmptyAttr("size"));
		}

		if (TextUtils.isEmpty(adItem.star)) {
			throw new Exception(DeviceUtils.formatEmptyAttr("star"));
		}

		if (TextUtils.isEmpty(adItem.shortIntro)) {
			throw new Exception(DeviceUtils.formatEmptyAttr("short_intro"));
		}

		if (TextUtils.isEmpty(adItem.longIntro)) {
			throw new Exception(DeviceUtils.formatEmptyAttr("long_intro"));
		}

		if (TextUtils.isEmpty(adItem.pkg)) {
			throw new Exception(DeviceUtils.formatEmptyAttr("pkg"));
		}

		if (TextUtils.isEmpty(adItem.icon)) {
			throw new Exception(DeviceUtils.formatEmptyAttr("icon"));
		}

		return adItem;
	}

	/**
	 * @return the adId
	 */
	@Override
	public final String getAdId() {
		return adId;
	}

	/**
	 * 为广告icon增加主机地址前缀
	 * 
	 * @param prefix
	 */
	public final void prefixIconHost(final String prefix) {
		if (!TextUtils.isEmpty(icon)) {
			if (!icon.startsWith("http://") && !icon.startsWith("https://")) {
				if (!TextUtils.isEmpty(prefix)
						&& (prefix.startsWith("http://") || prefix
								.startsWith("https://"))) {
					icon = new StringBuilder(prefix).append(icon).toString();
				}
			}
		}
	}

	/**
	 * @return the pkg
	 */
	@Override
	public final String getPkg() {
		return pkg;
	}

	/**
	 * @return the appName
	 */
	@Override
	public final String getAppName() {
		return appName;
	}

	/**
	 * @return the size
	 */
	@Override
	public final String getSize() {
		return size;
	}

	/**
	 * @return the star
	 */
	@Override
	public final String getStar() {
		return star;
	}

	/**
	 * @return the shortIntro
	 */
	@Override
	public final String getShortIntro() {
		return shortIntro;
	}

	/**
	 * @return the longIntro
	 */
	@Override
	public final String getLongIntro() {
		return longIntro;
	}

	/**
	 * @return the icon
	 */
	@Override
	public final String getIcon() {
		return icon;
	}

	@Override
	public final String toString() {
		// Fields are printed as they are now, so the icon appears with its prefix if
		// prefixIconHost has already run.
		StringBuffer sb = new StringBuffer();
		sb.append("{\nadid=").append(adId).append(',')
				.append("\nappname=").append(appName).append(',')
				.append("\nsize=").append(size).append(',')
				.append("\nstar=").append(star).append(',')
				.append("\nshort_intro=").append(shortIntro).append(',')
				.append("\nlong_intro=").append(longIntro).append(',')
				.append("\npkg=").append(pkg).append(',')
				.append("\nicon=").append(icon).append("\n}");
		return sb.toString();
	}

}
