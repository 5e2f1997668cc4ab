/*
 * Password preference whose dialog keeps a new value only when it is exactly four characters long.
 */
package mobi.evnevik.android.fingerscanner.util;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class PasswordEditPreference extends EditTextPreference {

	public PasswordEditPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasswordEditPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancelling, or confirming four characters, takes the normal close path; confirming "123"
		// skips it, so nothing is saved and an alert is shown instead.
		if (!positiveResult || getEditText().getText().length() == 4) {
			super.onDialogClosed(positiveResult);
			return;
		}

		new AlertDialog.Builder(getContext())
				.setTitle("Password is NOT Changed")
				.setMessage("Password MUST be a 4 digits code.").show();
	}

}
