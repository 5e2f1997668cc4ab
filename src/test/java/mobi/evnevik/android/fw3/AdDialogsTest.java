/*
 * Exercises the three ad dialogs reached from SettingsActivity: the list dialog from the first ad
 * button, the own-apps dialog from the second and the exit dialog from the back key. Each test
 * starts from a restarted SDK and may replace the AdServerStub's config reply. It then opens the
 * settings screen through AdScreens.settings, which waits for the first ad button, and finds the
 * dialog among Robolectric's shown dialogs. Reports go out on other threads, so every check waits
 * with await. A start index of 0 searches all requests the stub has seen; a larger mark restricts
 * the search to requests sent after a given step.
 */
package mobi.evnevik.android.fw3;

import static mobi.evnevik.android.fw3.AdScreens.await;
import static mobi.evnevik.android.fw3.AdScreens.hit;
import static mobi.evnevik.android.fw3.AdScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.evnevik.android.fingerscanner.R;
import mobi.evnevik.android.fingerscanner.SettingsActivity;
import mobi.evnevik.android.fw3.control.ExitDialog;
import mobi.evnevik.android.fw3.control.ListDialog;
import mobi.evnevik.android.fw3.control.OwnDialog;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.filter.AdFilter;
import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;
import mobi.evnevik.stub.AdServerStub;
import mobi.evnevik.stub.StandIn;

/** The list, own-apps and exit dialogs, their icons and their show, click and close reports. */
@RunWith(RobolectricTestRunner.class)
public class AdDialogsTest {

