package mobi.evnevik.android.fw3.crash;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.evnevik.android.fw3.device.DebugConfig;

/**
 * Describes a throwable by its root cause and the first frame from the app's own packages (the
 * context's package and the ones given), then the whole stack trace.
 * For example "NullPointerException (@a.b.Foo:bar:12) {main}" and the trace below it.
 */
public final class StackTraceFormatter implements ExceptionFormatter {

	private final List<String> packages = new ArrayList<String>();

	public StackTraceFormatter(Context context, List<String> additionalPackages) {
		packages.add(context.getPackageName());
		packages.addAll(additionalPackages);
	}

	@Override
	public String format(String threadName, Throwable th) {
		Throwable cause = th;
		// Walks to the innermost cause. The summary line names that cause, while the trace below
		// is of th itself.
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		StringBuilder sb = new StringBuilder(cause.getClass().getSimpleName());
		StackTraceElement frame = findFrame(cause);
		if (frame != null) {
			sb.append(" (@").append(frame.getClassName()).append(':')
					.append(frame.getMethodName()).append(':').append(frame.getLineNumber()).append(')');
		}
		// A null thread name leaves out the braces part.
		if (threadName != null) {
			sb.append(" {").append(threadName).append('}');
		}
		sb.append('\n').append(DebugConfig.getStackTrace(th));
		return sb.toString();
	}

	/**
	 * The first frame in one of the packages, else the top frame; null when there is none.
	 */
	private StackTraceElement findFrame(Throwable th) {
		StackTraceElement[] frames = th.getStackTrace();
		if (frames == null || frames.length == 0) {
			return null;
		}
		for (StackTraceElement frame : frames) {
			for (String pkg : packages) {
				// This is a prefix match on the class name, so subpackages count, and so does any
				// class whose name merely starts with the same text.
				if (frame.getClassName().startsWith(pkg)) {
					return frame;
				}
			}
		}
		// No frame from the packages: the top frame of the cause is used.
		return frames[0];
	}
}
