package mobi.evnevik.android.fw3.control;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import mobi.evnevik.android.fw3.device.util.ResourceUtil;

/**
 * Handles the UpdateDialog's four result codes by clearing its promo WebView and progress dialog.
 */
final class UpdateDialogMessageCallback implements Handler.Callback {

	final UpdateDialog dialog;

	UpdateDialogMessageCallback(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// Shows a failure toast, then falls through to close the dialog.
			case 131075:{
				int resId = ResourceUtil.getResourceId(
						dialog.getContext(), "string", "dlg_parse_promo_link_fail_toast");
				Toast.makeText(dialog.getContext(), resId, Toast.LENGTH_SHORT).show();
			}
			// falls through: a failed parse also closes the dialog
			case 131072:
			case 131073:
			case 131074:
				// The WebView is destroyed and dropped only when it exists; the progress dialog is
				// dismissed independently.
				if(dialog.webView != null){
					dialog.webView.destroy();
					// Nulling after destroy keeps a repeated message from destroying it twice.
					dialog.webView = null;
				}
				if(dialog.progressDialog != null){
					dialog.progressDialog.dismiss();
				}
				// Returning true marks these four codes as consumed; others go to the Handler's
				// own handling.
				return true;
			default:
				return false;
		}
	}

}
