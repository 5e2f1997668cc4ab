/*
 * Turns a thread name and a throwable into the text that CrashHandler reports.
 */
package mobi.evnevik.android.fw3.crash;

public interface ExceptionFormatter {

	public abstract String format(String threadName, Throwable th);

}
