/*
 * Text view that shows the current time in a user-chosen format. It registers a tick receiver when
 * attached to a window and unregisters it when detached, so the text updates only while the view
 * is on screen.
 */
package mobi.evnevik.android.fingerscanner.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.evnevik.android.fingerscanner.R;

public class TCDigitalClock extends TextView {

	private BroadcastReceiver tickReceiver;
	/**
	 * Package-private so the tick receiver can read it; null while the view is detached.
	 */
	SimpleDateFormat dateFormat;

	public TCDigitalClock(Context context) {
		super(context);
	}

	public TCDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TCDigitalClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The preference stores the format index as a string, so "1" picks the second entry of
		// timeFormats; a non-numeric value or an out-of-range index throws here.
		int timeFormat = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getContext()).getString(
						"time_format", "0"));
		dateFormat = new SimpleDateFormat(getContext().getResources()
				.getStringArray(R.array.timeFormats)[timeFormat]);
		tickReceiver = new ClockTickReceiver(this);
		// The text is set right away because the time-tick broadcast arrives only once a minute.
		setText(dateFormat.format(new Date()));
		getContext().registerReceiver(tickReceiver,
				new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(tickReceiver);
		// Clearing the format makes any tick still in flight a no-op in the receiver.
		dateFormat = null;
		tickReceiver = null;
	}

}
