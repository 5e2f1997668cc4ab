/*
 * Caches one list row's views and its tap state: taps move it from 0 to 1 to 2, and 100 marks an
 * installed app.
 */
package mobi.evnevik.android.fw3.control;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
	public static final int STATE_IMAGE = 0;
	public static final int STATE_APP_ICON = 1;
	public static final int STATE_DOWNLOAD = 2;
	public static final int STATE_INSTALLED = 100;

	public ImageView icon;
	public ImageView installedFlag;
	public TextView title;
	public int state = STATE_IMAGE;
}
