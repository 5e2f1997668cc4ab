/*
 * Draws a small status bar: a signal icon on the left, a message icon centred and a battery icon
 * on the right. A battery receiver and a signal listener are created and registered when the view
 * is attached and removed when it is detached. They write the icon fields and call invalidate, so
 * onDraw paints the latest values. The measured size is the full display width by the height of
 * the taller current icon.
 */
package mobi.evnevik.android.fingerscanner.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import mobi.evnevik.android.fingerscanner.R;

public class TCStatusBarView extends View {

	private static final String TAG = TCStatusBarView.class.getSimpleName();

	/**
	 * Package-private so the battery receiver and signal listener can set them; these defaults are
	 * drawn until the first update arrives.
	 */
	int signalIconRes = R.drawable.stat_sys_signal_3;
	int batteryIconRes = R.drawable.dqf0;
	boolean charging;

	private PhoneStateListener signalListener;
	private BroadcastReceiver batteryReceiver;

	public TCStatusBarView(Context context) {
		super(context);
	}

	public TCStatusBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TCStatusBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The resource must be a BitmapDrawable or this cast throws.
	 */
	private Bitmap loadBitmap(int resId) {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources()
				.getDrawable(resId);
		return bitmapDrawable.getBitmap();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		batteryReceiver = new BatteryReceiver(this);
		signalListener = new SignalStrengthListener(this);

		// registering battery receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Battery-changed is a sticky broadcast, so registering delivers the current battery state
		// at once instead of waiting for the next change.
		getContext().registerReceiver(batteryReceiver, intentFilter);
		// registering signal listener.
		TelephonyManager telephonyManager = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(signalListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// cancel battery receiver.
		getContext().unregisterReceiver(batteryReceiver);
		// cancel signal listener.
		TelephonyManager telephonyManager = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Signal callbacks stop only when the same listener instance is passed with LISTEN_NONE,
		// so the field is nulled after this call.
		telephonyManager.listen(signalListener,
				PhoneStateListener.LISTEN_NONE);
		// set null.
		batteryReceiver = null;
		signalListener = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// draw sign bitmap.
		canvas.drawBitmap(loadBitmap(signalIconRes), 10, 3, null);
		// draw message bitmap.
		Bitmap messageBitmap = loadBitmap(R.drawable.stat_notify_sms);
		int messageY = 3;
		// On a 480-pixel-wide view a 32-pixel icon starts at x = 224.
		canvas.drawBitmap(messageBitmap,
				(getWidth() - messageBitmap.getWidth()) / 2, messageY, null);
		// draw battery bitmap.
		if (charging) {
			// While charging, the charging icon replaces the level icon.
			Bitmap batteryBitmap = loadBitmap(R.drawable.jdg1);
			canvas.drawBitmap(batteryBitmap, getWidth() - 10
					- batteryBitmap.getWidth(), 3, null);
		} else {
			Bitmap batteryBitmap = loadBitmap(batteryIconRes);
			// The icon is right-aligned with a 10-pixel margin: on a 480-pixel-wide view a
			// 20-pixel icon starts at x = 450.
			canvas.drawBitmap(batteryBitmap, getWidth() - 10
					- batteryBitmap.getWidth(), 3, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored: the width is the whole display width and the height is
		// the taller of the signal and current battery icons, while the message and charging icons
		// are not measured.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		Bitmap signBitmap = loadBitmap(signalIconRes);
		Bitmap batteryBitmap = loadBitmap(batteryIconRes);
		int height = Math.max(signBitmap.getHeight(), batteryBitmap.getHeight());

		setMeasuredDimension(width, height);
	}

}
