/*
 * Background service started and stopped by SettingsActivity. While it is alive it disables the
 * keyguard, tracks call state through CallStateListener and hears screen on/off broadcasts through
 * ScreenStateReceiver. On screen-off the receiver launches FingerprintActivity unless callState
 * shows an off-hook call, so the call-state listener has to be registered for that check to follow
 * real calls. onDestroy undoes the receiver, listener and keyguard setup from onCreate.
 */
package mobi.evnevik.android.fingerscanner;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import mobi.evnevik.android.fingerscanner.util.ScreenMonitor;
import mobi.evnevik.android.fw3.AdManager;

public class SleepService extends Service {
    ScreenMonitor screenMonitor;
    SharedPreferences preferences;
    /**
     * Starts as IDLE so that screen-off launches happen before any call-state callback arrives.
     */
    int callState = TelephonyManager.CALL_STATE_IDLE;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    private PhoneStateListener callStateListener = new CallStateListener(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IBinder binder = new LocalBinder(this);

    @Override
    public void onCreate() {
        super.onCreate();

        AdManager.refreshCampaign(this);
        screenMonitor = ScreenMonitor.getInstance();
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is tagged with the package name and re-enabled in onDestroy. The receiver and
        // the call-state listener registered here are unregistered there, in the same pairing.
        keyguardLock = keyguardManager.newKeyguardLock(this.getPackageName());
        keyguardLock.disableKeyguard();
        // register telephony listener
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on/off broadcasts reach only receivers registered at runtime like this one, not
        // receivers declared in the manifest.
        registerReceiver(screenReceiver, screenFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager.refreshCampaign(this);
        unregisterReceiver(screenReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
                PhoneStateListener.LISTEN_NONE);
        // Restores the keyguard that onCreate disabled, through the same lock object.
        keyguardLock.reenableKeyguard();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Does no per-start work, so the repeated startService calls from SettingsActivity.onStart
        // leave the service unchanged.
        super.onStart(intent, startId);
    }

}
