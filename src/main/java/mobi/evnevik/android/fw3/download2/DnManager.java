/*
 * Coordinates download batches over the single DnThread worker. setContext must be called first:
 * it keeps the application context, gets the thread and registers this manager as its listener.
 * startDownloads queues each item three times and then one end marker. onItemResult drops
 * successful files from the pending map and records error messages. When the last queued marker
 * runs, onAllFinished reports each still-pending file as error -22 and tells the listener whether
 * every file succeeded. The methods are synchronized because the callbacks arrive on the worker
 * thread.
 */
package mobi.evnevik.android.fw3.download2;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.util.ReportUtil;

public final class DnManager implements DnListener {
    private static DnManager instance = null;

    /**
     * File name to URL; entries are removed on success, so whatever remains at the end failed in
     * all three rounds.
     */
    private Map pendingUrls;
    /**
     * File name to the most recent error message; a later failure overwrites an earlier one.
     */
    private Map failures;
    private DnFinishListener listener;
    private StatsSink reporter;
    private Context context;
    /** End markers queued and not yet run; only the last one ends the batch. */
    private int queuedBatches;

    private DnManager() {
        super();
    }

    public static DnManager getInstance() {
        if (instance == null) {
            instance = new DnManager();
        }
        return instance;
    }

    /**
     * Queues three rounds so a failed file is retried; once a file succeeds, later rounds pass at
     * once through DnDownloadTask's existing-file check. For example, items A and B queue A, B, A,
     * B, A, B, then the marker.
     */
    public synchronized void startDownloads(List items) {
        if (context == null) {
            DebugConfig.error("You should call setContext(Context) after getInstance()");
            return;
        }
        // Fresh maps on each call; results still arriving from an earlier batch are written into
        // these new maps.
        pendingUrls = new HashMap();
        failures = new HashMap();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < items.size(); j++) {
                final DnItem item = (DnItem) items.get(j);
                reportStart(item.url, item.fileName);
                // The pending map keeps the first URL seen for a name, though each item is queued
                // with its own URL.
                if (!pendingUrls.containsKey(item.fileName)) {
                    pendingUrls.put(item.fileName, item.url);
                }
            }
        }
        queuedBatches++;
        // Queues the NoOpTask end marker behind this batch's downloads; DnThread runs tasks in
        // order, so the marker runs after them.
        reporter.flush();
    }

    /**
     * DnThread's report reads only dn_url and dn_filename from this map.
     */
    private synchronized void reportStart(String aUrl, String aFileName) {
        if (context == null) {
            DebugConfig.error("You should call setContext(Context) after getInstance()");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("hitType", "dn_im");
        map.put("dn_url", aUrl);
        map.put("dn_filename", aFileName);
        reporter.report(map);
    }

    public synchronized void setListener(DnFinishListener aListener) {
        listener = aListener;
    }

    @Override
    public synchronized void onItemResult(String fileName, boolean succeed,
            String errorMsg) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        if (succeed) {
            // remove returns the URL for logging; a name already removed by an earlier round logs
            // null.
            DebugConfig.debug("dn finished, " + pendingUrls.remove(fileName));
        } else {
            // A missing message is stored as an empty string, so the later error report gets text
            // rather than null.
            if (errorMsg == null) {
                errorMsg = "";
            }
            failures.put(fileName, errorMsg);
            DebugConfig.debug("dn error, url: " + pendingUrls.get(fileName));
            DebugConfig.debug("dn error, msg: " + errorMsg);
        }
    }

    @Override
    public synchronized void onAllFinished() {
        DebugConfig.info("loop 3 times finished");
        // An earlier batch's marker: the maps already belong to a newer batch.
        if (--queuedBatches > 0) {
            return;
        }
        int count = 0;
        for (Iterator iterator = pendingUrls.entrySet().iterator(); iterator
                .hasNext();) {
            final Map.Entry entry = (Map.Entry) iterator.next();
            final String fileName = (String) entry.getKey();
            final String url = (String) entry.getValue();
            ReportUtil.reportError(-22,
                    (String) failures.get(fileName), url);
            count++;
        }
        // True only when no entry is left pending.
        boolean succeed = count <= 0 ? true : false;
        if (listener != null) {
            listener.onFinished(succeed);
        }
    }

    public synchronized void setContext(Context context) {
        if (context == null) {
            DebugConfig.error("Context cannot be null");
            return;
        }
        if (this.context == null) {
            // Only the first non-null context is kept and later calls are ignored; keeping the
            // application context stops the singleton from holding an Activity.
            this.context = context.getApplicationContext();
            reporter = DnThread.getInstance(this.context);
            if (reporter instanceof DnThread) {
                ((DnThread) reporter).setListener(this);
            }
        }
    }
}
