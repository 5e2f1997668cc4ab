/*
 * Exit confirmation dialog. When the ad batch is ready it shows the batch's apps in a grid and
 * reports the display; otherwise it uses a simple layout with no ads. onCreate picks one of four
 * layouts, creates adIds before populateGrid fills it, and wires ok, cancel and an optional hide
 * button. Ok and hide forward BUTTON_POSITIVE or BUTTON_NEUTRAL to the caller's OnClickListener.
 * Any button or a cancel first sends the shown ad ids, provided ads were displayed. A grid tap
 * opens the app through a promo-link WebView or AppJumper and reports the tap.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.AdBatch;
import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.config.BaseInfo;
import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.util.ActionParams;
import mobi.evnevik.android.fw3.device.util.AdAction;
import mobi.evnevik.android.fw3.device.util.AppJumper;
import mobi.evnevik.android.fw3.device.util.ImageListAdapter;
import mobi.evnevik.android.fw3.device.util.PromoLinkHelper;
import mobi.evnevik.android.fw3.device.util.ReportUtil;
import mobi.evnevik.android.fw3.device.util.ResourceUtil;

/**
 * 退出对话框
 * 
 */
public final class ExitDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 用户的单击回调，通过按钮值来区分
     */
    private OnClickListener clickListener;

    /**
     * Set to true by the only constructor, so onCreate takes the with-hide layout variants.
     */
    private boolean useHideLayout = false;

    private AdBatch adsInfo;

    /**
     * 识别请求的基本参数
     */
    private BaseInfo baseInfo;

    private int okBtnId;

    private int hideBtnId;

    /**
     * Set in onCreate. It gates the ad-id report, so the simple layout never sends one.
     */
    private boolean adShown;

    // 广告id的集合，一次性将所有广告加入到列表
    private List adIds;

    /**
     * Assigned only when a grid tap opens a promo link.
     */
    ProgressDialog progressDialog;
    WebView webView;
    private Handler handler = new Handler(new ExitDialogMessageCallback(this));

    public ExitDialog(Context context, final AdBatch ads, final BaseInfo baseInfo) {
        // The theme is passed as a raw resource id, unlike the other resources, which are resolved
        // by name.
        super(context, 2131296258);
        useHideLayout = true;
        this.adsInfo = ads;
        this.baseInfo = baseInfo;
    }

    private void populateGrid() {
        int resImgItemId = ResourceUtil.getResourceId(getContext(), "id", "dialog_ex_grid_item_image");
        int resTextItemId = ResourceUtil.getResourceId(getContext(), "id", "dialog_ex_grid_item_text");
        int resGridId = ResourceUtil.getResourceId(getContext(), "id", "dialog_ex_grid");
        int resItemGridId = ResourceUtil.getResourceId(getContext(), "layout", "dialog_ex_grid_item");
        // 初始化网格数据
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        // Grid rows follow getAds order, and onItemClick relies on that order to map a position
        // back to the same AdItem.
        List ads = adsInfo.getAds();
        for (int i = 0, z = ads.size(); i < z; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("imageItem", ((AdItem) ads.get(i)).getAdId());
            item.put("textItem", ((AdItem) ads.get(i)).getAppName());
            data.add(item);
            // Ids are collected here for reportAdIds. This needs adIds to exist already, which is
            // why onCreate creates it before calling populateGrid.
            adIds.add(((AdItem) ads.get(i)).getAdId());
        }
        ImageListAdapter gridAdapter = new ImageListAdapter(getContext(), data, resItemGridId, new String[] { "imageItem", "textItem" },
                new int[] { resImgItemId, resTextItemId });
        GridView gridView = (GridView) findViewById(resGridId);
        gridView.setAdapter(gridAdapter);
        // The dialog itself handles item taps.
        gridView.setOnItemClickListener(this);
    }

    /**
     * All shown ad ids go in one exit report built with the argument 2. It is called from onClick
     * and onCancel, and a button dismisses rather than cancels, so each close sends it once.
     */
    private void reportAdIds() {
        Map<String, String> up = ReportUtil.buildAdidMap(adIds, baseInfo, 2);
        AdManager.getInstance().reportExit(up);
    }

    public final void setClickListener(final OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // This is the back or outside-cancel path; buttons call dismiss instead, so this never
        // doubles the report from onClick.
        if (adShown) {
            reportAdIds();
        }
    }

    @Override
    public final void onClick(final View btn) {

        // 对话框消失
        dismiss();

        // 用户点取的时候报告所有的广告ID
        if (adShown) {
            // Sent for every button, including cancel, which has no listener callback.
            reportAdIds();
        }

        int resId = btn.getId();

        // The cancel button matches neither id, so it only closes and reports. Without a listener,
        // ok and hide behave the same way.
        if (resId == okBtnId) {
            // 确定
            if (clickListener != null) {
                clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (resId == hideBtnId) {
            // 隐藏
            if (clickListener != null) {
                clickListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
            }
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化广告id列表
        adIds = new ArrayList();

        // There are four layouts: with or without ads, each with a hide variant. Only the
        // with-hide ones are chosen while useHideLayout is true.
        int resNormalId = ResourceUtil.getResourceId(getContext(), "layout", "dialog_ex");
        int resNormalSimpleId = ResourceUtil.getResourceId(getContext(), "layout", "dialog_ex_simple");
        int resHideId = ResourceUtil.getResourceId(getContext(), "layout", "dialog_ex_with_hide");
        int resHideSimpleId = ResourceUtil.getResourceId(getContext(), "layout", "dialog_ex_simple_with_hide");

        okBtnId = ResourceUtil.getResourceId(getContext(), "id", "dialog_ex_btn_ok");
        hideBtnId = ResourceUtil.getResourceId(getContext(), "id", "dialog_ex_btn_hide");
        int cancelBtnId = ResourceUtil.getResourceId(getContext(), "id", "dialog_ex_btn_cancel");

        // A null or not-ready batch falls back to the simple layout with no grid, so populateGrid
        // and the display report run only in this branch.
        if (adsInfo != null && adsInfo.isReady()) {
            int resLayoutId = useHideLayout ? resHideId : resNormalId;

            this.setContentView(resLayoutId);

            populateGrid();

            // 报告对话框显示
            Map<String, String> requestMap = ReportUtil.buildRequestMap("1", baseInfo);
            AdManager.getInstance().reportExit(requestMap);
            // Setting adShown here makes the later close paths also send the ad ids.
            adShown = true;
        } else {
            this.setContentView(useHideLayout ? resHideSimpleId : resNormalSimpleId);
            adShown = false;
        }
        this.findViewById(okBtnId).setOnClickListener(this);
        this.findViewById(cancelBtnId).setOnClickListener(this);
        this.setOnCancelListener(this);
        // The hide button may be absent from the chosen layout, so findViewById can return null
        // here; ok and cancel are wired without such a check.
        View hideBtn = this.findViewById(hideBtnId);
        if (hideBtn != null) {
            hideBtn.setOnClickListener(this);
        }

    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        // position indexes the same getAds list that built the grid rows.
        AdItem app = (AdItem) adsInfo.getAds().get(position);
        if (DebugConfig.isDebug()) {
            Toast.makeText(getContext(), app.toString(), Toast.LENGTH_SHORT).show();
        }
        // Same jump flow as the update dialogs, using the EXIT action and the tapped app.
        ActionParams params = new ActionParams(AdAction.EXIT, app, baseInfo);

        if (PromoLinkHelper.isPromoLink(app)) {
            webView = PromoLinkHelper.createWebView(getContext(), app.getUri(), handler, params);
            progressDialog = PromoLinkHelper.createProgressDialog(getContext(), handler, params);
            progressDialog.show();
        } else {
            AppJumper.handleParams(getContext(), params);
        }

        // 广告ID上报
        String adId = app.getAdId();
        String adUrl = app.getUri();
        // The tap report has type "3" plus the tapped app's id and URI. The dialog stays open
        // after a tap.
        Map<String, String> requestMap = ReportUtil.buildRequestMap("3", baseInfo);
        requestMap.put("adid", adId);
        requestMap.put("adurl", adUrl);
        AdManager.getInstance().reportExit(requestMap);
    }
}
