/*
 * Tests SleepService under Robolectric. Creating the service makes screen-off broadcasts start
 * FingerprintActivity in a new task, except while a call is off hook. Screen-off and screen-on
 * broadcasts set the screen state in the ScreenMonitor singleton. The keyguard stays disabled
 * until the service is destroyed. Each test builds the service, sends screen broadcasts through
 * the application and idles the main looper so the receiver runs, then reads the started activity
 * from the application's shadow. ScreenMonitor outlives each test, so the @After method resets it.
 */
package mobi.evnevik.android.fingerscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import mobi.evnevik.android.fingerscanner.util.ScreenMonitor;
import mobi.evnevik.stub.StandIn;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The lock service. */
@RunWith(RobolectricTestRunner.class)
public class SleepServiceTest {
    /**
     * A class rule wraps the whole class once, so every test here shares its setup and teardown.
     */
    @ClassRule
    public static final StandIn standIn = new StandIn();

    @After
    public void screenBackOn() {
        // The singleton keeps its value between tests, so a screen-off in one test would leave
        // isScreenOn false for the next test unless it is forced back on here.
        ScreenMonitor.getInstance().setScreenOn(true);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sends a screen broadcast and returns the activity it started, if any. */
    private static Intent screen(String action) {
        // The broadcast is only queued here; the receiver runs when the main looper is idled on
        // the next line.
        app().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the oldest recorded start, so a null here means this
        // broadcast started nothing.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static boolean keyguardEnabled() {
        KeyguardManager km = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        // A fresh lock object is queried; the tests expect it to report the enabled state that the
        // service's own disable and re-enable calls left.
        return shadowOf(km.newKeyguardLock("test")).isEnabled();
    }

    @Test
    public void screenOffOpensTheLockScreenAndScreenOnIsNoted() {
        Robolectric.buildService(SleepService.class).create();
        Intent started = screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(FingerprintActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, so the flag
        // must be set on the intent.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(ScreenMonitor.getInstance().isScreenOn());
        // Screen-on starts no activity and only flips the monitor back to on.
        assertNull(screen(Intent.ACTION_SCREEN_ON));
        assertTrue(ScreenMonitor.getInstance().isScreenOn());
    }

    @Test
    public void noLockScreenDuringAnOffHookCall() {
        SleepService service = Robolectric.buildService(SleepService.class).create().get();
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow's call state reaches the service's phone-state listener, which keeps the
        // receiver from starting the lock screen on the next screen-off.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertNull(screen(Intent.ACTION_SCREEN_OFF));
        // Only off hook suppresses it: a ringing call still lets screen-off open the lock screen.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(FingerprintActivity.class.getName(),
                screen(Intent.ACTION_SCREEN_OFF).getComponent().getClassName());
    }

    @Test
    public void keyguardIsOffWhileRunningAndBackWithTheReceiverGoneOnDestroy() {
        ServiceController<SleepService> controller = Robolectric.buildService(SleepService.class).create();
        assertFalse(keyguardEnabled());
        controller.destroy();
        assertTrue(keyguardEnabled());
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The field is read straight off the service. Staying IDLE after the OFFHOOK change shows
        // that destroy removed the phone-state listener.
        assertEquals("no call state reaches the stopped service", TelephonyManager.CALL_STATE_IDLE,
                controller.get().callState);
        // A null start and an unchanged monitor show that the screen receiver was unregistered on
        // destroy.
        assertNull(screen(Intent.ACTION_SCREEN_OFF));
        assertTrue(ScreenMonitor.getInstance().isScreenOn());
    }
}
