/*
 * Robolectric tests of the lock screen that drive it through touch events on its pad, key events,
 * broadcasts and saved preferences. They read back views, toasts, pending transitions and the
 * shadows of its media players and canvas. Preferences are committed before open() so the new
 * activity reads them when it is created. Every MediaPlayer created in a test is collected in
 * players, and the screen monitor is set back on after each test.
 */
package mobi.evnevik.android.fingerscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.media.MediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.evnevik.android.fingerscanner.util.ScreenMonitor;
import mobi.evnevik.android.fingerscanner.util.TCDigitalClock;
import mobi.evnevik.android.fw3.AdScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The lock screen, its fake status bar, clock and masked text. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintActivityTest {
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void sounds() {
        // Gives every data source a default MediaInfo, so the shadow players accept whatever sound
        // the activity loads; the create listener records each player for the sound assertions.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void screenBackOn() {
        // The instance from getInstance outlives each test, so the off state set in
        // gradientStandsStillWhileTheScreenIsOff is undone here.
        ScreenMonitor.getInstance().setScreenOn(true);
    }

    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static FingerprintActivity open() {
        return Robolectric.buildActivity(FingerprintActivity.class).setup().get();
    }

    /** Presses the pad and releases it at once: 0 ticks (TickTimer ticks every 600 ms). */
    private static void scan(FingerprintActivity a) {
        View pad = a.findViewById(R.id.touch_pad);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static boolean backCloses(FingerprintActivity a) {
        // Sends both halves of a back press and reports whether the activity began finishing, so a
        // swallowed press returns false.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return a.isFinishing();
    }

    private static String tipAfterWrongScan() {
        // Resets the toast record so only this fresh activity's toast is read; null means no toast
        // was shown.
        ShadowToast.reset();
        scan(open());
        return ShadowToast.getTextOfLatestToast();
    }

    private static String drawn(View v) {
        // The shadow canvas records each draw call as text; tests search that description for
        // drawable resource names.
        Canvas canvas = new Canvas();
        v.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the registered receivers
        // before the test checks their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void releaseOnExactCountUnlocksAndCloses() {
        // A count of zero matches the zero-tick scan, so this release counts as the right one.
        prefs().putInt("unlock_times", 0).commit();
        FingerprintActivity a = open();
        scan(a);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.touch_pad).getVisibility());
        assertTrue(((AnimationDrawable) ((ImageView) a.findViewById(R.id.finger_image)).getDrawable()).isRunning());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        // Advances the main looper's clock 1625 ms, running the delayed work that closes the
        // screen after the finger animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1625));
        assertTrue(a.isFinishing());
        assertEquals(R.anim.hold, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_down_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void closedLockScreenReleasesItsSoundsAndTheNextOneTicks() throws Exception {
        // The activity is set up and destroyed at once; every player it created must then be in
        // END, that is, released.
        Robolectric.buildActivity(FingerprintActivity.class).setup().destroy();
        for (MediaPlayer p : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        }
        FingerprintActivity next = open();
        View pad = next.findViewById(R.id.touch_pad);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // tickSound is read directly from the activity; a tick must start while the finger is
        // still down, with 3000 given to AdScreens.until as its limit.
        assertTrue("a tick within 600 ms", AdScreens.until(() -> next.tickSound.isPlaying(), 3000));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void backIsSwallowedUntilTheUnlock() {
        prefs().putInt("unlock_times", 0).commit();
        FingerprintActivity a = open();
        // Back is swallowed while locked, but after the unlocking scan it closes the screen even
        // before the delayed finish runs.
        assertFalse(backCloses(a));
        scan(a);
        assertTrue(backCloses(a));
    }

    @Test
    public void otherCountShakesAndToastsTheTipNamingTheCount() {
        FingerprintActivity a = open();
        // With no unlock_times saved the tip names three, so a zero-tick release is a wrong count:
        // the shake view gets an animation and the pad stays visible.
        scan(a);
        assertNotNull(a.findViewById(R.id.shake_view).getAnimation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.touch_pad).getVisibility());
        assertEquals("Hold your finger on the pad for three to unlock.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // the wrong sound (the only one playing: no tick came) at vol_beep 5 * 0.03
        MediaPlayer playing = players.stream().filter(MediaPlayer::isPlaying).findFirst().get();
        assertEquals(0.15f, shadowOf(playing).getLeftVolume(), 0.001f);
    }

    @Test
    public void customTipWhenChosenBlankFallsBackAndNoTipWhenOff() {
        prefs().putBoolean("cb_use_custom_tip", true).putString("tip_custom_text", "Nope").commit();
        assertEquals("Nope", tipAfterWrongScan());
        // Saved preferences carry over between the calls: the custom tip stays chosen, but text of
        // only spaces falls back to the built-in tip, now naming two.
        prefs().putString("tip_custom_text", "  ").putInt("unlock_times", 2).commit();
        assertEquals("Hold your finger on the pad for two to unlock.", tipAfterWrongScan());
        // With tips off no toast is shown, so the latest toast text is null.
        prefs().putBoolean("cb_tipshow", false).commit();
        assertEquals(null, tipAfterWrongScan());
    }

    @Test
    public void statusBarHiddenWhenOffAndLockTextShown() {
        prefs().putBoolean("cb_status_bar", false).putString("text_text", "Mine").commit();
        FingerprintActivity a = open();
        // The bar is made INVISIBLE, not GONE, so it still takes its space in the layout.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.status_bar).getVisibility());
        assertEquals("Mine", ((TextView) a.findViewById(R.id.masked_text)).getText().toString());
    }

    @Test
    public void statusBarIconsFollowBatteryAndSignal() {
        FingerprintActivity a = open();
        View bar = a.findViewById(R.id.status_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5));
        // The trailing space keeps a name from matching as the start of a longer one.
        assertTrue(drawn(bar).contains("drawable/dqn0 "));
        // At the same level 95 the icon differs by charging status alone: charging gives jdg1, not
        // charging gives dqfa.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 95)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        assertTrue(drawn(bar).contains("drawable/jdg1 "));
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 95));
        assertTrue(drawn(bar).contains("drawable/dqfa "));
        TelephonyManager tm = (TelephonyManager) bar.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow hands back the listener the status bar registered, so signal changes can be
        // fed straight in: 2 shows signal_1, -1 shows signal_4.
        shadowOf(tm).getListener().onSignalStrengthChanged(2);
        assertTrue(drawn(bar).contains("drawable/stat_sys_signal_1 "));
        shadowOf(tm).getListener().onSignalStrengthChanged(-1);
        assertTrue(drawn(bar).contains("drawable/stat_sys_signal_4 "));
    }

    @Test
    public void clockShowsTheChosenFormatAndRefreshesOnTimeTick() {
        prefs().putString("time_format", "2").commit();
        FingerprintActivity a = open();
        TextView clock = null;
        // The clock is found by type among the status bar's siblings; if several match, the last
        // one is kept.
        ViewGroup root = (ViewGroup) a.findViewById(R.id.status_bar).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TCDigitalClock) {
                clock = (TextView) root.getChildAt(i);
            }
        }
        // Format "2" is a 12-hour clock with an AM or PM suffix, such as "9:05 PM".
        String pattern = "\\d{1,2}:\\d{2} (AM|PM)";
        assertTrue(clock.getText().toString(), clock.getText().toString().matches(pattern));
        // Blanking the clock first means only the ACTION_TIME_TICK broadcast can bring the time
        // back.
        clock.setText("");
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(clock.getText().toString().matches(pattern));
    }

    @Test
    public void gradientStandsStillWhileTheScreenIsOff() {
        // The screen is marked off before the activity opens, so the gradient starts out still.
        ScreenMonitor.getInstance().setScreenOn(false);
        MaskedTextView text = open().findViewById(R.id.masked_text);
        assertFalse(moves(text));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(moves(text));
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(moves(text));
    }

    /** Draws the text once: true when the gradient is shifted and the next frame is asked for. */
    private static boolean moves(MaskedTextView text) {
        // Clears the flag first so only an invalidate from this draw counts.
        shadowOf(text).clearWasInvalidated();
        text.draw(new Canvas());
        // getLocalMatrix returns true only for a non-identity local matrix, that is, when the
        // gradient has been shifted.
        boolean shifted = text.getPaint().getShader().getLocalMatrix(new Matrix());
        // A shifted frame and a request for the next frame must always go together.
        assertEquals(shifted, shadowOf(text).wasInvalidated());
        return shifted;
    }
}
