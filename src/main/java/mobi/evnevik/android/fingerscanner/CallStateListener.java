package mobi.evnevik.android.fingerscanner;

import android.telephony.PhoneStateListener;

/**
 * Mirrors the telephony call state into SleepService.callState, for ScreenStateReceiver to read.
 */
final class CallStateListener extends PhoneStateListener {
    final SleepService service;

    CallStateListener(SleepService service) {
        super();
        this.service = service;
    }

    public final void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        // there are three states:
        // 1. CALL_STATE_IDLE: no one is calling the phone
        // 2. CALL_STATE_OFFHOOK: there is a call between you and others
        // 3. CALL_STATE_RINGING: the phone is ringing, waiting for anwsering phone
        // According to above three states, we can define a variable in our
        // class
        service.callState = state;
    }
}
