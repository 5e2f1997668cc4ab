package mobi.evnevik.android.fw3;

import java.lang.reflect.Field;

import mobi.evnevik.android.fw3.analytics.ChannelReporter;
import mobi.evnevik.android.fw3.analytics.TrackerThread;
import mobi.evnevik.android.fw3.device.util.ConfigManager;
import mobi.evnevik.android.fw3.download2.DnManager;
import mobi.evnevik.android.fw3.tracker.TrackerManager;
import mobi.evnevik.stub.AdServerStub;

/**
 * Test support for the SDK's process-wide singletons, which outlive one test in the shared JVM.
 */
public final class SdkProcess {

	private SdkProcess() {
	}

	/**
	 * Drops these singletons, as a new process of the app would start without them; their init
	 * runs only once per process, so nothing else brings it back.
	 */
	static void restart(Class<?>... singletons) throws Exception {
		for (Class<?> c : singletons) {
			// Each class must declare its own static field named instance. Otherwise
			// NoSuchFieldException fails the restart.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			// The receiver is null because the field is static.
			f.set(null, null);
		}
	}

	/**
	 * Static, so both outlive a single test in the shared JVM, like the singletons.
	 */
	private static Thread.UncaughtExceptionHandler firstHandler;
	private static boolean started;

	/**
	 * A new process of the app: the SDK's singletons and worker threads (whose contexts would be
	 * an earlier test's, and which stop for good after an error) start over, and the default
	 * handler is again the one the first such process found, so crash handlers do not pile up.
	 */
	public static void restartSdk() throws Exception {
		if (started) {
			Thread.setDefaultUncaughtExceptionHandler(firstHandler);
		} else {
			// The first call only records the handler the JVM had, which may be null.
			firstHandler = Thread.getDefaultUncaughtExceptionHandler();
			started = true;
		}
		restart(AdManager.class, ChannelReporter.class, TrackerThread.class, TrackerManager.class,
				ConfigManager.class, DnManager.class,
				Class.forName("mobi.evnevik.android.fw3.download2.DnThread"));
	}

	/**
	 * Waits up to millis for a request to the stand-in, from the from-th on, whose path holds
	 * pathPart and whose params hold the given key/value pairs, letting the main looper run
	 * meanwhile when called on it.
	 */
	static AdServerStub.Request await(AdServerStub stub, int from, String pathPart, long millis,
			String... params) throws InterruptedException {
		return AdScreens.await(stub, from, AdScreens.hit(pathPart, params), millis);
	}

	/** How many requests so far have a path holding pathPart. */
	static int count(AdServerStub stub, String pathPart) {
		int n = 0;
		for (AdServerStub.Request r : stub.requests()) {
			if (r.path().contains(pathPart)) {
				n++;
			}
		}
		return n;
	}
}
