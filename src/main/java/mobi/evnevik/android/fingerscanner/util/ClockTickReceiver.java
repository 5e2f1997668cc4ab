/*
 * Refreshes the clock view's text on each received broadcast by formatting the current time with
 * the view's own format.
 */
package mobi.evnevik.android.fingerscanner.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

final class ClockTickReceiver extends BroadcastReceiver {
	final TCDigitalClock clock;

	ClockTickReceiver(TCDigitalClock clock) {
		this.clock = clock;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The view clears its format when detached, so a broadcast that arrives after that is
		// ignored.
		if (clock.dateFormat != null) {
			clock.setText(clock.dateFormat.format(new Date()));
			clock.invalidate();
		}
	}
}
