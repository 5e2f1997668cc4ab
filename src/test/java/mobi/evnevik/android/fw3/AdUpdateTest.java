/*
 * Covers the ad update that a config with adupdate asks for. The SDK fetches a new ad list, stores
 * it under version 2, downloads each ad's icon into the ad directory and reports the outcome. It
 * also covers a DnManager batch started over an unfinished one, a malformed update reply and
 * AdFilter.filter's rules. Before each test, storage is reported mounted and the four icons are
 * deleted, so downloads must happen anew. The SDK is then restarted.
 */
package mobi.evnevik.android.fw3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.evnevik.android.fingerscanner.SettingsActivity;
import mobi.evnevik.android.fw3.config.AdTarget;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.filter.AdFilter;
import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;
import mobi.evnevik.android.fw3.download2.DnItem;
import mobi.evnevik.android.fw3.download2.DnManager;
import mobi.evnevik.stub.AdServerStub;
import mobi.evnevik.stub.StandIn;

/** The ad update a config with adupdate asks for; the AdFilter rules the ad lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdUpdateTest {

	/**
	 * The four packaged ad ids in the order the stored update lists them.
	 */
	private static final List<String> IDS = Arrays.asList("10001", "10002", "10003", "10004");

	@Rule
	public final StandIn standIn = new StandIn();

	private final AdServerStub stub = standIn.stub;

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newProcess() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String id : IDS) {
			// delete just returns false when the file is not there, so a first run is fine.
			new File(ClientAdvUtil.adDirectory, id).delete();
		}
		SdkProcess.restartSdk();
	}

	/** Opens Settings, which asks for ads; the stand-in's config has adupdate 1. */
	private AdServerStub.Request openSettingsAndAwait(String pathPart, String... params) throws Exception {
		// The mark limits the search to requests made after this settings screen opens; up to 20 s
		// is allowed for the update and its icons.
		int mark = stub.requests().size();
		Robolectric.buildActivity(SettingsActivity.class).setup();
		return SdkProcess.await(stub, mark, pathPart, 20000, params);
	}

	@Test
	public void updateIsStoredUnderItsVersionWithIconsAndReported() throws Exception {
		// both configs (main and secondary) ask; the later batch reports once all icons are there
		AdServerStub.Request outcome = openSettingsAndAwait("/adupdate31/home/adupdate/2", "u_stat", "1");
		assertNotNull("ad update outcome report", outcome);
		// v is the version of the stored update, and adid lists its ads in order.
		assertEquals("2", outcome.params.get("v"));
		assertEquals("10001,10002,10003,10004", outcome.params.get("adid"));

		AdFilter local = new AdFilter(app);
		assertEquals("2", local.queryVersion());
		assertEquals(IDS, local.queryAds("2"));
		AdItem calculator = local.filterAds(Arrays.asList("10003")).get(0);
		// Size and package come from the update reply, not the packaged data.
		assertEquals("2.1M", calculator.getSize());
		assertEquals("com.example.ads.calculator", calculator.getPkg());
		local.close();
		for (String id : IDS) {
			// Each icon is saved under its bare ad id and must be non-empty.
			assertTrue(id, new File(ClientAdvUtil.adDirectory, id).length() > 0);
		}
	}

	@Test
	public void batchStartedOverAnUnfinishedOneEndsOnceWithItsOwnOutcome() throws Exception {
		DnManager manager = DnManager.getInstance();
		manager.setContext(app);
		List<Boolean> outcomes = Collections.synchronizedList(new ArrayList<Boolean>());
		// Every batch outcome the manager reports is collected here from the worker thread, hence
		// the synchronized list.
		manager.setListener(outcomes::add);
		synchronized (manager) { // the worker's results wait until both batches are queued
			manager.startDownloads(icons("10001", "10002"));
			manager.startDownloads(icons("10003", "10004"));
		}
		assertTrue(AdScreens.until(() -> !outcomes.isEmpty(), 20000));
		// Exactly one outcome, true: the first, overtaken batch never reports on its own.
		assertEquals(Arrays.asList(true), outcomes);
	}

	private static List<DnItem> icons(String... ids) {
		List<DnItem> items = new ArrayList<DnItem>();
		for (String id : ids) {
			DnItem item = new DnItem();
			// Each item points at the icon path on the config's host and is saved under the bare
			// ad id, the names the ad directory uses.
			item.url = "http://enres3.host-e.example/ims/" + id + ".png";
			item.fileName = id;
			items.add(item);
		}
		return items;
	}

	@Test
	public void malformedUpdateIsReportedAndNotStored() throws Exception {
		// A truncated JSON body makes the update fail to parse.
		stub.reply("adupdate", "{\"base\": ");
		assertNotNull("error report", openSettingsAndAwait("/stat31/home/exp", "rcode", "-20"));
		AdFilter local = new AdFilter(app);
		// The local data stays at the packaged version 1 and nothing is stored under version 2.
		assertEquals("1", local.queryVersion());
		assertTrue(local.queryAds("2").isEmpty());
		local.close();
	}

	@Test
	public void filterKeepsInstalledAppsAndDropsUnknownAds() throws Exception {
		// init copies the packaged ads into the local database, which filter looks ads up in.
		AdManager.getInstance().init(app);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.ads.notepad";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		// Installs notepad so the filter sees an installed app among the targets.
		shadowOf(app.getPackageManager()).installPackage(installed);
		List<AdTarget> targets = new ArrayList<AdTarget>();
		// 99999 is not in the local database and must be dropped; the other two ids are packaged
		// ads.
		for (String id : new String[] { "10001", "99999", "10002" }) {
			targets.add(AdTarget.fromJson(new JSONObject("{\"adid\": \"" + id
					+ "\", \"openmode\": \"3\", \"uri\": \"market://details?id=" + id + "\"}")));
		}
		List kept = AdFilter.filter(app, targets);
		assertEquals(2, kept.size());
		// The installed notepad ad is still kept, first in target order.
		assertEquals("com.example.ads.notepad", ((AdItem) kept.get(0)).getPkg());
		AdItem item = (AdItem) kept.get(1);
		assertEquals("10002", item.getAdId());
		assertEquals("com.example.ads.flashlight", item.getPkg());
		assertEquals("3", item.getOpenMode());
		// openmode and uri come from the target, while pkg comes from the stored ad.
		assertEquals("market://details?id=10002", item.getUri());
	}
}
