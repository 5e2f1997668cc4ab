/*
 * Pairs a download URL with the cache file name it is saved under.
 */
package mobi.evnevik.android.fw3.download2;

/**
 * 下载项
 *
 */
public final class DnItem {
    public String url;
    /**
     * DnManager uses this as its pending-map key, so it must be unique within a batch.
     */
    public String fileName;
}
