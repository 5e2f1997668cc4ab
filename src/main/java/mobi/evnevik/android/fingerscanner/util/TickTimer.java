package mobi.evnevik.android.fingerscanner.util;

import android.os.Handler;

/**
 * A timer that periodically sends tick messages to a handler.
 * 
 */
public final class TickTimer implements Runnable {

	/**
	 * Singleton instance of the timer.
	 */
	private static TickTimer instance;

	/**
	 * The thread that used to tick the timer.
	 */
	private Thread thread;

	/**
	 * The boolean that indicates the running status of timer.
	 */
	private volatile boolean running = false;

	/**
	 * The boolean that indicates the sending of tick messages of the timer.
	 */
	private volatile boolean sending = false;

	/**
	 * The count of tick messages of the timer.
	 */
	private volatile int tickCount = 0;

	/**
	 * The handler of timer.
	 */
	private volatile Handler handler;

	/**
	 * Constructor.
	 * 
	 * @param handler
	 *            The handler of the timer.
	 */
	private TickTimer(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Get the singleton instance of the timer.
	 * 
	 * @param handler
	 *            The handler of timer.
	 * @return The singleton timer instance.
	 */
	public static TickTimer getInstance(Handler handler) {
		// Ticks go to the latest caller's handler, so a destroyed screen's handler is not kept.
		if (instance == null)
			instance = new TickTimer(handler);
		instance.handler = handler;

		return instance;
	}

	/**
	 * Start the timer.
	 */
	public final void start() {
		running = true;
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Set the sending flag to enable or disable sending of tick messages.
	 * 
	 * @param sending
	 *            Send tick messages if the sending is true, otherwise don't
	 *            send tick messages.
	 */
	public final void setSending(boolean sending) {
		this.sending = sending;
	}

	/**
	 * Stop the timer.
	 */
	public final void stop() {
		// Interrupting wakes the thread from its sleep so it exits without sending another tick.
		running = false;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Get the count of tick messages be sent.
	 * 
	 * @return The count of tick messages.
	 */
	public final int getTickCount() {
		return tickCount;
	}

	/**
	 * Reset the tick count to zero.
	 */
	public final void resetTickCount() {
		tickCount = 0;
	}

	/**
	 * Ticks about every 600 ms while sending is on.
	 */
	@Override
	public final void run() {
		try {
			while (running) {
				Thread.sleep(600);
				if (sending) {
					// send tick message only if the sending flag is true.
					handler.sendEmptyMessage(1);
					// The count grows only for ticks actually sent, e.g. ten sent ticks take about
					// 6 seconds.
					tickCount++;
				}
			}
		} catch (InterruptedException e) {
			// Ignore.
		}
	}
}
