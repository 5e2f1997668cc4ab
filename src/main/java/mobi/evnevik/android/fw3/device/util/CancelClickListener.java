/*
 * Handles the Cancel button of the dialog from PromoLinkHelper.createProgressDialog. It sends
 * 131074 to the caller's Handler and reports a cancel result, timed from the dialog's creation,
 * with no URL or error fields.
 */
package mobi.evnevik.android.fw3.device.util;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private final long startTime;
    private final Handler handler;
    private final ActionParams info;

    CancelClickListener(long startTime, Handler handler, ActionParams info) {
        super();
        this.startTime = startTime;
        this.handler = handler;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final long period = SystemClock.elapsedRealtime() - this.startTime;
        handler.sendEmptyMessage(131074);
        PromoLinkHelper.reportResult(info, period, ParseResult.PARSE_RESULT_CANCEL, null, null, null);
    }
}
