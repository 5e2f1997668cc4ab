/*
 * Resolves promo ad links, meaning those with open mode 4, 5, 6 or 7, by loading them in a WebView
 * and reporting how resolution ended. createWebView and createProgressDialog each take their own
 * start time. Each wires listeners (ApkDownloadListener, PromoWebViewClient, CancelClickListener)
 * that post a code to the caller's Handler and call reportResult. reportResult builds a request
 * map with ad id, duration, result code, URL and error fields. It then sends the map to the
 * AdManager report method chosen by the action's target.
 */
package mobi.evnevik.android.fw3.device.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Map;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.config.AdInfo;
import mobi.evnevik.android.fw3.device.DebugConfig;

/**
 * <p>
 * Class PromoLinkHelper<br>
 * <p>
 * Summary: Helper to process ADs when openmode is 4, 5, 6, 7
 */
public final class PromoLinkHelper {

    /**
     * Loads the promo link in a WebView that catches market links and APK
     * downloads and reports the result.
     */
    public static WebView createWebView(final Context context,
            final String aUrl,
            final Handler aHandler, final ActionParams aInfo) {
        // Taken before loading starts, so every listener's period covers the whole resolution,
        // including the redirects followed by PromoWebViewClient.
        final long mStartTime = SystemClock.elapsedRealtime();
        WebView wv_landingpage = new WebView(context);
        if (DebugConfig.isEnabled()) {
            Toast.makeText(context, "source addr：\n" + aUrl, Toast.LENGTH_SHORT).show();
            DebugConfig.debug("WebView UA=" + wv_landingpage.getSettings().getUserAgentString());
        }
        wv_landingpage.loadUrl(aUrl);
        // Download responses end resolution as an APK result; page navigation and load errors are
        // handled by the WebViewClient set next.
        wv_landingpage.setDownloadListener(new ApkDownloadListener(mStartTime, context,
                aHandler, aInfo));
        wv_landingpage.setWebViewClient(new PromoWebViewClient(mStartTime,
                context, aInfo, aHandler));
        return wv_landingpage;
    }

    /**
     * aUrl, aErrCode and aErrMsg may be null, as the success and cancel paths pass, and are put
     * into the map as they are; aInfo.info must be non-null because getAdId is called on it.
     */
    public static void reportResult(ActionParams aInfo, long aDuration,
            ParseResult aResult, final String aUrl, final String aErrCode,
            final String aErrMsg) {
        Map<String, String> requestMap = ReportUtil.buildRequestMap("0",
                aInfo.ridInfo);
        requestMap.put("adid", aInfo.info.getAdId());
        requestMap.put("t", String.valueOf(aDuration));
        requestMap.put("result", String.valueOf(aResult.getCode()));
        requestMap.put("adurl", aUrl);
        requestMap.put("errcode", aErrCode);
        requestMap.put("errmsg", aErrMsg);
        // Each target sets its own reqtype and calls its own AdManager method; WECHAT, UPDATE and
        // CKU all go to reportCku with reqtype 6.
        switch (aInfo.target) {
        case OWN:
            requestMap.put("reqtype", "7");
            AdManager.getInstance().reportOwn(requestMap);
            break;
        case EXIT:
            requestMap.put("reqtype", "6");
            AdManager.getInstance().reportExit(requestMap);
            break;
        case GIFT:
            requestMap.put("reqtype", "7");
            AdManager.getInstance().reportGift(requestMap);
            break;
        case WECHAT:
            requestMap.put("reqtype", "6");
            AdManager.getInstance().reportCku(requestMap);
            break;
        case LIST:
            requestMap.put("reqtype", "7");
            AdManager.getInstance().reportList(requestMap);
            break;
        case NOTIFYCKU:
            requestMap.put("reqtype", "8");
            AdManager.getInstance().reportNotifyCku(requestMap);
            break;
        case NOTIFYCKUICON:
            requestMap.put("reqtype", "5");
            AdManager.getInstance().reportNotifyCkuIcon(requestMap);
            break;
        case UPDATE:
        case CKU:
            requestMap.put("reqtype", "6");
            AdManager.getInstance().reportCku(requestMap);
            break;
        // Any other target builds the map but sends nothing.
        default:
            break;
        }
    }

    /**
     * True only for a non-null AdInfo whose open mode is exactly the string "4", "5", "6" or "7";
     * for example "4" gives true, while " 4", "8" or a null mode give false.
     */
    public static boolean isPromoLink(AdInfo aInfo) {
        if (aInfo != null) {
            final String openMode = aInfo.getOpenMode();
            if ("4".equals(openMode) || "5".equals(openMode)
                    || "6".equals(openMode) || "7".equals(openMode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The start time is taken here, separately from createWebView, so a cancel period is measured
     * from the dialog's creation.
     */
    public static ProgressDialog createProgressDialog(final Context context,
            final Handler aHandler, final ActionParams aInfo) {
        final long mStartTime = SystemClock.elapsedRealtime();
        // The three strings are looked up by resource name at run time, so these names must exist
        // in the app's string resources.
        final int dialog_title = ResourceUtil.getResourceId(context, "string",
                "dlg_parse_promo_link_title");
        final int dialog_msg = ResourceUtil.getResourceId(context, "string",
                "dlg_parse_promo_link_msg");
        final int dialog_cancel = ResourceUtil.getResourceId(context, "string",
                "dlg_parse_promo_link_cancel");
        ProgressDialog loadingDialog;
        // The Holo light theme constructor is used only from API 11, where it exists; older
        // devices get the default dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadingDialog = new ProgressDialog(context,
                    ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            loadingDialog = new ProgressDialog(context);
        }
        // Back cannot dismiss the dialog, so the Cancel button is the only user exit, and it is
        // the path that reports the cancel result.
        loadingDialog.setCancelable(false);
        loadingDialog.setTitle(dialog_title);
        loadingDialog.setMessage(context.getString(dialog_msg));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context
                .getString(dialog_cancel), new CancelClickListener(mStartTime,
                aHandler, aInfo));
        return loadingDialog;
    }
}