	/**
	 * The Robolectric application for this test, used for the database, package manager and
	 * started-activity checks.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * Field initializers run in declaration order, so this must stay below standIn; moved above
	 * it, the read would hit a null rule.
	 */
	private final AdServerStub stub = standIn.stub;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from what restartSdk leaves and not from an
		// earlier test's SDK state.
		SdkProcess.restartSdk();
	}

	private static View cell(AdapterView<?> grid, int pos) {
		// A null convertView makes the adapter inflate and bind a fresh row for that position, so
		// each call sees that position's own binding.
		return grid.getAdapter().getView(pos, null, grid);
	}

	private static Drawable icon(View cell, int id) {
		return ((ImageView) cell.findViewById(id)).getDrawable();
	}

	private static boolean isDefault(Drawable icon) {
		// The shadow records the resource a drawable was created from; an icon decoded from an
		// asset or file has no such resource and falls outside the range.
		int id = shadowOf(icon).getCreatedFromResId();
		// The check relies on the three default icon ids forming one contiguous range.
		return id >= R.drawable.tcu_icon_default_1 && id <= R.drawable.tcu_icon_default_3;
	}

	@Test
	public void listDialogIconsFromAssetsAdDirectoryOrDefault() throws Exception {
		// Two ads the local database holds beside the packaged ones: 10005's icon is in the ad
		// directory only, 10006 has none.
		AdManager.getInstance().init(app);
		// Writes the two extra ads straight into the local ad database; the saved package names
		// are never installed, so both ads count as uninstalled.
		AdFilter db = new AdFilter(app);
		for (String id : new String[] {"10005", "10006"}) {
			AdItem ad = new AdItem();
			ad.setAdId(id);
			ad.setAppName("App " + id);
			ad.setSize("1M");
			ad.setRating("3.0");
			ad.setIntro("Intro");
			ad.setPkg("com.example.ads.a" + id);
			db.saveAd(ad);
		}
		db.close();
		// External storage is reported mounted for the rest of the test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(ClientAdvUtil.adDirectory);
		dir.mkdirs();
		// The icon is stored under the bare ad id with no extension. REPLACE_EXISTING keeps a file
		// left by an earlier run from failing the copy.
		Files.copy(new File("stubs/data/files/10001.png").toPath(), new File(dir, "10005").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Only the list node is on. Its order gives rows 0, 1 and 2: 10002 (a packaged ad with an
		// asset icon), 10005 (icon in the ad directory) and 10006 (no icon). The assertions below
		// expect exactly that non-default, non-default, default pattern.
		stub.reply("config", AdScreens.config("'list':{'show':'1','order':[{'adid':'10002','openmode':'1',"
				+ "'uri':'apk/app.apk'},{'adid':'10005','openmode':'1','uri':'apk/app.apk'},"
				+ "{'adid':'10006','openmode':'1','uri':'apk/app.apk'}]}"));
		SettingsActivity a = AdScreens.settings();

		a.findViewById(R.id.ad_first_button).performClick();
		ListDialog list = shown(ListDialog.class).get(0);
		// The open report goes to the list path ending in 1 and carries e1 set to 2.
		assertNotNull("open report", await(stub, 0, hit("/list31/inform/index/1", "e1", "2")));
		AdapterView<?> rows = list.findViewById(R.id.dialog_list_more);
		assertEquals(3, rows.getAdapter().getCount());
		View row = cell(rows, 0);
		// Row 0's title comes from the packaged data for 10002.
		assertEquals("Flashlight", ((TextView) row.findViewById(R.id.dialog_list_more_item_title)).getText().toString());
		assertFalse(isDefault(icon(row, R.id.dialog_list_more_item_icon)));
		assertFalse(isDefault(icon(cell(rows, 1), R.id.dialog_list_more_item_icon)));
		assertTrue(isDefault(icon(cell(rows, 2), R.id.dialog_list_more_item_icon)));

		row.findViewById(0).performClick(); // the first row's download icon carries its position as id
		// adurl is the config's base host joined with the entry's relative uri.
		assertNotNull("click report", await(stub, 0, hit("/list31/inform/index/3", "adid", "10002",
				"adurl", "http://enres3.host-e.example/apk/app.apk")));
		list.findViewById(R.id.dialog_list_title_btn_close).performClick();
		assertFalse(list.isShowing());
		// The close report lists every ad the dialog showed, comma-joined in list order.
		assertNotNull("close report", await(stub, 0, hit("/list31/inform/index/2", "adid", "10002,10005,10006")));
	}

	@Test
	public void ownDialogTogglesHelpFlagsInstalledAppsAndReports() throws Exception {
		AdScreens.install("com.example.ads.weather"); // 10004
		SettingsActivity a = AdScreens.settings();
		// The settings screen also shows the promotion, whose show report is also reqtype 2. The
		// mark taken next limits the search to requests sent after it.
		assertNotNull(await(stub, 0, hit("", "reqtype", "2", "adid", "10001"))); // the promotion's show report
		int mark = stub.requests().size();
		a.findViewById(R.id.ad_second_button).performClick();
		OwnDialog own = shown(OwnDialog.class).get(0);
		// The dialog's own open report is told apart from the promotion's show report by having no
		// adid parameter.
		assertNotNull("open report", await(stub, mark, hit("", "reqtype", "2").and(r -> !r.params.containsKey("adid"))));

		ViewGroup box = own.findViewById(R.id.dialog_own_more_container);
		own.findViewById(R.id.dialog_own_title_btn_help).performClick();
		// The help button shows child 0 and hides child 1, and the title text swaps them back.
		// INVISIBLE is used, not GONE, so the hidden child keeps its space.
		assertEquals(View.VISIBLE, box.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, box.getChildAt(1).getVisibility());
		own.findViewById(R.id.dialog_own_title_text).performClick();
		assertEquals(View.INVISIBLE, box.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, box.getChildAt(1).getVisibility());

		AdapterView<?> grid = own.findViewById(R.id.dialog_own_more);
		View calculator = cell(grid, 0);
		View weather = cell(grid, 1);
		// Only the weather app was installed, so only its row shows the installed flag.
		assertEquals(View.INVISIBLE, calculator.findViewById(R.id.dialog_own_more_item_installed_flag).getVisibility());
		assertEquals(View.VISIBLE, weather.findViewById(R.id.dialog_own_more_item_installed_flag).getVisibility());
		// Clicking an installed app launches its package and reports installed=1.
		grid.performItemClick(weather, 1, 0);
		assertEquals("com.example.ads.weather", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertNotNull(await(stub, 0, hit("", "reqtype", "4", "adid", "10004", "installed", "1")));
		grid.performItemClick(calculator, 0, 0); // shows the download icon
		grid.performItemClick(calculator, 0, 0); // downloads
		assertEquals("Downloading", ((TextView) calculator.findViewById(R.id.dialog_own_more_item_title)).getText());
		// A click on an uninstalled app reports installed=0 instead.
		assertNotNull(await(stub, 0, hit("", "reqtype", "4", "adid", "10003", "installed", "0")));
		View recycled = grid.getAdapter().getView(0, weather, grid); // the weather row reused for the calculator
		// The reused view's flag must be reset for the calculator; a binding that only ever set
		// VISIBLE would leave the weather row's flag showing.
		assertEquals(View.INVISIBLE, recycled.findViewById(R.id.dialog_own_more_item_installed_flag).getVisibility());
		grid.performItemClick(recycled, 0, 0); // shows the download icon, launches nothing
		// The weather launch was already taken off the queue above, so null means this click
		// started nothing new.
		assertNull(shadowOf(app).getNextStartedActivity());

		own.findViewById(R.id.dialog_own_title_btn_close).performClick();
		assertFalse(own.isShowing());
		// Only 10003 appears: 10004 is installed and is left out of the close report.
		assertNotNull("close report of the shown uninstalled ads",
				await(stub, 0, hit("", "reqtype", "3", "adid", "10003", "num", "1")));
	}

	@Test
	public void backShowsExitGridOfUninstalledAppsWhoseOkClosesTheApp() throws Exception {
		AdScreens.install("com.example.ads.weather"); // 10004, left out
		SettingsActivity a = AdScreens.settings();
		// The back key goes to the activity directly, which shows the exit dialog in place of
		// finishing right away.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ExitDialog exit = shown(ExitDialog.class).get(0);
		assertNotNull("show report", await(stub, 0, hit("/exit31/inform/index/1")));
		AdapterView<?> grid = exit.findViewById(R.id.dialog_ex_grid);
		// Three rows: the four packaged ads minus the installed 10004.
		assertEquals(3, grid.getAdapter().getCount());
		// Position 1 is 10002, the Flashlight ad.
		View flashlight = cell(grid, 1);
		assertEquals("Flashlight", ((TextView) flashlight.findViewById(R.id.dialog_ex_grid_item_text)).getText().toString());
		assertFalse(isDefault(icon(flashlight, R.id.dialog_ex_grid_item_image)));
		grid.performItemClick(flashlight, 1, 0);
		assertTrue("stays open after a click", exit.isShowing());
		assertNotNull("click report", await(stub, 0, hit("/exit31/inform/index/3", "adid", "10002")));
		// OK both dismisses the dialog and finishes the settings activity.
		exit.findViewById(R.id.dialog_ex_btn_ok).performClick();
		assertFalse(exit.isShowing());
		assertTrue(a.isFinishing());
		// The close report lists all three shown ads in grid order.
		assertNotNull("close report", await(stub, 0, hit("/exit31/inform/index/2", "adid", "10001,10002,10003")));
	}
}
