package mobi.evnevik.android.fingerscanner;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Handles the exit dialog buttons. Any button other than positive or neutral leaves the activity
 * open.
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    ExitDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {// exit directly
            // stop the service as well
            activity.stopService(new Intent(activity, SleepService.class));
            activity.finish();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {// just exit
            // activity, but not stop the service
            activity.finish();
        }
    }
}
