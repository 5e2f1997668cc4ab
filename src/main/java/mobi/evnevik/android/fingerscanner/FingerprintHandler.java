/*
 * Turns message codes into actions on the FingerprintActivity it holds: 0 closes the activity with
 * a push-down exit animation, and 1 gives vibration and a tick sound set by shared preferences.
 */
package mobi.evnevik.android.fingerscanner;

import android.os.Handler;
import android.os.Message;

final class FingerprintHandler extends Handler {
    final FingerprintActivity activity;

    FingerprintHandler(FingerprintActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.finish();
                activity.overridePendingTransition(R.anim.hold,
                        R.anim.push_down_out);
                break;

            case 1:
                // vibrate 30ms
                if (activity.prefs.getBoolean("cb_vibrate", true)) {
                    activity.vibrator.vibrate(30);
                }

                // play tick tone
                activity.volume = activity.prefs.getInt("vol_beep", 5) * 0.03f;
                activity.tickSound.setVolume(activity.volume, activity.volume);
                // Rewinding first makes a tick that arrives mid-playback restart the sound from
                // the beginning.
                activity.tickSound.seekTo(0);
                activity.tickSound.start();
                break;
        }
        super.handleMessage(msg);
    }
}
