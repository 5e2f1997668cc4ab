package mobi.evnevik.android.fw3.download2;

/**
 * Marker for tasks queued after a download batch to signal that it is done.
 *
 */
public interface DnTask extends Runnable {
}
