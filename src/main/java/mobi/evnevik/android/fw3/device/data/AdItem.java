/*
 * Mutable, serializable ad record. ConfigManager fills its app fields from an update reply and
 * AdFilter saves them to the ad table. AdFilter.filter later reads them back and adds the open
 * mode and uri from the server's AdTarget.
 */
package mobi.evnevik.android.fw3.device.data;

import java.io.Serializable;

import mobi.evnevik.android.fw3.config.AdInfo;

/**
 * 广告项：广告数据库中的应用信息，加上服务器给出的打开方式和连接地址。
 */
public final class AdItem implements Serializable, AdInfo {

	private String adId;
	private String appName;
	private String size;
	private String intro;
	/**
	 * Stored in the ad table's star column and read back from it.
	 */
	private String rating;
	private String pkg;
	/**
	 * Not a column of the ad table; AdFilter.filter sets it from the target each time, so it is
	 * absent on items from filterAds.
	 */
	private String openMode;
	/**
	 * Like openMode, this comes only from the target and is never saved by saveAd.
	 */
	private String uri;

	@Override
	public final String getAdId() {
		return adId;
	}

	public final void setAdId(String adId) {
		this.adId = adId;
	}

	@Override
	public final String getAppName() {
		return appName;
	}

	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final String getSize() {
		return size;
	}

	public final void setSize(String size) {
		this.size = size;
	}

	/**
	 * 广告应用的简短描述
	 */
	public final String getIntro() {
		return intro;
	}

	public final void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * 广告应用星级
	 */
	public final String getRating() {
		return rating;
	}

	public final void setRating(String rating) {
		this.rating = rating;
	}

	@Override
	public final String getPkg() {
		return pkg;
	}

	public final void setPkg(String pkg) {
		this.pkg = pkg;
	}

	/**
	 * 打开方式: 1 下载, 2 浏览器, 3 应用市场, 4 微信
	 */
	@Override
	public final String getOpenMode() {
		return openMode;
	}

	public final void setOpenMode(String openMode) {
		this.openMode = openMode;
	}

	@Override
	public final String getUri() {
		return uri;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}
}
