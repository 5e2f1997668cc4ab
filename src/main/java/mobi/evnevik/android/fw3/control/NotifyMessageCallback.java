/*
 * Ends a promo-link load started by NotifyItemClickListener. For four message codes it destroys
 * the activity's WebView and dismisses its progress dialog, showing a toast first for one of those
 * codes.
 */
package mobi.evnevik.android.fw3.control;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import mobi.evnevik.android.fw3.device.util.ResourceUtil;

final class NotifyMessageCallback implements Handler.Callback {

	private final ActivityNotifyCKU activity;
	
	NotifyMessageCallback(ActivityNotifyCKU activity){
		this.activity = activity;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		switch (msg.what) {
		case 131075:
			// promo link parsing failed: show a toast, then clean up like the other cases
			int dlgInfoId = ResourceUtil.getResourceId(activity, "string",
					"dlg_parse_promo_link_fail_toast");
			Toast.makeText(activity, dlgInfoId, Toast.LENGTH_SHORT).show();
		case 131072:
		case 131073:
		case 131074:
			// The checks cover messages that arrive when no load was started, or after an earlier
			// message already released the WebView.
			if (activity.webView != null) {
				activity.webView.destroy();
				activity.webView = null;
			}
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			result = true;
			break;
		}
		return result;
	}

}
