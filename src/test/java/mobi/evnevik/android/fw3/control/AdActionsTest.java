/*
 * Tests what happens when a user taps ads in the list dialog opened from the settings screen. Open
 * modes 1–3 give a DownloadManager download, a VIEW intent and a market intent. Mode 5 loads a
 * promo page in a WebView behind a progress dialog, and each outcome is reported with its own
 * result code. A completed download leads to an install prompt and a notification; once the
 * package is added, the notification is removed, an install report is sent and the app is
 * launched. The ads come from the config that the stub returns, and Robolectric shadows supply the
 * download, notification and looper state. The last test checks QueryDlg's two buttons.
 */
package mobi.evnevik.android.fw3.control;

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
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import mobi.evnevik.android.fingerscanner.R;
import mobi.evnevik.android.fw3.AdScreens;
import mobi.evnevik.android.fw3.SdkProcess;
import mobi.evnevik.android.fw3.QueryDlg;
import mobi.evnevik.stub.AdServerStub;
import mobi.evnevik.stub.StandIn;

/** An ad's open modes, promo links, and the app download to its launch. */
@RunWith(RobolectricTestRunner.class)
public class AdActionsTest {

	/**
	 * Relative ad URIs resolve against this base: "apk/app.apk" is expected as HOST +
	 * "apk/app.apk".
	 */
	private static final String HOST = "http://enres3.host-e.example/";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This initializer uses app, so it must stay below app's declaration.
	 */
	private final DownloadManager downloads = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
	@Rule
	public final StandIn standIn = new StandIn();

	private final AdServerStub stub = standIn.stub;

	@Before
	public void setUp() throws Exception {
		SdkProcess.restartSdk();
		// The tests below expect market intents to be addressed to this package.
		AdScreens.install("com.android.vending"); // the market app
	}

	/** The list dialog of the settings screen, whose ads the config's list node gives (null: the default config). */
	private ListDialog listDialog(String list) throws Exception {
		// With null, the stub serves config.json from its data directory; otherwise the given ad
		// objects become the config's list order.
		if (list != null) {
			stub.reply("config", AdScreens.config("'list':{'show':'1','order':[" + list + "]}"));
		}
		// Clicking the settings button opens the list dialog, and the first ListDialog shown is
		// used.
		AdScreens.settings().findViewById(R.id.ad_first_button).performClick();
		return shown(ListDialog.class).get(0);
	}

	/** Taps the download icon of the list dialog's row pos. */
	private static void tap(ListDialog dialog, int pos) {
		// A fresh row is built through the adapter with no recycled view; the download icon is
		// looked up by an id equal to the row's position.
		AdapterView<?> rows = dialog.findViewById(R.id.dialog_list_more);
		rows.getAdapter().getView(pos, null, rows).findViewById(pos).performClick();
	}

