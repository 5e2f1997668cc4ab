/*
 * Tests the periodic campaign path. AdManager.refreshCampaign schedules a repeating alarm aimed at
 * EventReceiver, and firing it through the shadow AlarmManager runs the receiver. The receiver
 * flushes events and, only when a network is active, queries the notification endpoint at most
 * once a day. A successful query posts an update notification and an open notification and stores
 * a state of 6 under a default-preferences key. Both notification intents start HolderService,
 * which tests must create and run themselves. A tap then opens ActivityNotifyCKU, and a swipe
 * sends the delete intent and reports the clear.
 */
package mobi.evnevik.android.fw3;

import static mobi.evnevik.android.fw3.AdScreens.await;
import static mobi.evnevik.android.fw3.AdScreens.hit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import mobi.evnevik.android.fingerscanner.R;
import mobi.evnevik.android.fw3.control.ActivityNotifyCKU;
import mobi.evnevik.android.fw3.device.util.PeriodUtil;
import mobi.evnevik.stub.AdServerStub;
import mobi.evnevik.stub.StandIn;

/** The periodic EventReceiver, the update notification, its tap and its swipe. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	/**
	 * Robolectric's notification manager, whose shadow lists every posted notification.
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * Must stay below standIn, which it reads during construction.
	 */
	private final AdServerStub stub = standIn.stub;

	@Before
	public void setUp() throws Exception {
		SdkProcess.restartSdk();
	}

	/** Fires the alarm that the campaign refresh set, as AlarmManager would. */
	private void fireAlarm() {
		// The tests fire this same repeating alarm up to three times.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		shadowOf(alarms).fireAlarm(alarm);
	}

	private int notifyState() {
		// -1 means the notification query has never completed; 6 is the value tests wait for after
		// a successful run.
		return PreferenceManager.getDefaultSharedPreferences(app).getInt("tcu3_notifycku_state", -1);
	}

	private Notification titled(String title) {
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			// String.valueOf turns a missing title into the text null, so an untitled notification
			// just fails to match.
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return n;
			}
		}
		// No posted notification has this title.
		return null;
	}

	/** Sends a notification's intent and runs the service it starts, as Android would. */
	private HolderService send(PendingIntent intent) throws Exception {
		// PendingIntent.send only records the service start; the service is then built with that
		// intent and given one start command with flags 0 and start id 1.
		intent.send();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(HolderService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(HolderService.class, started).create().startCommand(0, 1).get();
	}

	@Test
	public void refreshStartsReceiverThatQueriesOnceADayOnANetwork() throws Exception {
		AdManager.refreshCampaign(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The repeat interval is PeriodUtil's wifi period.
		assertEquals(PeriodUtil.getWifiPeriod(), alarm.interval);
		assertEquals(EventReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the receiver must skip the query.
		shadowOf(cm).setActiveNetworkInfo(null);
		fireAlarm();
		// Events are still flushed while offline.
		assertNotNull("events flushed", await(stub, 0, hit("/stat31/home/event")));
		assertEquals("no query off the network", -1, notifyState());

		shadowOf(cm).setActiveNetworkInfo(network);
		fireAlarm();
		// Waits until the query has run and its state is stored.
		assertTrue(AdScreens.until(() -> notifyState() == 6, 10000));
		// Two notifications: the update one and the open one titled with the app's name.
		assertEquals(2, shadowOf(notifications).size());
		assertEquals("A new version is ready", titled("Update available").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull("show report", await(stub, 0, hit("/notifycku31/home/notifycku/2", "adid", "10001")));
		send(titled("Finger Scanner").contentIntent); // the open notification opens the app
		// The open notification starts the app with from set to tcu3.notifyopen.
		assertEquals("tcu3.notifyopen", shadowOf(app).getNextStartedActivity().getStringExtra("from"));

		fireAlarm(); // later the same day
		assertEquals("not asked again today", 6, notifyState());
		// Two online fires on the same day still give one query request.
		assertEquals(1, stub.requests().stream().filter(hit("/notifycku31/home/notifycku/1")).count());
	}

	@Test
	public void tapOpensUpdateScreenWithIconsAndSwipeReportsClear() throws Exception {
		AdManager.refreshCampaign(app);
		fireAlarm();
		assertTrue(AdScreens.until(() -> notifyState() == 6, 10000));
		Notification update = titled("Update available");
		// HolderService stops itself once it has handled the tap.
		assertTrue(shadowOf(send(update.contentIntent)).isStoppedBySelf());
		// The tap reports u_stat 1; a swipe reports -1 on the same path.
		assertNotNull("click report", await(stub, 0, hit("/notifycku31/home/notifycku/3", "adid", "10001", "u_stat", "1")));

		ActivityNotifyCKU screen = Robolectric.buildActivity(ActivityNotifyCKU.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		// The title joins the notification title and the update's name; the version text comes
		// from the update data.
		assertEquals("Update available Update", ((TextView) screen.findViewById(R.id.dialog_notifycku_title_text)).getText().toString());
		assertEquals("V2.0", ((TextView) screen.findViewById(R.id.dialog_notifycku_version_text)).getText().toString());
		AdapterView<?> icons = screen.findViewById(R.id.dialog_notifycku_more);
		// Two icons, for 10002 and 10003, as the icons report below also lists.
		assertEquals(2, icons.getAdapter().getCount());
		View first = icons.getAdapter().getView(0, null, icons);
		assertEquals("Flashlight", ((TextView) first.findViewById(R.id.dialog_notifycku_more_item_text)).getText().toString());
		assertNotNull("screen report", await(stub, 0, hit("/notifycku31/home/notifycku/4", "adid", "10001")));
		assertNotNull("icons report", await(stub, 0, hit("/notifycku31/home/notifyckuicon/1", "adid", "10002,10003")));
		screen.findViewById(R.id.dialog_notifycku_btn_update).performClick();
		// The update button queues exactly one request with DownloadManager.
		assertEquals("one download", 1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		screen.findViewById(R.id.dialog_notifycku_title_btn_close).performClick();
		assertTrue(screen.isFinishing());
		// Closing the screen opens the app with from set to tcu3.notifycku, the value the settings
		// request reports as isnotifycku.
		assertEquals("tcu3.notifycku", shadowOf(app).getNextStartedActivity().getStringExtra("from"));

		// The delete intent also goes through HolderService, as a swipe would.
		send(update.deleteIntent);
		assertNotNull("clear report", await(stub, 0, hit("/notifycku31/home/notifycku/3", "adid", "10001", "u_stat", "-1")));
	}
}
