package mobi.evnevik.android.fingerscanner;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

/**
 * Runs in SleepService. When the screen turns off, it opens FingerprintActivity unless a call is
 * active. When the screen turns on, it only updates the monitor.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
    final SleepService service;

    ScreenStateReceiver(SleepService service) {
        super();
        this.service = service;
    }

    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // tell the screen monitor that the screen is turned off
            service.screenMonitor.setScreenOn(false);

            // Load preferences
            service.preferences = PreferenceManager.getDefaultSharedPreferences(context);
            service.preferences = null;
            // call state is "CALL_STATE_OFFHOOK", which means there is a call
            // between you and others, so do not invoke our own activity
            if (service.callState != TelephonyManager.CALL_STATE_OFFHOOK) {
                Intent launchIntent = new Intent(service, FingerprintActivity.class);
                // NEW_TASK is required to start an activity from a service context. CLEAR_TOP
                // reuses an existing instance at the top of the stack instead of stacking another
                // one.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pi = PendingIntent.getActivity(service, 0, launchIntent, 0);
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled intent only skips this launch. The service keeps running.
                    e.printStackTrace();
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // tell the screen monitor that the screen is turned on
            service.screenMonitor.setScreenOn(true);
        }
    }
}
