/*
 * Lifecycle of a DownloadTask; the task and its message handler move it between these values as
 * events arrive.
 */
package mobi.evnevik.android.fw3.download;

public enum DownloadState {
	/** 任务开始尚未启动下载 */
	DOWNLOAD_TASK_STATE_NOT_START,
	/** 任务处于正在下载过程中 */
	DOWNLOAD_TASK_STATE_PROCEEDING,
	/** 本任务已经完成下载 */
	DOWNLOAD_TASK_STATE_FINISHED,
	/** 本任务处理失败 */
	DOWNLOAD_TASK_STATE_FAILED,
	/** 本任务已经被取消，不会在产生相关通知 */
	DOWNLOAD_TASK_STATE_CANCELED
}
