/*
 * Handles the point where the promo-link WebView turns into a file download. It measures the time
 * since the WebView was created, logs the download details, and sends 131073 to the caller's
 * Handler. It then starts the download through AppJumper and reports a success-APK result. Its
 * start time, Handler and ActionParams are the same ones PromoLinkHelper.createWebView passes to
 * PromoWebViewClient, so both callbacks measure from one start time.
 */
package mobi.evnevik.android.fw3.device.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.webkit.DownloadListener;
import android.widget.Toast;

import mobi.evnevik.android.fw3.device.DebugConfig;

final class ApkDownloadListener implements DownloadListener {
    private final long startTime;
    private final Context context;
    private final Handler handler;
    private final ActionParams info;

    ApkDownloadListener(long startTime, Context context, Handler handler,
            ActionParams info) {
        super();
        this.startTime = startTime;
        this.context = context;
        this.handler = handler;
        this.info = info;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        // Elapsed milliseconds on the monotonic clock since createWebView ran; for example, a
        // start of 10000 and a current value of 12500 give 2500.
        final long period = SystemClock.elapsedRealtime() - this.startTime;
        DebugConfig.debug("onDownloadStart, period=" + period);
        DebugConfig.debug("onDownloadStart, url=" + url);
        DebugConfig.debug("onDownloadStart, userAgent=" + userAgent);
        DebugConfig.debug("onDownloadStart, contentDisposition=" + contentDisposition);
        DebugConfig.debug("onDownloadStart, mimetype=" + mimetype);
        DebugConfig.debug("onDownloadStart, contentLength=" + contentLength);
        if (DebugConfig.isEnabled()) {
            Toast.makeText(context, "final addr：\n" + url + "\n" + "time consumed：" + period + "ms", Toast.LENGTH_SHORT).show();
        }
        // The four outcomes use separate codes: 131073 here, 131072 for a store link and 131075
        // for a load error in PromoWebViewClient, and 131074 for Cancel in CancelClickListener.
        handler.sendEmptyMessage(131073);
        AppJumper.startDownload(context, info.target, info.info, info.ridInfo, true);
        PromoLinkHelper.reportResult(info, period, ParseResult.PARSE_RESULT_SUCCEED_APK, url, null, null);
    }

}
