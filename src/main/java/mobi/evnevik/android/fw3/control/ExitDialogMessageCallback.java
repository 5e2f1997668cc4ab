/*
 * Lets an ExitDialog's handler tear down the WebView and progress dialog behind a promo-link load,
 * for four message codes only, and shows a toast first for one of them.
 */
package mobi.evnevik.android.fw3.control;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import mobi.evnevik.android.fw3.device.util.ResourceUtil;

final class ExitDialogMessageCallback implements Handler.Callback {

	private final ExitDialog dialog;
	
	ExitDialogMessageCallback(ExitDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		switch (msg.what) {
		case 131075:
			// promo link parsing failed: show a toast, then clean up like the other cases
			int dlgInfoId = ResourceUtil.getResourceId(this.dialog.getContext(),
					"string", "dlg_parse_promo_link_fail_toast");
			Toast.makeText(this.dialog.getContext(), dlgInfoId, Toast.LENGTH_SHORT)
					.show();
		case 131072:
		case 131073:
		case 131074:
			if (this.dialog.webView != null) {
				this.dialog.webView.destroy();
				this.dialog.webView = null;
			}
			if (this.dialog.progressDialog != null) {
				this.dialog.progressDialog.dismiss();
			}
			// Returning true marks the message as consumed; for any other code, false lets the
			// Handler pass the message on to its own handleMessage.
			result = true;
			break;
		}
		return result;
	}

}
