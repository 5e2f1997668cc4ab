/*
 * Positive-button listener for the about dialog built in SettingsActivity; its click handler
 * changes nothing, so the button only closes the dialog.
 */
package mobi.evnevik.android.fingerscanner;

import android.content.DialogInterface;

final class AboutDialogListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    AboutDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {

    }
}
