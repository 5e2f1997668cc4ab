/*
 * Read-only view of one ad entry (id, package, app name, open mode and link address), implemented
 * by BaseAd and AppAd.
 */
package mobi.evnevik.android.fw3.config;

/**
 * 广告信息。
 */
public interface AdInfo {

    /**
     * 获得唯一编号。
     */
    public String getAdId();

    public String getPkg();

    public String getAppName();

    /**
     * 获得打开方式。
     */
    public String getOpenMode();

    /**
     * 获得连接地址。
     */
    public String getUri();

}