	/**
	 * Scans every DownloadManager row for a matching title and returns -1 when there is none; the
	 * cursor is closed on every path.
	 */
	private long downloadOf(String title) {
		try (Cursor c = downloads.query(new DownloadManager.Query())) {
			while (c.moveToNext()) {
				if (title.equals(c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)))) {
					return c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
				}
			}
		}
		return -1;
	}

	private ShadowDownloadManager.ShadowRequest request(long id) {
		// The shadow request exposes the URI and destination and lets the test set a status.
		return Shadow.extract(shadowOf(downloads).getRequest(id));
	}

	/**
	 * The status is set before the completion broadcast, and the looper is idled so the receivers
	 * have run before the caller asserts.
	 */
	private void complete(long id, int status) {
		request(id).setStatus(status);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openModesDownloadBrowseAndMarket() throws Exception {
		ListDialog list = listDialog("{'adid':'10002','openmode':'1','uri':'apk/app.apk'},"
				+ "{'adid':'10003','openmode':'2','uri':'http://www.example.com/calc'},"
				+ "{'adid':'10004','openmode':'3','uri':'https://play.google.com/store/apps/details?id=weather'}");
		tap(list, 0);
		long id = downloadOf("Flashlight");
		assertEquals(Uri.parse(HOST + "apk/app.apk"), request(id).getUri());
		assertEquals("Flashlight start downloading...", ShadowToast.getTextOfLatestToast());

		tap(list, 1);
		Intent browse = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse("http://www.example.com/calc"), browse.getData());
		tap(list, 2);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.vending", market.getPackage());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=weather"), market.getData());
		// Only row 0 enqueued a download; modes 2 and 3 only start activities.
		assertEquals(1, shadowOf(downloads).getRequestCount());
	}

	@Test
	public void promoLinkResolvesBehindProgressDialog() throws Exception {
		ListDialog list = listDialog("{'adid':'10002','openmode':'5','uri':'http://promo.example/p'}");
		// The page leads on, then to the market.
		tap(list, 0);
		// The progress dialog stays up while the promo page loads in the dialog's own WebView.
		assertTrue(list.progressDialog.isShowing());
		WebView page = list.webView;
		assertEquals("http://promo.example/p", shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A link on the promo host is consumed (true) and loaded in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://promo.example/next"));
		assertEquals("http://promo.example/next", shadowOf(page).getLastLoadedUrl());
		// A market link ends the flow: after idling, the market activity is started, the dialog is
		// dismissed, and the WebView is destroyed and cleared. The result is then reported as 1.
		client.shouldOverrideUrlLoading(page, "market://details?id=com.example.ads.flashlight");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getPackage());
		assertFalse(list.progressDialog.isShowing());
		assertNull(list.webView);
		assertTrue(shadowOf(page).wasDestroyCalled());
		assertNotNull(await(stub, 0, hit("/list31/inform/index/7", "adid", "10002", "result", "1")));
		// The page starts an APK download.
		tap(list, 0);
		// An APK offered by the page is enqueued as the test's only download and reported as
		// result 2, with adurl set to the APK's URL.
		shadowOf(list.webView).getDownloadListener().onDownloadStart(HOST + "x.apk", "UA", null, "application/vnd.android.package-archive", 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertNotNull(await(stub, 0, hit("/list31/inform/index/7", "result", "2", "adurl", HOST + "x.apk")));
		// The user cancels.
		tap(list, 0);
		// Cancelling through the dialog's negative button is reported as result 3.
		Button cancel = list.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		cancel.performClick();
		assertNotNull(await(stub, 0, hit("/list31/inform/index/7", "result", "3")));
		assertFalse(list.progressDialog.isShowing());
		// The page fails to load.
		tap(list, 0);
		// A load error shows a toast, dismisses the dialog and is reported as result 4, with the
		// WebView error code (-2) as errcode.
		shadowOf(list.webView).getWebViewClient().onReceivedError(list.webView, -2, "no host", "http://promo.example/p");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The link could not be opened.", ShadowToast.getTextOfLatestToast());
		assertFalse(list.progressDialog.isShowing());
		assertNotNull(await(stub, 0, hit("/list31/inform/index/7", "result", "4", "errcode", "-2")));
	}

	@Test
	public void completedDownloadInstallsThenLaunchesAndFailureIsReported() throws Exception {
		// In the default config, row 0 is Flashlight (adid 10002) and row 1 is Calculator (adid
		// 10003), as the reports below show.
		ListDialog list = listDialog(null);
		tap(list, 0);
		tap(list, 1);
		// A failed download is reported with d_complete 0 and starts no install; only one of the
		// two requests remains afterwards.
		complete(downloadOf("Calculator"), DownloadManager.STATUS_FAILED);
		assertNotNull("failure report", await(stub, 0, hit("/list31/inform/index/4", "adid", "10003", "d_complete", "0")));
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertNull("no install", shadowOf(app).getNextStartedActivity());

		long id = downloadOf("Flashlight");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the download takes a minute
		complete(id, DownloadManager.STATUS_SUCCESSFUL);
		// The install prompt opens the downloaded file's destination as an APK.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(request(id).getDestination(), install.getData());
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Flashlight complete. Tap to install.", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A successful download is reported with d_complete 1.
		assertNotNull(await(stub, 0, hit("/list31/inform/index/4", "adid", "10002", "d_complete", "1")));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the user installs it 5 s later
		// The package is registered before the broadcast, so the receiver can find it when the
		// broadcast arrives.
		AdScreens.install("com.example.ads.flashlight");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.ads.flashlight")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("notification gone", shadowOf(nm).getAllNotifications().isEmpty());
		// t counts the seconds from completion to install: the 5 s idled above give t=5.
		assertNotNull("install report", await(stub, 0, hit("/list31/inform/index/5", "adid", "10002", "t", "5")));
		// The launch is checked only after a further 3 s of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("com.example.ads.flashlight", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void queryDialogCancelSendsTheCancelBroadcast() {
		// The dn_task_id given here (7) is the one expected in the cancel broadcast.
		Intent intent = new Intent(app, QueryDlg.class).putExtra("from", "tcu2").putExtra("dn_task_id", 7)
				.putExtra("curr_lang", "en");
		QueryDlg dlg = Robolectric.buildActivity(QueryDlg.class, intent).setup().get();
		// The dialog's buttons are found by ids 5 and 6; 5 is the one labelled Cancel.
		Button cancel = dlg.findViewById(5);
		assertEquals("Cancel", cancel.getText().toString());
		cancel.performClick();
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("mobi.evnevik.android.fw.DOWNLOAD_CANCEL", sent.getAction());
		assertEquals(7, sent.getIntExtra("dn_task_id", -1));
		assertTrue(dlg.isFinishing());

		// A second dialog built from the same intent; button 6 closes it without sending another
		// broadcast, so the count stays at 1.
		QueryDlg resume = Robolectric.buildActivity(QueryDlg.class, intent).setup().get();
		resume.findViewById(6).performClick();
		assertTrue(resume.isFinishing());
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}
}
