package mobi.evnevik.android.fw3.device.util;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Phone-state callback that copies each new signal reading into the owning NetworkMonitor's
 * fields.
 */
final class SignalStrengthListener extends PhoneStateListener {

	final NetworkMonitor monitor;

	SignalStrengthListener(final NetworkMonitor networkMonitor) {
		monitor = networkMonitor;
	}

	@Override
	public final void onSignalStrengthsChanged(final SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		// Each callback overwrites all three values, replacing the -1 defaults.
		monitor.gsmSignal = signalStrength.getGsmSignalStrength();
		monitor.cdmaDbm = signalStrength.getCdmaDbm();
		monitor.evdoDbm = signalStrength.getEvdoDbm();

	}

}
