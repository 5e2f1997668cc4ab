/*
 * Holds the texts for download notifications; create picks the Chinese set only for
 * Language.CHINESE and the English set for every other value, including null.
 */
package mobi.evnevik.android.fw3.download;

import mobi.evnevik.android.fw3.device.util.Language;

public abstract class NotifyStrings {

	public String title;
	public String downloadingText;
	public String completeText;
	public String failedText;
	public String retryText;
	public String installText;
	public String detailsText;

	public static NotifyStrings create(Language lang) {
		return lang == Language.CHINESE ? new ChineseStrings() : new EnglishStrings();
	}
}
