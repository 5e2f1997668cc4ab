/*
 * Handles uncaught exceptions: it formats the crash with a StackTraceFormatter, sends the text
 * through ChannelReporter and dispatches it, then forwards the same exception to the handler it
 * replaced.
 */
package mobi.evnevik.android.fw3.crash;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.evnevik.android.fw3.analytics.ChannelReporter;
import mobi.evnevik.android.fw3.device.DebugConfig;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Context context;
	private ExceptionFormatter formatter;
	private ChannelReporter reporter;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Context context, ChannelReporter reporter, Thread.UncaughtExceptionHandler defaultHandler) {
		this.context = context;
		this.reporter = reporter;
		this.defaultHandler = defaultHandler;
		// The formatter gets an empty filter list.
		List<String> filter = new ArrayList<String>();
		formatter = new StackTraceFormatter(context, filter);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable th) {
		if(formatter != null){
			String stackTrace = formatter.format(thread.getName(), th);
			DebugConfig.log("Tracking Exception: "+stackTrace);
			reporter.reportCrash(stackTrace);
			// The report is dispatched at once because the process may end once the exception
			// leaves this handler.
			reporter.dispatch();
		}
		// Forwarding comes last so the report goes out first; with no previous handler, only the
		// report is made.
		if(defaultHandler != null){
			DebugConfig.log("Passing exception to original handler.");
			defaultHandler.uncaughtException(thread, th);
		}
	}

}
