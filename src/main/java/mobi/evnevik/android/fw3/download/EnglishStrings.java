package mobi.evnevik.android.fw3.download;

public final class EnglishStrings extends NotifyStrings {

	/**
	 * English notification texts; the title and status texts begin with a space because they are
	 * joined directly after the label or app name, e.g. "Foo downloading, 42%".
	 */
	public EnglishStrings() {
		this.title = " Tip";
		this.downloadingText = " downloading, ";
		this.completeText = " complete. ";
		this.failedText = " failed. ";
		this.retryText = "Tap to retry.";
		this.installText = "Tap to install.";
		this.detailsText = "Tap to view details.";
	}
}
