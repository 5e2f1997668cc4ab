/*
 * Runnable created by TrackerThread.track with a copied parameter map and the time of the track
 * call. On the worker thread it adds app, device and security fields through ReportUtil, stores
 * that time under e_dt, and passes the map, the time and a URL built from the completed map to the
 * owner's Sender.
 */
package mobi.evnevik.android.fw3.analytics;

import android.os.SystemClock;

import java.util.Map;

import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.util.ReportUtil;
import mobi.evnevik.android.fw3.device.util.StatUrlBuilder;

final class ReportTask implements Runnable {

    final TrackerThread owner;
    private final Map params;
    private final long startTime;

    ReportTask(TrackerThread trackerThread, final Map param,
            final long timestamp) {
        owner = trackerThread;
        params = param;
        startTime = timestamp;
    }

    @Override
    public final void run() {
        final String type = StatUrlBuilder.getHitType(params);
        DebugConfig.logDebug("task(" + type + ") start");
        final long time = SystemClock.elapsedRealtime();

        ReportUtil.putAppInfo(owner.context, params);
        ReportUtil.putDeviceInfo(owner.context, params);
        ReportUtil.putSecurityInfo(owner.context, params);

        // e_dt is the time track was called, not the time this task runs, so a report that waits
        // in the queue keeps its event time.
        params.put("e_dt", String.valueOf(startTime));

        // The URL is built only after every field has been added, so buildUrl sees the full map.
        owner.sender.send(params, startTime, StatUrlBuilder.buildUrl(owner.context, params));

        DebugConfig.logDebug("task(" + type + ") end, taken "
                + (SystemClock.elapsedRealtime() - time) + " ms");
    }
}
