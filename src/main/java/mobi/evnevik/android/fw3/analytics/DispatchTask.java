/*
 * Runnable queued by TrackerThread.dispatch that runs on the worker thread, asks the owner's
 * Sender to dispatch, and logs how many milliseconds that took.
 */
package mobi.evnevik.android.fw3.analytics;

import android.os.SystemClock;

import mobi.evnevik.android.fw3.device.DebugConfig;

final class DispatchTask implements Runnable
{
	final TrackerThread owner;

	DispatchTask(TrackerThread trackerThread)
	{
		owner = trackerThread;
	}

	@Override
	public final void run()
	{
		DebugConfig.logDebug("Dispatch start");
		final long time = SystemClock.elapsedRealtime();

		owner.sender.dispatch();

		DebugConfig.logDebug("Dispatch end, take " + (SystemClock.elapsedRealtime() - time) + " ms");
	}
}
