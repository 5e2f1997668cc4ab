/*
 * Read-only data of one ad in an ad-update reply, from its id and package to its icon.
 */
package mobi.evnevik.android.fw3.ads;

/**
 * 广告更新中一个广告的数据。
 */
public interface AdData {

	public String getAdId();

	public String getPkg();

	public String getAppName();

	public String getSize();

	public String getStar();

	public String getShortIntro();

	public String getLongIntro();

	/**
	 * 广告应用的icon地址或文件名
	 */
	public String getIcon();

}
