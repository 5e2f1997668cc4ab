/*
 * Covers the settings screen's config request and what its config switches on. The default config
 * shows the promotion dialog and both ad buttons. Tests replace the reply to turn on only the
 * update and wechat dialogs, or to send truncated JSON. Reports go out on other threads, so every
 * check waits through AdScreens.await with a hit predicate.
 */
package mobi.evnevik.android.fw3;

import static mobi.evnevik.android.fw3.AdScreens.await;
import static mobi.evnevik.android.fw3.AdScreens.hit;
import static mobi.evnevik.android.fw3.AdScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mobi.evnevik.android.fingerscanner.R;
import mobi.evnevik.android.fingerscanner.SettingsActivity;
import mobi.evnevik.android.fw3.control.CkuDialog;
import mobi.evnevik.android.fw3.control.UpdateDialog;
import mobi.evnevik.android.fw3.control.WxDialog;
import mobi.evnevik.stub.AdServerStub;
import mobi.evnevik.stub.StandIn;

/** The settings screen's ad request, the dialogs its config turns on and the ad buttons. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

	@Rule
	public final StandIn standIn = new StandIn();

	private final AdServerStub stub = standIn.stub;

	@Before
	public void setUp() throws Exception {
		SdkProcess.restartSdk();
	}

	@Test
	public void requestShowsPromotionDialogAndRevealsBothButtons() throws Exception {
		// The from extra is set to the value the update notification uses, and the config request
		// then carries isnotifycku=1.
		SettingsActivity a = AdScreens.settings(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
				.putExtra("from", "tcu3.notifycku"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ad_first_button).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ad_second_button).getVisibility());
		AdServerStub.Request request = await(stub, 0, hit("", "isnotifycku", "1"));
		assertTrue("config request with the from extra", request.params.containsKey("daction"));
		// Revealing the first button sends its own report on the list path ending in 6.
		assertNotNull("first button's reveal report", await(stub, 0, hit("/list31/inform/index/6")));

		CkuDialog cku = shown(CkuDialog.class).get(0);
		assertTrue(cku.isShowing());
		assertEquals("Notepad", ((TextView) cku.findViewById(R.id.dialog_cku_title_text)).getText().toString());
		// The promotion's show report is reqtype 2 for 10001 and also carries a time parameter t.
		assertTrue("show report with its time", await(stub, 0, hit("", "reqtype", "2", "adid", "10001"))
				.params.containsKey("t"));
		cku.findViewById(R.id.dialog_cku_btn_cancel).performClick();
		assertFalse(cku.isShowing());
		// Cancel sends reqtype 3 with u_stat -1.
		assertNotNull("close report", await(stub, 0, hit("", "reqtype", "3", "adid", "10001", "u_stat", "-1")));
	}

	@Test
	public void secondaryRequestCarriesItsOwnCountOfShownReplies() throws Exception {
		AdScreens.settings(); // its replies are counted as shown by the main request
		// The mark limits both searches to requests from the second screen.
		int mark = stub.requests().size();
		AdScreens.settings();
		// The main request carries daction with an action other than 0, while the secondary
		// request is the one with action 0 and its own daction of 0.
		assertNotNull("main count", await(stub, mark, r -> r.params.containsKey("daction")
				&& !"0".equals(r.params.get("action"))));
		assertNotNull("secondary count", await(stub, mark, hit("", "action", "0", "daction", "0")));
	}

	@Test
	public void configTurnsOnUpdateAndWechatDialogsOnly() throws Exception {
		// Only update and wechat are on; config() turns cku and every other node off.
		stub.reply("config", AdScreens.config("'update':{'show':'1','data':{'adid':'u1','bar':'New version',"
				+ "'slogan':'Faster||Safer','openmode':'2','uri':'http://www.example.com/u','pkg':'p.u','appname':'U'}},"
				+ "'wechat':{'show':'1','data':{'bar':'Follow us','slogan':'News','openmode':'4','uri':'weixin://x'}}"));
		// Built directly rather than through settings(), because the first ad button stays GONE
		// here and settings() would wait its full 15 s.
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(AdScreens.until(() -> !shown(WxDialog.class).isEmpty(), 15000));
		// With the promotion node off, no promotion dialog appears.
		assertTrue(shown(CkuDialog.class).isEmpty());
		assertNotNull("two of update, wechat and cku on", await(stub, 0, hit("/stat31/home/exp", "rcode", "-3")));
		UpdateDialog update = shown(UpdateDialog.class).get(0);
		assertEquals("New version", ((TextView) update.findViewById(R.id.dialog_update_title_text)).getText().toString());
		// The update dialog reports its show under its own adid u1.
		assertNotNull("update shown", await(stub, 0, hit("", "reqtype", "2", "adid", "u1")));
		update.findViewById(R.id.dialog_update_btn_cancel).performClick();
		assertNotNull("update closed", await(stub, 0, hit("", "reqtype", "3", "adid", "u1", "u_stat", "-1")));
		// Cancelling the wechat dialog reports adid -1 with u_stat -2, unlike the update dialog's
		// button close with u_stat -1.
		shown(WxDialog.class).get(0).cancel();
		assertNotNull("wechat closed", await(stub, 0, hit("", "reqtype", "3", "adid", "-1", "u_stat", "-2")));
		assertEquals(View.GONE, a.findViewById(R.id.ad_first_button).getVisibility());
	}

	@Test
	public void malformedConfigIsReportedAndShowsNothing() throws Exception {
		// A truncated JSON body makes the config fail to parse.
		stub.reply("config", "{\"base\": ");
		// Built directly, since the buttons never become visible and settings() would wait in
		// vain.
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertNotNull("failure report", await(stub, 0, hit("/stat31/home/exp", "rcode", "-1")));
		// The condition never holds, so this just runs the main looper for about 300 ms to let any
		// late dialog appear before the check.
		AdScreens.until(() -> false, 300);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertEquals(View.GONE, a.findViewById(R.id.ad_first_button).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ad_second_button).getVisibility());
	}
}
