/*
 * Represents one queued request. run() adds app, device and security info plus the creation time
 * to the map, builds the URL, sends through the owning thread's store, and keeps the result, name
 * and id. TrackerThread reads these after run() to notify its listener.
 */
package mobi.evnevik.android.fw3.tracker;

import android.os.SystemClock;

import java.util.Map;

import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.task.TaskResult;
import mobi.evnevik.android.fw3.device.task.TrackedRunnable;
import mobi.evnevik.android.fw3.device.util.LongParser;
import mobi.evnevik.android.fw3.device.util.ReportUtil;
import mobi.evnevik.android.fw3.device.util.StatUrlBuilder;

final class TrackerTask implements TrackedRunnable {

	final TrackerThread owner;
	private final Map params;
	private TaskResult result;
	private final long createdAt;
	private String taskName;
	private long taskId;

	TrackerTask(TrackerThread thread, Map parameters, long date) {
		owner = thread;
		params = parameters;
		createdAt = date;
	}

	@Override
	public TaskResult getResult() {
		return result;
	}

	@Override
	public String getTaskName() {
		return taskName;
	}

	@Override
	public long getTaskId() {
		return taskId;
	}

	@Override
	public void run() {
		// The name is the hit type, which TrackerManager compares against its known hit types.
		taskName = StatUrlBuilder.getHitType(params);
		Object taskIdstr = params.get("task_id");
		// The id comes from an optional "task_id" entry and is parsed by LongParser.
		taskId = LongParser.parse(taskIdstr);
		String s = "task(" + taskName + ")";
		DebugConfig.verbose(s + " start");
		long timeStart = SystemClock.elapsedRealtime();
		ReportUtil.putAppInfo(owner.context, params);
        ReportUtil.putDeviceInfo(owner.context, params);
        ReportUtil.putSecurityInfo(owner.context, params);
        // "e_dt" is the enqueue time in epoch milliseconds, so a wait in the queue does not change
        // it.
        String date = String.valueOf(createdAt);
        params.put("e_dt", date);
        String url = StatUrlBuilder.buildUrl(owner.context, params);
        // params is the copy made in addTask, so the caller's map is not altered. The result stays
        // null until this returns.
        result = owner.store.send(params, createdAt, url);
        long timeEnd = SystemClock.elapsedRealtime();
		long timeUsage = timeEnd - timeStart;
		DebugConfig.verbose(s + " end, take " + timeUsage + " ms");
	}

}
