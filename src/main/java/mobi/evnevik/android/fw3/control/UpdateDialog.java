/*
 * Shows an update ad's slogans and title bar in a dialog with download, update-and-exit and cancel
 * buttons. Each button press, and cancelling the dialog, first tells the optional AdCloseListener
 * a result code along with the ad id. The two action buttons then open the ad: promo links through
 * a WebView and progress dialog whose messages UpdateDialogMessageCallback handles, other ads
 * through AppJumper. The dialog closes after any button.
 */
package mobi.evnevik.android.fw3.control;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import mobi.evnevik.android.fw3.config.AppAd;
import mobi.evnevik.android.fw3.config.BaseInfo;
import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.util.ActionParams;
import mobi.evnevik.android.fw3.device.util.AdAction;
import mobi.evnevik.android.fw3.device.util.AppJumper;
import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;
import mobi.evnevik.android.fw3.device.util.PromoLinkHelper;
import mobi.evnevik.android.fw3.device.util.ResourceUtil;

/**
 * 显示更新广告对话框
 * 
 */
public final class UpdateDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

	private AdCloseListener listener;
	private AppAd update;
	private BaseInfo baseInfo;
	public UpdateDialog(Context context, int theme, AppAd update, BaseInfo baseInfo) {
		super(context,theme);
		this.update = update;
		this.baseInfo =baseInfo;
	}

	public void setListener(AdCloseListener listener) {
		this.listener = listener;
	}

	/**
	 * 取消 -2 updateid
	 * 
	 * @param dialog
	 */
	public void onCancel(DialogInterface dialog) {
		if (this.listener != null) {
			// The listener receives no url for a cancel.
			this.listener.onClose(-2, this.update.getAdId(), null);
		}
	}

	private int downloadButtonId;

	private int exitButtonId;

	private int cancelButtonId;

	private Handler handler = new Handler(new UpdateDialogMessageCallback(this));
	ProgressDialog progressDialog;
	WebView webView;
	public void onClick(View v) {
		final int id = v.getId();
		// 下载 1 updateid url
		if (id == this.downloadButtonId) {

			// The listener is told first, with code 1 and the ad url, before the ad is opened.
			if (this.listener != null) {
				this.listener.onClose(1, this.update.getAdId(), this.update.getUri());
			}
			if (DebugConfig.isDebug()) {
				Toast.makeText(this.getContext(), this.update.toString(), Toast.LENGTH_LONG).show();
			}
			// Non-promo ads go through AppJumper.handleParams with these params; promo links load
			// in a WebView that reports to handler.
			final ActionParams param = new ActionParams(AdAction.UPDATE, this.update, this.baseInfo);
			if (PromoLinkHelper.isPromoLink(update)) {
				this.webView = PromoLinkHelper.createWebView(this.getContext(), update.getUri(), this.handler,param);
				this.progressDialog = PromoLinkHelper.createProgressDialog(this.getContext(),this.handler,param);
				this.progressDialog.show();
			} else {
				AppJumper.handleParams(this.getContext(), param);
			}
			// 更新并退出 0 updateid
		} else if (id == this.exitButtonId) {

			if (this.listener != null) {
				this.listener.onClose(0, this.update.getAdId(), null);
			}
			// Uses the same promo-link path as download, but a non-promo ad goes through
			// handleActionWithFlag with false instead of handleParams, and the listener gets code
			// 0 without a url.
			final ActionParams param = new ActionParams(AdAction.UPDATE, this.update, this.baseInfo);
			if (PromoLinkHelper.isPromoLink(update)) {
				this.webView = PromoLinkHelper.createWebView(this.getContext(), update.getUri(), this.handler,param);
				this.progressDialog = PromoLinkHelper.createProgressDialog(this.getContext(),this.handler,param);
				this.progressDialog.show();
			} else {
				AppJumper.handleActionWithFlag(this.getContext(),AdAction.UPDATE,this.update, this.baseInfo,false);
			}

			// 取消 -1 updateid
		} else if (id == this.cancelButtonId) {
			// Cancel only notifies the listener with -1; nothing is opened.
			if (this.listener != null) {
				this.listener.onClose(-1, this.update.getAdId(), null);
			}
		}

		// Runs after each of the three buttons. dismiss does not fire onCancel, so no extra -2
		// follows a button's code.
		this.dismiss();
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(ResourceUtil.getResourceId(this.getContext(), "layout", "dialog_update"));

		final ViewGroup dialogIntroView = (ViewGroup) this.findViewById(ResourceUtil.getResourceId(this.getContext(), "id",
				"dialog_update_intros"));
		// The slogans fill the intro container, and the title text shows the ad's bar.
		ClientAdvUtil.showIntros(this.getContext(), dialogIntroView, this.update.getSlogans(), true);

		((TextView) this.findViewById(ResourceUtil.getResourceId(this.getContext(), "id", "dialog_update_title_text")))
				.setText(this.update.getBar());

		this.downloadButtonId = ResourceUtil.getResourceId(this.getContext(), "id", "dialog_update_btn_download");

		this.exitButtonId = ResourceUtil.getResourceId(this.getContext(), "id", "dialog_update_btn_update_exit");

		this.cancelButtonId = ResourceUtil.getResourceId(this.getContext(), "id", "dialog_update_btn_cancel");

		// The ids are resolved before the listeners are set, because onClick compares against
		// these fields.
		this.findViewById(this.downloadButtonId).setOnClickListener(this);
		this.findViewById(this.exitButtonId).setOnClickListener(this);
		this.findViewById(this.cancelButtonId).setOnClickListener(this);

		this.setOnCancelListener(this);

	}

}
