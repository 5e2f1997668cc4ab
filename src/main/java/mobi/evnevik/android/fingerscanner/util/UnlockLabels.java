package mobi.evnevik.android.fingerscanner.util;

/**
 * The word for each unlock count, indexed by the "unlock_times" preference (0 to its maximum, 10).
 */
public final class UnlockLabels {

	/**
	 * Valid indexes are 0 to 10; any other count is out of bounds.
	 */
	public static final String[] labels = { "zero", "one", "two", "three", "four",
			"five", "six", "seven", "eight", "nine", "ten" };
}
