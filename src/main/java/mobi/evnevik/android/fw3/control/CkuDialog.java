/*
 * Dialog offering a one-click update for one promoted app. onCreate inflates the layout by
 * resource name, shows the app's slogans and bar text, picks a random banner and wires three
 * buttons. Each button tells the optional AdCloseListener which one was pressed: 1 for download,
 * -1 for cancel and 0 for more, together with the ad id. A back or outside cancel reports -2, and
 * every button click then dismisses the dialog. Download opens a promo link through a WebView and
 * progress dialog driven by handler, or jumps via AppJumper. More opens a ListDialog of moreAds
 * and reports the list view.
 */
package mobi.evnevik.android.fw3.control;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;
import java.util.Random;

import mobi.evnevik.android.fw3.AdBatch;
import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.config.AppAd;
import mobi.evnevik.android.fw3.config.BaseInfo;
import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.util.ActionParams;
import mobi.evnevik.android.fw3.device.util.AdAction;
import mobi.evnevik.android.fw3.device.util.AppJumper;
import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;
import mobi.evnevik.android.fw3.device.util.PromoLinkHelper;
import mobi.evnevik.android.fw3.device.util.ReportUtil;
import mobi.evnevik.android.fw3.device.util.ResourceUtil;

/**
 * 一键升级对话框
 * 
 */
public final class CkuDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * 推广的应用信息，用来显示icon和描述信息
     */
    private AppAd adInfo;

    /**
     * 其它推荐应用的信息
     */
    private AdBatch moreAds;

    /**
     * 用来做统计和上报需要的信息
     */
    private BaseInfo baseInfo;
    /**
     * 下载所用的按钮的id
     */
    private int downloadBtnId;
    private int cancelBtnId;
    private int moreBtnId;

    /**
     * These hold the promo-link progress dialog and WebView; both stay null until download opens a
     * promo link.
     */
    ProgressDialog progressDialog;
    WebView webView;
    /**
     * The callback is given this dialog, and the same handler is passed to PromoLinkHelper for the
     * WebView and the progress dialog.
     */
    private Handler handler = new Handler(new CkuDialogMessageCallback(this));

    private AdCloseListener listener;

    /**
     * moreAds may be null; onCreate checks it before enabling the more button.
     */
    public CkuDialog(Context context, int theme, final AppAd adInfo, final BaseInfo baseInfo, AdBatch moreAds) {
        super(context, theme);
        this.adInfo = adInfo;
        this.baseInfo = baseInfo;
        this.moreAds = moreAds;
    }

    /**
     * Optional: every callback site checks for null, so without a listener the buttons still act
     * but nothing is notified.
     */
    public final void setListener(AdCloseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onClose(-2, adInfo.getAdId(), null);
        }
    }

    @Override
    public final void onClick(View view) {
        int resId = view.getId();
        if (resId == downloadBtnId) {
            // 点击下载
            if (listener != null) {
                // Only download passes the URI; the other codes send null as the third argument.
                listener.onClose(1, adInfo.getAdId(), adInfo.getUri());
            }
            if (DebugConfig.isDebug()) {
                Toast.makeText(getContext(), adInfo.toString(), Toast.LENGTH_LONG).show();
            }
            ActionParams params = new ActionParams(AdAction.CKU, adInfo, baseInfo);
            if (PromoLinkHelper.isPromoLink(adInfo)) {
                webView = PromoLinkHelper.createWebView(getContext(), adInfo.getUri(), handler, params);
                progressDialog = PromoLinkHelper.createProgressDialog(getContext(), handler, params);
                progressDialog.show();
            } else {
                AppJumper.handleParams(getContext(), params);
            }
        } else if (resId == cancelBtnId) {
            // 取消更新
            if (listener != null) {
                listener.onClose(-1, adInfo.getAdId(), null);
            }
        } else if (resId == moreBtnId) {
            // 查看更多推荐应用
            if (listener != null) {
                listener.onClose(0, adInfo.getAdId(), null);
            }

            // 打开对话框显示其它应用
            int styleId = ResourceUtil.getResourceId(getContext(), "style", "DialogGIFT");
            // moreAds is used without a null check; the more button is only enabled when moreAds
            // is ready.
            ListDialog listDialog = new ListDialog(getContext(), styleId, moreAds.getAds(), this.baseInfo);
            // The list is a separate dialog, so the dismiss below closes only this one. It cannot
            // be closed by touching outside it.
            listDialog.setCanceledOnTouchOutside(false);
            listDialog.show();

            // 上报查看更多推荐应用
            Map<String, String> bd = ReportUtil.buildRequestMap("1", baseInfo);
            // The request has type "1" and e1 set to "1", and goes to the list channel reportList.
            bd.put("e1", "1");
            AdManager.getInstance().reportList(bd);
        }
        // Runs after every click, including an unmatched id, so any button closes this dialog; a
        // promo progress dialog shown above is separate and stays up.
        this.dismiss();
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 得到对应的id
        int resId = ResourceUtil.getResourceId(getContext(), "layout", "dialog_cku");
        setContentView(resId);
        int introId = ResourceUtil.getResourceId(getContext(), "id", "dialog_cku_intros");
        ViewGroup introLayout = (ViewGroup) findViewById(introId);
        ClientAdvUtil.showIntros(getContext(), introLayout, adInfo.getSlogans(), true);

        // 0-6 7张背景图
        Random random = new Random();
        // nextInt(7) yields 0 to 6, which is added to the id of dialog_cku_banner_01; for example,
        // rand 3 selects the id three after it. This picks among seven banners only when their
        // drawable ids are consecutive.
        int rand = random.nextInt(7);
        int resImgId = ResourceUtil.getResourceId(getContext(), "id", "dialog_cku_banner");
        int resImg = ResourceUtil.getResourceId(getContext(), "drawable", "dialog_cku_banner_01");
        ((ImageView) findViewById(resImgId)).setImageResource(rand + resImg);

        // 标题
        int textId = ResourceUtil.getResourceId(getContext(), "id", "dialog_cku_title_text");
        ((TextView) findViewById(textId)).setText(adInfo.getBar());

        // 按钮
        downloadBtnId = ResourceUtil.getResourceId(getContext(), "id", "dialog_cku_btn_download");
        cancelBtnId = ResourceUtil.getResourceId(getContext(), "id", "dialog_cku_btn_cancel");
        moreBtnId = ResourceUtil.getResourceId(getContext(), "id", "dialog_cku_btn_more");

        findViewById(downloadBtnId).setOnClickListener(this);
        findViewById(cancelBtnId).setOnClickListener(this);
        findViewById(moreBtnId).setOnClickListener(this);
        // Registering this dialog as its own cancel listener is what turns back or outside cancels
        // into the -2 callback.
        setOnCancelListener(this);

        // 设置推荐应用更多内容的显示状态
        if (moreAds != null && moreAds.isReady()) {
            Button moreBtn = (Button) findViewById(moreBtnId);
            moreBtn.setEnabled(true);
            moreBtn.setTextColor(Color.BLACK);
        }
    }
}
