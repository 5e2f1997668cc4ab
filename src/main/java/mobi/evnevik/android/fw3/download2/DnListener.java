/*
 * Callbacks from the download thread: one per finished download task, then one when the batch's
 * end marker runs.
 */
package mobi.evnevik.android.fw3.download2;

public interface DnListener {
    public void onItemResult(String fileName, boolean succeed, String errorMsg);
    public void onAllFinished();
}
