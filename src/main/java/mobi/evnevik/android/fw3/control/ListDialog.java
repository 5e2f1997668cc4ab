/*
 * Shows ads as a scrolling list in a dialog. onCreate turns each ad into a row map in items;
 * ListMoreAdapter renders those rows, and each row's download icon calls onClick with its row
 * position as view id. A download tap opens the ad and reports the click. For promo links it loads
 * a WebView with a progress dialog that ListDialogMessageCallback later releases. The close
 * button, or cancelling the dialog, sends a close report built from all ads.
 */
package mobi.evnevik.android.fw3.control;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.config.BaseInfo;
import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.util.ActionParams;
import mobi.evnevik.android.fw3.device.util.AdAction;
import mobi.evnevik.android.fw3.device.util.AppJumper;
import mobi.evnevik.android.fw3.device.util.PromoLinkHelper;
import mobi.evnevik.android.fw3.device.util.ReportUtil;
import mobi.evnevik.android.fw3.device.util.ResourceUtil;

public final class ListDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private List   ads;
    private BaseInfo baseInfo;

    public ListDialog(Context context, int themeResId, List ads, BaseInfo baseInfo) {
        super(context, themeResId);
        this.ads = ads;
        this.baseInfo = baseInfo;

    }

    /**
     * Filled in onCreate; ListMoreAdapter reads it for the row count and for each row's data.
     */
    ArrayList     items;

    /**
     * Resolved in onCreate; onClick treats any view id other than this one as a row position.
     */
    private int   closeButtonId;

    ProgressDialog progressDialog;
    WebView       webView;
    private Handler     handler = new Handler(new ListDialogMessageCallback(this));

    private void reportClose() {
        // The close report covers every ad passed to the constructor, with 2 as the last argument
        // to buildAdidMap (OwnDialog passes 3).
        final Map map = ReportUtil.buildAdidMap(this.ads, this.baseInfo, 2);
        AdManager.getInstance().reportList(map);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.reportClose();
    }

    public void onClick(View v) {
        // dismiss does not fire the cancel listener, so closing through this button reports only
        // once rather than also through onCancel.
        if (v.getId() == this.closeButtonId) {
            this.dismiss();
            this.reportClose();
        } else {

            // the download icons carry their list position as view id
            final AdItem ad = (AdItem) this.ads.get(v.getId());
            if (DebugConfig.isDebug()) {
                Toast.makeText(this.getContext(), ad.toString(), Toast.LENGTH_SHORT).show();
            }
            final ActionParams params = new ActionParams(AdAction.LIST, ad, this.baseInfo);
            // Promo-link ads load in a WebView whose messages go to handler; the fields keep the
            // WebView and progress dialog so ListDialogMessageCallback can release them.
            if (PromoLinkHelper.isPromoLink(ad)) {
                this.webView = PromoLinkHelper.createWebView(this.getContext(), ad.getUri(), this.handler, params);
                this.progressDialog = PromoLinkHelper.createProgressDialog(this.getContext(), this.handler, params);
                this.progressDialog.show();
            } else {
                AppJumper.handleParams(this.getContext(), params);
            }
            final String adid = ad.getAdId();
            final String adurl = ad.getUri();
            // The click report is sent on both paths, right after the open starts. The ad's id and
            // uri are added to the map built from "3".
            final Map map = ReportUtil.buildRequestMap("3", this.baseInfo);
            map.put("adid", adid);
            map.put("adurl", adurl);

            AdManager.getInstance().reportList(map);

        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getResourceId(this.getContext(), "layout", "dialog_list"));

        final ArrayList list = new ArrayList();

        // Rows follow the order of ads, so row i holds ads.get(i); onClick relies on this when it
        // uses the row position as an index. Each map takes only the id, name, size, intro and
        // rating.
        for (int i = 0; i < this.ads.size(); i++) {
            final HashMap itemData = new HashMap();
            final AdItem ad = (AdItem) this.ads.get(i);
            itemData.put("itemIcon", ad.getAdId());
            itemData.put("itemTitle", ad.getAppName());
            itemData.put("itemSize", ad.getSize());
            itemData.put("itemIntro", ad.getIntro());
            itemData.put("itemRating", ad.getRating());
            list.add(itemData);
        }
        this.items = list;

        final ListView dialogMoreView = (ListView)this.findViewById(ResourceUtil.getResourceId(this.getContext(), "id", "dialog_list_more"));
        // items is set above before the adapter is created, because getCount and getView read it.
        dialogMoreView.setAdapter(new ListMoreAdapter(this,this.getContext()));

        this.closeButtonId = ResourceUtil.getResourceId(this.getContext(), "id", "dialog_list_title_btn_close");

        this.findViewById(this.closeButtonId).setOnClickListener(this);

        this.setOnCancelListener(this);

    }

}
