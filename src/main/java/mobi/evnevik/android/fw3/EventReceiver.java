/*
 * Runs on each broadcast it receives. It initialises AdManager, flushes session events once per
 * period tracked by PeriodUtil, and, when the network is connected, queries for notifications
 * unless today's stored notification state rules it out.
 */
package mobi.evnevik.android.fw3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.util.NetworkMonitor;
import mobi.evnevik.android.fw3.device.util.NotificationHelper;
import mobi.evnevik.android.fw3.device.util.PeriodUtil;

public class EventReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AdManager.getInstance().init(context);
		if ( PeriodUtil.isDue(context) ) {
			AdManager.getInstance().flushEvents();
			PeriodUtil.markDone(context);
		}
		if ( !NetworkMonitor.isNetworkConnected(context) ) {
			DebugConfig.log("network unavilable, exit");
		} else {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			String stateDate = pref.getString("tcu3_notifycku_dt", "");
			int notifyState = -1;
			// A state saved on an earlier day is ignored, so a new day starts at -1 and queries
			// again.
			if (stateDate.equals(PeriodUtil.getDateKey())) {
				notifyState = pref.getInt("tcu3_notifycku_state", -1);
			}
			DebugConfig.logDebug("PREV NOT2STATE: " + notifyState);
			switch ( notifyState ) {
				// no state for today, or state 4 / 5: query again
				case 4:
				case 5:
				case -1: {
					AdManager.getInstance().queryNotification();
					// Saving state 3 makes later broadcasts on the same day skip the query, unless
					// something sets the state to 4 or 5. Any other state also skips it.
					NotificationHelper.saveNotifyState(context, 3);
				} break;
			}
		}
	}
}
