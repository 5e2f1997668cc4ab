/*
 * A single background thread takes tasks off a blocking queue and runs them one at a time, in
 * queue order, serving as the StatsSink for DnManager. report turns a hit map into a
 * DnDownloadTask, and flush queues a NoOpTask end marker. After each task the listener gets
 * onItemResult for a download, with any error formatted as a stack trace, or onAllFinished for a
 * marker. The constructor starts the thread, which runs until a task or callback throws something
 * other than InterruptedException.
 */
package mobi.evnevik.android.fw3.download2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import mobi.evnevik.android.fw3.device.DebugConfig;

/**
 * Worker thread that runs the queued download tasks one after another.
 */
public final class DnThread extends Thread implements StatsSink {
    private static DnThread instance = null;

    /**
     * The first context passed is kept for the thread's lifetime; DnManager passes the application
     * context.
     */
    static DnThread getInstance(Context context) {
        if (instance == null) {
            instance = new DnThread(context);
        }
        return instance;
    }

    private final Context context;
    private DnListener listener;
    private final LinkedBlockingQueue taskQueue = new LinkedBlockingQueue();
    /**
     * Set together with stopped, and only in the catch below, which also ends the loop.
     */
    private volatile boolean cancelled = false;
    private volatile boolean stopped = false;
    private mobi.evnevik.android.fw3.crash.ExceptionFormatter errorFormatter;

    private DnThread(Context context) {
        super("TCDNThreadV3");
        this.context = context;
        final ArrayList interceptors = new ArrayList();
        this.errorFormatter = new mobi.evnevik.android.fw3.crash.StackTraceFormatter(
                this.context, interceptors);
        // The thread starts as soon as it is built; the listener is set later, and results of
        // tasks that finish before setListener are not delivered.
        start();
    }

    private void enqueue(Runnable r) {
        taskQueue.add(r);
    }

    @Override
    public void flush() {
        enqueue(new NoOpTask(this));
    }

    @Override
    public void report(Map params) {
        // Only dn_url and dn_filename are read; hitType and any other keys are ignored.
        final Map map = new HashMap(params);
        final String url = (String) map.get("dn_url");
        final String fileName = (String) map.get("dn_filename");
        enqueue(new DnDownloadTask(this.context, url, fileName));
    }

    void setListener(DnListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            DebugConfig.warn("sleep interrupted in TCNThread initialize");
        }
        while (!stopped) {
            try {
                // Blocks until a task is queued.
                final Runnable task = (Runnable)taskQueue.take();
                if (cancelled) {
                    continue;
                }
                task.run();
                // A download's result is read after run returns, and its error is turned into text
                // by the stack-trace formatter.
                if (task instanceof DnDownloadTask) {
                    // report each finished download to the listener
                    final DnDownloadTask downloadTask = (DnDownloadTask) task;
                    if (listener != null) {
                        final String fileName = downloadTask.getFileName();
                        final boolean result = downloadTask.isSuccess();
                        String errorMsg = null;
                        if (downloadTask.getError() != null) {
                            errorMsg = errorFormatter.format(Thread.currentThread()
                                    .getName(), downloadTask.getError());
                        }
                        listener.onItemResult(fileName, result, errorMsg);
                    }
                } else if (task instanceof DnTask) {
                    // the marker task queued after a batch means all downloads ran
                    if (listener != null) {
                        listener.onAllFinished();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is logged and the loop goes back to waiting on the queue.
                DebugConfig.info(e.toString());
            } catch (Throwable e) {
                DebugConfig.error("Error on TCDNThreadV3: " +
                        DebugConfig.stackTraceString(e));
                DebugConfig.error("TCDN is shutting down.");
                // After any other throwable the loop ends: tasks still queued never run, and no
                // more callbacks reach DnManager, including onAllFinished.
                stopped = true;
                cancelled = true;
            }
        }
    }
}
