/*
 * Single-use worker thread that starts itself in the constructor and runs queued TrackerTasks one
 * at a time, passing each result to its listener on this thread. shutdown sets the stop flag and
 * interrupts; when run ends, the finally block marks it finished so TrackerManager's closeTask
 * skips it.
 */
package mobi.evnevik.android.fw3.tracker;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.task.TaskCallback;
import mobi.evnevik.android.fw3.device.task.TaskResult;
import mobi.evnevik.android.fw3.device.task.TrackedRunnable;
import mobi.evnevik.android.fw3.device.task.TrackerWorker;

public final class TrackerThread extends Thread implements TrackerWorker {

	private final LinkedBlockingQueue taskQueue = new LinkedBlockingQueue();
	final Context context;
	private TaskCallback listener;
	private volatile boolean abandoned = false;
	private volatile boolean stopped = false;
	private volatile boolean finished = false;
	TrackerStore store;

	/**
	 * start() runs here, so setListener is called on a running thread; a task finishing before
	 * setListener is not reported.
	 */
	public TrackerThread(Context context) {
		super("TCCThreadV3");
		this.context = context;
		this.store = new TrackerStore(context);
		this.start();
	}

	@Override
	public void shutdown() {
		stopped = true;
		interrupt();
	}

	@Override
	public void addTask(Map parameters) {
		// The map is copied and timestamped at enqueue, so later changes by the caller do not
		// reach the queued task.
		Map map = new HashMap(parameters);
		long time = System.currentTimeMillis();
		TrackerTask task = new TrackerTask(this, map, time);
		taskQueue.add(task);
	}

	final void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	@Override
	public boolean isStopped() {
		return stopped;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(100L);
		} catch (InterruptedException ex) {
			DebugConfig.warn("sleep interrupted in " + getName() + " initialize");
		}
		DebugConfig.info("TCC thread["+getId()+"] start");
		try {
			while(!stopped) {
				try {
					// take blocks until a task arrives; the interrupt from shutdown wakes it, and
					// the loop then rechecks stopped and exits.
					Runnable task = (Runnable) taskQueue.take();
					if (abandoned) {
						continue;
					}
					task.run();
					// A shutdown during task.run discards that task's result without calling the
					// listener.
					if (stopped) {
						DebugConfig.info("TCC thread["+getId()+"] was abandoned");
						break;
					}
					if (task instanceof TrackedRunnable && listener != null) {
						TrackedRunnable tracked = (TrackedRunnable) task;
						TaskResult result = tracked.getResult();
						String name = tracked.getTaskName();
						listener.onTaskDone(result, name);
					}
				} catch (InterruptedException ex) {
					DebugConfig.verbose(ex.toString());
				}
			}
		} catch (Throwable ex) {
			DebugConfig.info("Error on TCCThreadV3: " + DebugConfig.stackTraceOf(ex));
			DebugConfig.info("TCC is shutting down.");
		} finally {
			abandoned = true;
			stopped = true;
			finished = true;
			DebugConfig.info("TCC thread["+getId()+"] closed.");
		}
	}

}
