package mobi.evnevik.android.fw3.device.task;

/**
 * A queued request that keeps its result once run.
 */
public interface TrackedRunnable extends Runnable {

	/**
	 * The result kept from running; TaskCallback gets null when the request did not run.
	 */
	TaskResult getResult();

	String getTaskName();

	long getTaskId();
}
