/*
 * Holds one app session record: a package name with fixed first-seen and last-seen times, plus an
 * icon URL and title that callers fill in later through setters.
 */
package mobi.evnevik.android.fw3.common;

public final class StatSession {

	private String packageName;
	private String iconUrl;
	private String title;

	private final long firstSeen;
	private final long lastSeen;

	/**
	 * The icon URL and title stay null until their setters are called.
	 */
	public StatSession(String packageName, long firstSeen, long lastSeen) {
		super();
		this.packageName = packageName;
		this.firstSeen = firstSeen;
		this.lastSeen = lastSeen;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getFirstSeen() {
		return firstSeen;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getTitle() {
		return title;
	}
}
