/*
 * Maps each signal-strength callback to one of five bar icons on the status bar view and asks the
 * view to redraw.
 */
package mobi.evnevik.android.fingerscanner.util;

import android.telephony.PhoneStateListener;

import mobi.evnevik.android.fingerscanner.R;

final class SignalStrengthListener extends PhoneStateListener {
	final TCStatusBarView statusBar;

	SignalStrengthListener(TCStatusBarView statusBar) {
		this.statusBar = statusBar;
	}

	@Override
	public final void onSignalStrengthChanged(int signalStrength) {
		// -1 gets the same icon as 13 to 17; the other bands are half-open, so 5 gives signal_2
		// and 18 or more gives signal_5.
		if (signalStrength == -1) {
			statusBar.signalIconRes = R.drawable.stat_sys_signal_4;
		} else if (signalStrength < 4) {
			statusBar.signalIconRes = R.drawable.stat_sys_signal_1;
		} else if (signalStrength < 7) {
			statusBar.signalIconRes = R.drawable.stat_sys_signal_2;
		} else if (signalStrength < 13) {
			statusBar.signalIconRes = R.drawable.stat_sys_signal_3;
		} else if (signalStrength < 18) {
			statusBar.signalIconRes = R.drawable.stat_sys_signal_4;
		} else {
			statusBar.signalIconRes = R.drawable.stat_sys_signal_5;
		}
		statusBar.invalidate();
	}
}
