package mobi.evnevik.android.fw3.config;

/**
 * 源信息。
 */
public interface RidInfo {

    /**
     * 获得rid。
     */
    public String getRid();

    /**
     * 获得reqdt。
     */
    public String getReqdt();
}
