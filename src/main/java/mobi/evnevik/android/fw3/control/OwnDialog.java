/*
 * Shows a grid of ads in a dialog with a help panel, a title and a close button. onCreate builds
 * one map per ad, attaches the grid adapter and item-click listener, and wires the buttons to
 * onClick. Tapping help or the title swaps the help panel with the icon panel. Close or cancel
 * sends a close report through AdManager. webView and progressDialog are package-private, and
 * OwnDialogMessageCallback releases them through those fields.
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
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.config.BaseInfo;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.util.ReportUtil;
import mobi.evnevik.android.fw3.device.util.ResourceUtil;

public final class OwnDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

	/**
	 * Stays null until onCreate runs, so a close report needs onCreate to have run first.
	 */
	List shownAdIds;

	ArrayList items;
	List ads;
	BaseInfo baseInfo;
	/**
	 * Messages from a promo-link load go to OwnDialogMessageCallback, which releases webView and
	 * progressDialog.
	 */
	Handler handler = new Handler(new OwnDialogMessageCallback(this));

	private int helpButtonId;

	private int titleTextId;

	private int closeButtonId;

	ProgressDialog progressDialog;

	WebView webView;

	public OwnDialog(Context context, List ads, BaseInfo baseInfo) {
		// dialog theme style resource
		super(context, 2131296258);
		this.ads = ads;
		this.baseInfo = baseInfo;
	}

	/**
	 * Builds one map per ad, in the order of ads, so item i matches ads.get(i). Each map keeps
	 * only the ad id under itemIcon and the app name under itemTitle; an empty ads list gives an
	 * empty list.
	 */
	private ArrayList buildItems() {
		final ArrayList list = new ArrayList();

		for (int i = 0; i < this.ads.size(); i++) {
			final HashMap itemData = new HashMap();

			final AdItem ad = (AdItem) this.ads.get(i);
			itemData.put("itemIcon", ad.getAdId());
			itemData.put("itemTitle", ad.getAppName());
			list.add(itemData);
		}
		return list;
	}

	/**
	 * installed is sent as the text "1" or "0". For example, an installed app gives installed=1
	 * next to its adid and adurl in the map built from "4".
	 */
	void reportItemClick(String adid, boolean installed, String adurl) {
		final Map map = ReportUtil.buildRequestMap("4", this.baseInfo);
		map.put("adid", adid);
		map.put("installed", installed ? "1" : "0");
		map.put("adurl", adurl);
		AdManager.getInstance().reportOwn(map);
	}

	/**
	 * Reports shownAdIds, which onCreate sets to a new empty list, not ads.
	 */
	private void reportClose() {
		final Map map = ReportUtil.buildAdidMap(this.shownAdIds, this.baseInfo, 3);
		AdManager.getInstance().reportOwn(map);
	}

	/**
	 * 自己的图标广告对话框关闭时，报点
	 * 
	 * @param dialog
	 */
	public void onCancel(DialogInterface dialog) {
		this.reportClose();
	}

	/**
	 * 自己的图标广告对话框中按键点击事件：帮助键、title文字块、关闭键
	 * 
	 * @param v
	 */
	public void onClick(View v) {

		final int id = v.getId();

		// The help button and the title text share one toggle, so tapping either flips the same
		// two panels.
		if (id == this.helpButtonId || id == this.titleTextId) {

			// 图标和帮助文字块进行状态切换
			// switch the help message and icons

			final View dialogMore = this.findViewById(ResourceUtil.getResourceId(this.getContext(), "id", "dialog_own_more_container"));

			if (dialogMore != null && dialogMore instanceof ViewGroup) {

				final ViewGroup container = (ViewGroup) dialogMore;

				// The container's first child is taken as the help panel and its second as the
				// icon panel.
				final View helpView = container.getChildAt(0);

				final View contentView = container.getChildAt(1);

				// If help is showing, it is hidden and the icons are shown; otherwise the reverse.
				// INVISIBLE keeps the hidden panel's layout space.
				if (helpView.getVisibility() == View.VISIBLE) {

					helpView.setVisibility(View.INVISIBLE);

					contentView.setVisibility(View.VISIBLE);

				} else {

					contentView.setVisibility(View.INVISIBLE);

					helpView.setVisibility(View.VISIBLE);
				}
			}
		} else if (id == this.closeButtonId) {

			// 关闭对话框，报点
			// dismiss the dialog and report close own ad adid

			this.dismiss();
			// dismiss does not fire the cancel listener, so this path reports the close only once.
			this.reportClose();

		}

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 设置对话框布局的内容
		// set the content view of the dialog

		this.setContentView(ResourceUtil.getResourceId(this.getContext(), "layout", "dialog_own"));

		// Both lists are set before the grid adapter and click listener are created.
		this.shownAdIds = new ArrayList();

		// 各个小图标
		// the little icons

		this.items = this.buildItems();

		final int moreGridId = ResourceUtil.getResourceId(this.getContext(), "id", "dialog_own_more");

		final int downloadbgResource = ResourceUtil.getResourceId(this.getContext(), "drawable", "dialog_own_more_item_download");

		final GridView dialogMoreView = (GridView) this.findViewById(moreGridId);

		dialogMoreView.setAdapter(new AppListAdapter(this, this.getContext()));

		dialogMoreView.setOnItemClickListener(new AppItemClickListener(this, downloadbgResource));

		// 帮助键id
		// the help button id

		this.helpButtonId = ResourceUtil.getResourceId(this.getContext(), "id", "dialog_own_title_btn_help");

		// title文字块的id
		// the title message blocks id

		this.titleTextId = ResourceUtil.getResourceId(this.getContext(), "id", "dialog_own_title_text");

		// 关闭键的id
		// the close button id

		this.closeButtonId = ResourceUtil.getResourceId(this.getContext(), "id", "dialog_own_title_btn_close");

		// 为帮助键和关闭键与title文字块设置监听
		// set the event listener

		this.findViewById(this.helpButtonId).setOnClickListener(this);
		this.findViewById(this.titleTextId).setOnClickListener(this);
		this.findViewById(this.closeButtonId).setOnClickListener(this);

		// Cancelling the dialog, for example with the back key, sends the same close report as the
		// close button.
		this.setOnCancelListener(this);

	}

}
