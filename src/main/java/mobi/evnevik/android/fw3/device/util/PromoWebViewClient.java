/*
 * Watches navigation in the promo-link WebView. A link to a Google Play app page ends resolution:
 * it opens the store through AppJumper, reports a success-store result and sends 131072 to the
 * Handler. Any other link is loaded in the same WebView, so redirects are followed until a store
 * link, a download or an error ends them. A load error reports a fail result with the failing URL,
 * error code and description, and sends 131075.
 */
package mobi.evnevik.android.fw3.device.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import mobi.evnevik.android.fw3.device.DebugConfig;

final class PromoWebViewClient extends WebViewClient {
    private final long startTime;
    private final Context context;
    private final ActionParams info;
    private final Handler handler;

    PromoWebViewClient(long startTime, Context context, ActionParams info,
            Handler handler) {
        super();
        this.startTime = startTime;
        this.context = context;
        this.info = info;
        this.handler = handler;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only logs; finishing a page does not end resolution, since redirect chains may load
        // several pages.
        DebugConfig.debug("onReceivedError, url=" + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Measured from the start time taken in PromoLinkHelper.createWebView, the same one the
        // download listener uses.
        final long period = SystemClock.elapsedRealtime() - this.startTime;
        DebugConfig.debug("onReceivedError, period=" + period);
        DebugConfig.debug("onReceivedError, errorCode=" + errorCode);
        DebugConfig.debug("onReceivedError, description=" + description);
        DebugConfig.debug("onReceivedError, failingUrl=" + failingUrl);
        if (DebugConfig.isEnabled()) {
            Toast.makeText(
                    context,
                    "error occured：\n" + "errorCode: " + errorCode + "\n"
                            + "desc: " + description + "\n" + "failingUrl: "
                            + failingUrl, Toast.LENGTH_SHORT).show();
        }
        handler.sendEmptyMessage(131075);
        // The numeric WebView error code is sent as text, for example -2 becomes "-2".
        PromoLinkHelper.reportResult(info, period, ParseResult.PARSE_RESULT_FAIL, failingUrl, String.valueOf(errorCode), description);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DebugConfig.debug("shouldOverrideUrlLoading, url=" + url);
        if (url.startsWith("market://details")
                || url.startsWith("https://play.google.com/store/apps/details?id")
                || url.startsWith("http://play.google.com/store/apps/details?id")) {
            final long period = SystemClock.elapsedRealtime() - this.startTime;
            DebugConfig.debug("shouldOverrideUrlLoading, period=" + period);
            AppJumper.openInMarket(context, url);
            PromoLinkHelper.reportResult(info, period, ParseResult.PARSE_RESULT_SUCCEED_GP, url, null, null);
            if (DebugConfig.isEnabled()) {
                Toast.makeText(context, "final addr：\n" + url + "\n" + "time consumed：" + period + "ms", Toast.LENGTH_SHORT).show();
            }
            handler.sendEmptyMessage(131072);
        } else {
            view.loadUrl(url);
        }
        // True on both paths, so the WebView never navigates by itself: the else branch loads the
        // URL explicitly, and a store link leaves the current page in place.
        return true;
    }

}
