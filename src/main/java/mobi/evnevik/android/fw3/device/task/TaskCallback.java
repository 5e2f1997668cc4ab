package mobi.evnevik.android.fw3.device.task;

/**
 * Gets the result of each request a worker has run.
 */
public interface TaskCallback {

	/**
	 * @param result the request's result, null when it did not run
	 * @param hitType the request's hit type name
	 */
	void onTaskDone(TaskResult result, String hitType);
}
