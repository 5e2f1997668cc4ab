/*
 * Checks the stats hits that AdManager sends to the stub server: an event report with the app and
 * device fields, a failure hit after a request answered with 500, and a crash report sent from the
 * SDK's uncaught-exception handler. The StandIn rule starts a new stub for each test and points
 * the JVM's HTTP proxy at it before the @Before method runs. That method then starts the SDK
 * afresh and runs init. Each test then polls the stub's request log through SdkProcess.await.
 */
package mobi.evnevik.android.fw3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.evnevik.android.fw3.crash.CrashHandler;
import mobi.evnevik.stub.AdServerStub;
import mobi.evnevik.stub.StandIn;

/** Stats hits through ChannelReporter's queue and sender to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets its own stub, and its
	 * request log starts empty; that is why the awaits search from index 0.
	 */
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * Field initializers run in order, so this must stay below standIn's declaration or it would
	 * read null.
	 */
	private final AdServerStub stub = standIn.stub;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newProcess() throws Exception {
		// The restart must come before init, so that init builds new singletons instead of reusing
		// those left by an earlier test.
		SdkProcess.restartSdk();
		AdManager.getInstance().init(app);
	}

	/**
	 * The tests expect reqtype to become the last path segment of the hit: "1" is awaited at
	 * /list31/inform/index/1 and "7" at /list31/inform/index/7.
	 */
	private static Map<String, String> params(String reqtype) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("reqtype", reqtype);
		m.put("adid", "10001");
		return m;
	}

	@Test
	public void reportedEventCarriesAppAndDeviceFields() throws Exception {
		AdManager.getInstance().reportList(params("1"));
		// Returns null if no matching hit arrives within 10000 ms, and the assertNotNull below
		// catches that.
		AdServerStub.Request hit = SdkProcess.await(stub, 0, "/list31/inform/index/1", 10000);
		assertNotNull(hit);
		assertEquals("enlist3.host-c.example", hit.host());
		assertEquals("10001", hit.params.get("adid"));
		assertEquals(app.getPackageName(), hit.params.get("pkg"));
		assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()), hit.params.get("appname"));
		assertEquals(AdManager.getInstance().getClientId(), hit.params.get("clientid"));
		assertEquals("default", hit.params.get("c_id"));
		assertEquals("1", hit.params.get("clientadv"));
		assertEquals(Build.MODEL, hit.params.get("model"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), hit.params.get("sdkv"));
		assertTrue(Long.parseLong(hit.params.get("e_dt")) > 0);
	}

	@Test
	public void failedRequestIsReportedAsFailureHit() throws Exception {
		// The status is set before the report, so the very first request already gets 500.
		stub.status("/list31/inform/index/7", 500);
		AdManager.getInstance().reportList(params("7"));
		assertNotNull(SdkProcess.await(stub, 0, "/list31/inform/index/7", 10000));
		// the failure hit is queued and goes out with the next dispatch: the heartbeat's
		AdServerStub.Request fail = null;
		// Each round advances the main looper 1800 s and then polls for 200 ms, so at most 50 ×
		// 1800 s = 25 hours of looper time pass before the test gives up.
		for (int i = 0; i < 50 && fail == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
			fail = SdkProcess.await(stub, 0, "/stat31/home/fail", 200);
		}
		assertNotNull(fail);
		assertEquals("500", fail.params.get("rcode"));
		// The value is passed as the failure message, so a failed check shows the actual esource.
		assertTrue(fail.params.get("esource"), fail.params.get("esource").endsWith("/list31/inform/index/7"));
		assertEquals("10001", fail.params.get("adid"));
	}

	@Test
	public void uncaughtExceptionIsReportedBeforeThePreviousHandler() throws Exception {
		// One-element arrays let the lambda write results that the test thread reads after join.
		final AdServerStub.Request[] seenByPrevious = new AdServerStub.Request[1];
		final boolean[] ran = new boolean[1];
		// Waits up to 10 s for the crash hit and then flags that it ran; a null result means no
		// crash hit came within that wait.
		Thread.UncaughtExceptionHandler previous = (t, e) -> {
			try {
				seenByPrevious[0] = SdkProcess.await(stub, 0, "/stat31/home/fc", 10000);
			} catch (InterruptedException ignored) {
			}
			ran[0] = true;
		};
		// Saved so that the finally block can put back the JVM-wide handler for later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			SdkProcess.restartSdk();
			// This is set after the restart, which resets the default handler, and before init, so
			// that the CrashHandler installed by init finds this lambda as the handler already in
			// place.
			Thread.setDefaultUncaughtExceptionHandler(previous);
			AdManager.getInstance().init(app);
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

			Thread crasher = new Thread(() -> {
				throw new IllegalStateException("boom");
			}, "crasher");
			crasher.start();
			// Bounded at 15 s, which is longer than the 10 s wait inside the handler.
			crasher.join(15000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertTrue(ran[0]);
		assertNotNull("crash reported before the previous handler ran", seenByPrevious[0]);
		String errmsg = seenByPrevious[0].params.get("errmsg");
		// The crash report must start with the exception's simple class name and must contain the
		// thread name in braces.
		assertTrue(errmsg, errmsg.startsWith("IllegalStateException") && errmsg.contains("{crasher}"));
	}
}
