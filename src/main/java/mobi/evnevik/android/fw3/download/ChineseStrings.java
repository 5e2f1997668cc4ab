/*
 * Chinese notification texts; each is appended directly after the app label or name.
 */
package mobi.evnevik.android.fw3.download;

public final class ChineseStrings extends NotifyStrings {

	public ChineseStrings() {
		this.title = "提示";
		this.downloadingText = "正在下载，";
		this.completeText = "下载完成，";
		this.failedText = "下载失败，";
		this.retryText = "点击可重试";
		this.installText = "点击可安装";
		this.detailsText = "点击查看下载详情";
	}
}
