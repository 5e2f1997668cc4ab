/*
 * Preference that edits an integer with a seek bar in a dialog built in code, showing the value
 * above the bar with an optional suffix. The value is loaded in onSetInitialValue and read again
 * from storage each time the dialog view is created. Every slider move is persisted and reported
 * to the change listener at once, not only when the dialog is confirmed.
 */
package mobi.evnevik.android.fingerscanner.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import mobi.evnevik.android.fingerscanner.AttrIds;

/**
 * This class provides a Preference with a SeekBar
 */

public class SeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar;
	private TextView valueView;
	private TextView messageView;
	private String suffix;
	private int defaultValue, maxValue, progress = 0;
	private String dialogMessage;
	private boolean enabled = true;
	private Context context;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Reads android:defaultValue and android:max straight from the XML attributes, falling
		// back to 0 and 100 when they are absent.
		defaultValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "defaultValue",
				0);
		maxValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "max", 100);
		dialogMessage = getDialogMessage() != null ? getDialogMessage().toString() : null;
		// Index 0 of these styled attributes is the suffix and index 1 the enabled flag, which
		// defaults to true.
		TypedArray a = context.obtainStyledAttributes(attrs,
				AttrIds.attrs);
		suffix = a.getString(0);
		if (suffix != null) {
			suffix = suffix.trim();
			suffix.concat(" ");
		}
		enabled = a.getBoolean(1, true);
		a.recycle();
	}

	private void updateValueText(int progress) {
		String t = String.valueOf(progress);
		// The suffix goes before the number, so suffix "sec" with progress 5 shows "sec 5".
		valueView.setText(suffix != null ? suffix.concat(" ".concat(t)) : t);
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		seekBar.setMax(maxValue);
		seekBar.setProgress(progress);
		// SeekBar notifies its listener only when the progress actually changes, so a value of 0
		// never reaches onProgressChanged and the text must be set here; any other value was
		// already shown by the setProgress call in onCreateDialogView.
		if (progress == 0) {
			updateValueText(progress);
		}
		seekBar.setEnabled(enabled);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		messageView = new TextView(context);
		if (dialogMessage != null)
			messageView.setText(dialogMessage);
		layout.addView(messageView);
		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		valueView.setTextSize(32);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(valueView, params);
		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Reading the stored value each time the dialog opens makes the bar start at whatever was
		// last persisted.
		if (shouldPersist())
			progress = getPersistedInt(defaultValue);

		seekBar.setMax(maxValue);
		seekBar.setProgress(progress);
		return layout;
	}

	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		updateValueText(value);
		if (shouldPersist())
			persistInt(value);
		callChangeListener(new Integer(value));
	}

	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		// On restore the persisted value is used, with the XML default when none is stored, or 0
		// when the preference does not persist; otherwise the default passed in becomes the
		// progress.
		if (restore)
			progress = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
		else
			progress = (Integer) defaultValue;
	}

	public void onStartTrackingTouch(SeekBar seek) {
	}

	public void onStopTrackingTouch(SeekBar seek) {
	}
}
