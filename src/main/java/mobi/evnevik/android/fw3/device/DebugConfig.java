/*
 * Static wrappers around android.util.Log, with every logging method writing under the tag "TCU"
 * and several names per level that log identically. It also has helpers that return a throwable's
 * stack trace as a string.
 */
package mobi.evnevik.android.fw3.device;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK logging to android.util.Log under one tag. The debug flag only turns on the debug toasts.
 */
public final class DebugConfig {

	private static final String TAG = "TCU";

	/**
	 * A constant false, so isDebug and isEnabled always return false.
	 */
	private static final boolean DEBUG = false;

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private DebugConfig() {
	}

	public static boolean isDebug() {
		return DEBUG;
	}

	/**
	 * Returns the same flag as isDebug.
	 */
	public static boolean isEnabled() {
		return DEBUG;
	}

	public static void verbose(String msg) {
		Log.v(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Same as debug; log and logMessage below also write at debug level.
	 */
	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void logMessage(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void logWarn(String msg) {
		Log.w(TAG, msg);
	}

	public static void logWarning(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * The whole stack trace of th, causes included, as printStackTrace writes it.
	 */
	public static String getStackTrace(Throwable th) {
		// printStackTrace writes the trace and every cause into this in-memory writer; a null th
		// throws NullPointerException here.
		StringWriter out = new StringWriter();
		th.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	/**
	 * Alias of getStackTrace, as is stackTraceString.
	 */
	public static String stackTraceOf(Throwable th) {
		return getStackTrace(th);
	}

	public static String stackTraceString(Throwable th) {
		return getStackTrace(th);
	}
}
