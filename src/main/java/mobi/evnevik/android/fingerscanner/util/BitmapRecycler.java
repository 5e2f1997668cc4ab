package mobi.evnevik.android.fingerscanner.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Frees the bitmap behind a drawable once a screen no longer shows it.
 */
public final class BitmapRecycler {

	/**
	 * Null drawables and bitmaps that are already recycled are skipped, so calling this twice on
	 * the same drawable is harmless.
	 */
	public static void recycle(BitmapDrawable drawable) {
		if (drawable == null) {
			return;
		}
		Bitmap bitmap = drawable.getBitmap();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
