/*
 * Turns battery broadcasts into the battery icon and charging flag that the status bar view draws,
 * writing its package-private fields and then invalidating it so its next onDraw uses the new
 * values.
 */
package mobi.evnevik.android.fingerscanner.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import mobi.evnevik.android.fingerscanner.R;

final class BatteryReceiver extends BroadcastReceiver {

	final TCStatusBarView statusBar;

	BatteryReceiver(TCStatusBarView statusBar) {
		this.statusBar = statusBar;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			// A missing level extra reads as 0 and gets the lowest icon; each branch below covers
			// a half-open band, so for example level 55 fails every test up to < 50 and lands on
			// dqf30.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			if (level < 10) {
				statusBar.batteryIconRes = R.drawable.dqn0;
			} else if (level < 20) {
				statusBar.batteryIconRes = R.drawable.dqn1;
			} else if (level < 35) {
				statusBar.batteryIconRes = R.drawable.dqn2;
			} else if (level < 50) {
				statusBar.batteryIconRes = R.drawable.dqf0;
			} else if (level < 60) {
				statusBar.batteryIconRes = R.drawable.dqf30;
			} else if (level < 70) {
				statusBar.batteryIconRes = R.drawable.dqf60;
			} else if (level < 80) {
				statusBar.batteryIconRes = R.drawable.dqf90;
			} else if (level < 90) {
				statusBar.batteryIconRes = R.drawable.dqfa0;
			} else if (level <= 100) {
				statusBar.batteryIconRes = R.drawable.dqfa;
			} else {
				// Levels above 100 reuse the icon of the 60 to 69 band.
				statusBar.batteryIconRes = R.drawable.dqf60;
			}

			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
					BatteryManager.BATTERY_STATUS_UNKNOWN);
			// Only the charging status sets the flag; full, discharging, unknown and every other
			// status clear it, and while it is set the view draws its charging icon in place of
			// the level icon.
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				statusBar.charging = true;
			} else {
				statusBar.charging = false;
			}
			statusBar.invalidate();
		}
	}
}
