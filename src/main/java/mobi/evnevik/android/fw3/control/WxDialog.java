/*
 * Shows an ad's slogans and title bar in a dialog with follow and cancel buttons. A button press
 * or a cancel reports a code to the optional AdCloseListener, and follow also opens the ad through
 * AppJumper.handleAction. The dialog closes after either button.
 */
package mobi.evnevik.android.fw3.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import mobi.evnevik.android.fw3.config.BaseAd;
import mobi.evnevik.android.fw3.config.BaseInfo;
import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.util.AdAction;
import mobi.evnevik.android.fw3.device.util.AppJumper;
import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;
import mobi.evnevik.android.fw3.device.util.ResourceUtil;

/**
 * 显示微信广告对话框
 * 
 */
public final class WxDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

	private AdCloseListener listener;
	private BaseAd wx;
	private BaseInfo baseInfo;
	private int followButtonId;
	private int cancelButtonId;
	public WxDialog(Context context, int theme, BaseAd wx, BaseInfo baseInfo) {
		super(context, theme);
		this.wx = wx;
		this.baseInfo = baseInfo;
	}

	public void setListener(AdCloseListener listener) {
		this.listener = listener;
	}

	/**
	 * 取消 -2 wxid
	 * 
	 * @param dialog
	 */
	public void onCancel(DialogInterface dialog) {
		if (this.listener != null) {
			// -2 comes only from cancelling, since the dismiss after a button press does not call
			// this method.
			this.listener.onClose(-2, this.wx.getAdId(), null);
		}
	}

	/**
	 * 关注 1 wxid url，取消 -1 wxid
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		final int id = v.getId();
		if (id == this.followButtonId) {

			if (this.listener != null) {

				// Follow sends code 1 with the ad url before opening the ad; unlike UpdateDialog,
				// this dialog has no promo-link path.
				this.listener.onClose(1, this.wx.getAdId(), this.wx.getUri());
			}
			if (DebugConfig.isDebug()) {
				Toast.makeText(this.getContext(), this.wx.toString(), Toast.LENGTH_LONG).show();
			}
			AppJumper.handleAction(this.getContext(), AdAction.WECHAT, this.wx, this.baseInfo);

		} else if (id == this.cancelButtonId) {

			if (this.listener != null) {
				this.listener.onClose(-1, this.wx.getAdId(), null);
			}

		}

		// Both buttons end here, so the dialog closes after follow as well as after cancel.
		this.dismiss();
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(ResourceUtil.getResourceId(this.getContext(), "layout", "dialog_wx"));

		final ViewGroup dialogIntroView = (ViewGroup) this.findViewById(ResourceUtil.getResourceId(this.getContext(), "id",
				"dialog_wx_intros"));

		// The intro container and title view must exist in the dialog_wx layout, because the cast
		// and setText run directly on the views that are looked up.
		ClientAdvUtil.showIntros(this.getContext(), dialogIntroView, this.wx.getSlogans(), true);

		((TextView) this.findViewById(ResourceUtil.getResourceId(this.getContext(), "id", "dialog_wx_title_text"))).setText(this.wx.getBar());

		this.followButtonId = ResourceUtil.getResourceId(this.getContext(), "id", "dialog_wx_btn_follow");

		this.cancelButtonId = ResourceUtil.getResourceId(this.getContext(), "id", "dialog_wx_btn_cancel");

		this.findViewById(this.followButtonId).setOnClickListener(this);
		this.findViewById(this.cancelButtonId).setOnClickListener(this);

		this.setOnCancelListener(this);

	}

}
