package mobi.evnevik.android.fingerscanner.util;

/**
 * Holds whether the screen is on, as the screen broadcasts last told it.
 */
public final class ScreenMonitor {

	private static final ScreenMonitor instance = new ScreenMonitor();

	/**
	 * True until a broadcast says otherwise; volatile so every thread reads the latest write.
	 */
	private volatile boolean screenOn = true;

	public static ScreenMonitor getInstance() {
		return instance;
	}

	public boolean isScreenOn() {
		return screenOn;
	}

	public void setScreenOn(boolean screenOn) {
		this.screenOn = screenOn;
	}
}
