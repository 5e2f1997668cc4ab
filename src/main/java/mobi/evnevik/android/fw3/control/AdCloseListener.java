package mobi.evnevik.android.fw3.control;

/**
 * Callback for when an ad is closed, carrying its result code, id and URL.
 */
public interface AdCloseListener {
	public void onClose(int exitType, String adId, String url);
}
