/*
 * Checks AdManager.init as it runs on each process start, either through HelpActivity's setup or
 * by a direct call. Init persists the client id, copies the packaged ad database and merges it
 * only when its version is newer than the local one, sends the install report once and installs
 * the crash handler. Tests call SdkProcess.restartSdk between phases while app files and databases
 * are kept, so each later phase sees what the earlier one left.
 */
package mobi.evnevik.android.fw3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.evnevik.android.fingerscanner.HelpActivity;
import mobi.evnevik.android.fw3.crash.CrashHandler;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.filter.AdFilter;
import mobi.evnevik.stub.AdServerStub;
import mobi.evnevik.stub.StandIn;

/** The SDK's init as the help screen runs it on each start of the app's process. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerInitTest {

	/**
	 * The rule field must stay above stub, which reads standIn.stub during construction.
	 */
	@Rule
	public final StandIn standIn = new StandIn();

	private final AdServerStub stub = standIn.stub;
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void clientIdIsMadeOnceAndKeptAcrossStarts() throws Exception {
		SdkProcess.restartSdk();
		Robolectric.buildActivity(HelpActivity.class).setup();
		String id = AdManager.getInstance().getClientId();
		// The id must be one to sixteen lowercase hex digits; the message shows the actual value
		// on failure.
		assertTrue(id, id.matches("[0-9a-f]{1,16}"));
		byte[] saved = new byte[64];
		try (FileInputStream in = app.openFileInput("tcu3_tcClientId")) {
			// The saved file holds exactly the id with nothing around it. The read assumes the
			// whole file fits in one read of at most 64 bytes.
			assertEquals(id, new String(saved, 0, in.read(saved)));
		}
		// -1 would mean no install time was recorded.
		assertTrue(AdManager.getInstance().getInstallTime() != -1);

		SdkProcess.restartSdk();
		AdManager.getInstance().init(app);
		// After a restart, init reads back the saved id instead of making a new one.
		assertEquals(id, AdManager.getInstance().getClientId());
	}

	@Test
	public void packagedDbIsCopiedAndMergedOnlyWhenNewer() throws Exception {
		SdkProcess.restartSdk();
		AdManager.getInstance().init(app);
		// The packaged database is copied into the app's databases directory under this name.
		assertTrue(app.getDatabasePath("tcu_prom_v300_pkg_en.db").length() > 0);
		AdFilter local = new AdFilter(app);
		assertEquals("1", local.queryVersion());
		// The packaged data is version 1 with these four ads in this order; the first one kept by
		// the filter is the notepad app.
		assertEquals(Arrays.asList("10001", "10002", "10003", "10004"), local.queryAds("1"));
		assertEquals("com.example.ads.notepad", local.filterAds(local.queryAds("1")).get(0).getPkg());
		// a local change to one ad; a merge would bring back the packaged row under version 1
		AdItem changed = local.filterAds(Collections.singletonList("10002")).get(0);
		changed.setAppName("Changed");
		// After saving, 10002 is no longer listed under version 1 (checked below). A merge would
		// re-add the packaged row under version 1, so its absence proves no merge ran.
		local.saveAd(changed);
		local.close();

		SdkProcess.restartSdk();
		AdManager.getInstance().init(app); // same version: no merge
		local = new AdFilter(app);
		assertFalse(local.queryAds("1").contains("10002"));
		// Raising the local version to 5 makes the packaged version 1 older on the next start.
		local.setAdCount("5", 0);
		local.close();

		SdkProcess.restartSdk();
		AdManager.getInstance().init(app); // local newer: no merge
		local = new AdFilter(app);
		assertEquals("5", local.queryVersion());
		// The local edit survives because no merge overwrote it.
		assertEquals("Changed", local.filterAds(Collections.singletonList("10002")).get(0).getAppName());
		assertFalse(local.queryAds("1").contains("10002"));
		local.close();
	}

	@Test
	public void installReportIsSentOnceAndCrashHandlerInstalled() throws Exception {
		SdkProcess.restartSdk();
		// The handler is captured before setup so the later check proves a new handler was
		// installed, not one left from before.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Robolectric.buildActivity(HelpActivity.class).setup();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() != previous);
		// Waits up to 10 s from the first request for the install report, which carries the app's
		// package name.
		AdServerStub.Request install = SdkProcess.await(stub, 0, "/stat31/home/appinstall", 10000);
		assertNotNull("install report", install);
		assertEquals(app.getPackageName(), install.params.get("pkg"));
		// Counted once the first report has arrived, as the baseline for the second start.
		int installs = SdkProcess.count(stub, "/stat31/home/appinstall");

		SdkProcess.restartSdk();
		Robolectric.buildActivity(HelpActivity.class).setup();
		int mark = stub.requests().size();
		AdManager.getInstance().flushEvents(); // goes out after any second install report
		assertNotNull(SdkProcess.await(stub, mark, "/stat31/home/event", 10000));
		// The event request is awaited first, so any second install report would already be in the
		// count; an unchanged count shows it was sent only once.
		assertEquals(installs, SdkProcess.count(stub, "/stat31/home/appinstall"));
	}
}
