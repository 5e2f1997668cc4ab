/*
 * Receives one call when a download batch ends; aSucceed is true when no file stayed pending.
 */
package mobi.evnevik.android.fw3.download2;

public interface DnFinishListener {
    public void onFinished(boolean aSucceed);
}
