/*
 * Robolectric tests of the help screen: its three picture pages and their cleanup, and each way it
 * moves on to SettingsActivity. assertSettingsOpened consumes the next started intent and checks
 * that help finished with the help_in and help_out transitions, so every path can share it.
 */
package mobi.evnevik.android.fingerscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import mobi.evnevik.stub.StandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The help screen (launcher) and its ways on to Settings. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @ClassRule
    public static final StandIn standIn = new StandIn();

    private static void assertSettingsOpened(HelpActivity help) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // activity started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(help.isFinishing());
        assertEquals(R.anim.help_in, shadowOf(help).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.help_out, shadowOf(help).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void pagesGetTheirPicturesOnStartAndFreeThemOnDestroy() {
        ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class).setup();
        // setup runs the whole start, so the help toast is already shown here.
        assertEquals(c.get().getString(R.string.help_toast), ShadowToast.getTextOfLatestToast());
        ViewGroup pages = c.get().findViewById(R.id.help_pages);
        assertEquals(3, pages.getChildCount());
        Bitmap[] bitmaps = new Bitmap[3];
        for (int i = 0; i < 3; i++) {
            bitmaps[i] = ((BitmapDrawable) pages.getChildAt(i).getBackground()).getBitmap();
            // Page i's bitmap comes from resource help_page_1 + i, so the three page ids must be
            // consecutive.
            assertEquals(R.drawable.help_page_1 + i, shadowOf(bitmaps[i]).getCreatedFromResId());
        }
        // Taking the activity down through pause, stop and destroy must recycle every page bitmap.
        c.pause().stop().destroy();
        for (Bitmap b : bitmaps) {
            assertTrue(b.isRecycled());
        }
    }

    @Test
    public void buttonOpensSettings() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.help_button).performClick();
        assertSettingsOpened(help);
    }

    @Test
    public void backOpensSettings() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // onKeyDown returns true because back is handled, opening Settings instead of simply
        // closing.
        assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertSettingsOpened(help);
    }

    @Test
    public void withStartHelpOffGoesStraightToSettingsKeepingTheFromExtra() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("cb_starthelp", false).commit();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra("from", "tcu3.notifyopen");
        // Only create runs: the redirect happens there, before any start, which is also why no
        // help toast appears.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, launch).create().get();
        // Peeking leaves the intent queued so assertSettingsOpened can still take it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("tcu3.notifyopen", next.getStringExtra("from"));
        assertSettingsOpened(help);
        assertNull(ShadowToast.getLatestToast());
    }
}
