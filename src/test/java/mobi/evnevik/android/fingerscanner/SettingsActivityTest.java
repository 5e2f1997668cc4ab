/*
 * Robolectric tests of the settings screen, driven as a user would: tapping rows of the preference
 * list, clicking menu items by id, and pressing buttons in the dialogs these open. Service starts
 * and stops are read from the application's shadow queues, so a test sometimes drains an entry,
 * such as the stop recorded on open, before checking the one it cares about. Results are checked
 * in shared preferences, preference summaries, toasts, started activities and the activity's
 * finishing state.
 */
package mobi.evnevik.android.fingerscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import mobi.evnevik.android.fw3.control.ExitDialog;
import mobi.evnevik.stub.StandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, its menu and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @ClassRule
    public static final StandIn standIn = new StandIn();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps the preference's row in the settings list, as the user does. */
    private static void tap(SettingsActivity a, String key) {
        // The row is found by identity in the list adapter, then clicked with a null view, and the
        // main looper is idled so the click's work completes.
        Preference p = a.findPreference(key);
        ListView list = a.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == p) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A preference not shown as a row fails the test at once rather than being skipped.
        throw new AssertionError("no row for " + key);
    }

    private static String nextService(boolean started) {
        ShadowApplication sa = shadowOf(app());
        // Reading consumes the queue entry; null when nothing was started or stopped since the
        // last read.
        Intent i = started ? sa.getNextStartedService() : sa.getNextStoppedService();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static ExitDialog exitDialog() {
        // The first exit dialog still showing is returned, skipping any earlier ones already
        // dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ExitDialog && d.isShowing()) {
                return (ExitDialog) d;
            }
        }
        throw new AssertionError("no exit dialog");
    }

    @Test
    public void enableStartsAndStopsTheService() {
        SettingsActivity a = open();
        assertEquals(a.getString(R.string.message_welcome), ShadowToast.getTextOfLatestToast());
        // brought in line on start: unchecked, so stopped
        assertEquals(SleepService.class.getName(), nextService(false));
        // Checking the box starts SleepService and saves true; unchecking it stops the service and
        // saves false.
        tap(a, "cb_enable");
        assertEquals(SleepService.class.getName(), nextService(true));
        assertTrue(prefs().getBoolean("cb_enable", false));
        tap(a, "cb_enable");
        assertEquals(SleepService.class.getName(), nextService(false));
        assertFalse(prefs().getBoolean("cb_enable", true));
    }

    @Test
    public void autostartAndCustomTipChangesAreRefused() {
        SettingsActivity a = open();
        tap(a, "cb_autostart");
        tap(a, "cb_use_custom_tip");
        // Both taps are refused: the boxes stay unchecked and nothing is written to preferences.
        assertFalse(((CheckBoxPreference) a.findPreference("cb_autostart")).isChecked());
        assertFalse(((CheckBoxPreference) a.findPreference("cb_use_custom_tip")).isChecked());
        assertFalse(prefs().getBoolean("cb_autostart", false));
        assertFalse(prefs().getBoolean("cb_use_custom_tip", false));
    }

    @Test
    public void timeFormatSummaryFollowsTheChoice() {
        prefs().edit().putString("time_format", "2").commit();
        SettingsActivity a = open();
        String[] entries = a.getResources().getStringArray(R.array.time_formats);
        Preference p = a.findPreference("time_format");
        // The summary shows the entry whose index equals the saved value: "2" gives entries[2].
        assertEquals(entries[2], p.getSummary());
        tap(a, "time_format");
        // Choosing item 1 in the list dialog saves "1" and moves the summary to entries[1].
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(entries[1], p.getSummary());
        assertEquals("1", prefs().getString("time_format", null));
    }

    @Test
    public void passwordIsSavedOnlyWithFourDigits() {
        SettingsActivity a = open();
        EditTextPreference p = (EditTextPreference) a.findPreference("password");
        tap(a, "password");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        p.getEditText().setText("123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Three digits are rejected: nothing is saved and an alert explains the rule.
        assertNull(prefs().getString("password", null));
        assertEquals("Password MUST be a 4 digits code.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(a, "password");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        p.getEditText().setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", prefs().getString("password", null));
    }

    @Test
    public void seekBarPersistsEachMove() {
        SettingsActivity a = open();
        tap(a, "unlock_times");
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = findSeekBar(dialog.getWindow().getDecorView());
        assertEquals(10, bar.getMax());
        // Each setProgress is saved at once, with no OK button involved.
        bar.setProgress(7);
        assertEquals(7, prefs().getInt("unlock_times", -1));
        dialog.cancel();
        // Even after the dialog is cancelled, a move of the bar is still saved.
        bar.setProgress(2);
        assertEquals(2, prefs().getInt("unlock_times", -1));
    }

    private static SeekBar findSeekBar(View v) {
        // Depth-first search that returns the first SeekBar found, or null when the tree has none.
        if (v instanceof SeekBar) {
            return (SeekBar) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SeekBar s = findSeekBar(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    @Test
    public void testItemOpensTheLockScreenPreview() {
        SettingsActivity a = open();
        // Menu item id 1 opens FingerprintActivity with START_TYPE "preview" and slides it in from
        // the bottom.
        shadowOf(a).clickMenuItem(1);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(FingerprintActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("preview", next.getStringExtra("START_TYPE"));
        assertEquals(R.anim.slide_in_bottom_top, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void aboutAndHelpItemsShowTheirDialogs() {
        SettingsActivity a = open();
        // Items 4 and 5 each show an alert dialog with their own message.
        shadowOf(a).clickMenuItem(4);
        assertEquals(a.getString(R.string.menu_about_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(a).clickMenuItem(5);
        assertEquals(a.getString(R.string.menu_help_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void exitOkStopsTheServiceAndCloses() {
        SettingsActivity a = open();
        // Drains the stop recorded on open, so the stop checked below must come from the exit
        // dialog.
        nextService(false);
        shadowOf(a).clickMenuItem(6);
        exitDialog().findViewById(R.id.dialog_ex_btn_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(SleepService.class.getName(), nextService(false));
    }

    @Test
    public void backShowsExitDialogWhoseHideClosesLeavingTheServiceRunning() {
        // With cb_enable saved as true, opening starts the service instead of stopping it.
        prefs().edit().putBoolean("cb_enable", true).commit();
        SettingsActivity a = open();
        assertEquals(SleepService.class.getName(), nextService(true));
        // Back is consumed and shows the exit dialog instead of closing; cancel only dismisses the
        // dialog.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        exitDialog().findViewById(R.id.dialog_ex_btn_cancel).performClick();
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Hide finishes the activity but stops nothing, so the service started on open keeps
        // running.
        exitDialog().findViewById(R.id.dialog_ex_btn_hide).performClick();
        assertTrue(a.isFinishing());
        assertNull(nextService(false));
    }
}
