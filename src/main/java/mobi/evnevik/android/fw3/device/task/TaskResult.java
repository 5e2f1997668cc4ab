package mobi.evnevik.android.fw3.device.task;

/**
 * The outcome of one request: the reply body when it succeeded, else the code and message of the
 * failure. The time is how long the request took from being queued.
 */
public final class TaskResult {

	private final boolean success;
	private final String content;
	private final long time;
	/**
	 * Set to -1 by BaseStore when no response came.
	 */
	private final int code;
	private final String message;

	public TaskResult(boolean success, String content, long time, int code, String message) {
		this.success = success;
		this.content = content;
		// The duration in milliseconds, from queueing to the end of the request.
		this.time = time;
		this.code = code;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
