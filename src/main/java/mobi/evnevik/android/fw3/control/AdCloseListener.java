package mobi.evnevik.android.fw3.control;

/**
 * Callback for when an ad is closed, carrying its source and id.
 */
public interface AdCloseListener {
	public void onClose(int adSource, String adId, String source);
}
