package mobi.evnevik.android.fingerscanner.util;

/**
 * Listener for page changes of HelpScrollLayout.
 * 
 */
public interface OnPageChangeListener {

}
