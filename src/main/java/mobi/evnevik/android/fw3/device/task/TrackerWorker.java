package mobi.evnevik.android.fw3.device.task;

import java.util.Map;

/**
 * A worker that runs queued requests, one per addTask.
 */
public interface TrackerWorker {

	/**
	 * Each call queues one request built from these parameters.
	 */
	void addTask(Map parameters);

	void shutdown();

	boolean isStopped();

	boolean isFinished();
}
