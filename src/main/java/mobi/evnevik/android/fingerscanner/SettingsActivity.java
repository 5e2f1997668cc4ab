/*
 * Preference screen that starts or stops SleepService to match the cb_enable checkbox and hosts
 * two ad buttons. onCreate hides both buttons and asks AdManager for ads. onResult stores the
 * first usable AdLoadState and posts the reveal tasks for whichever buttons have ads ready, and
 * onClick then opens the matching dialog from that stored state. The back key and the exit menu
 * item both go through showExitDialog, whose ExitDialogListener decides whether the service is
 * stopped too.
 */
package mobi.evnevik.android.fingerscanner;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import mobi.evnevik.android.fw3.AdLoadState;
import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.ResultCallback;
import mobi.evnevik.android.fw3.control.ExitDialog;
import mobi.evnevik.android.fw3.control.ListDialog;
import mobi.evnevik.android.fw3.control.OwnDialog;
import mobi.evnevik.android.fw3.device.util.ReportUtil;

public class SettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, View.OnClickListener, ResultCallback {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Null until onResult accepts a state; the reveal tasks, onClick and showExitDialog all read
     * it.
     */
    AdLoadState adState;

    @Override
    public final void onResult(AdLoadState state) {
        // Results are dropped once the activity is finishing, and null results are ignored.
        if (!isFinishing() && state != null) {
            // Accept the first result, or replace a stored one that is empty; a non-empty stored
            // state is kept and later results are ignored.
            if (!ready || (adState != null && adState.isEmpty())) {
                AdManager.getInstance().reportAdsWithoutImage();
                // adState must be set before the reveal tasks run, because they read
                // activity.adState.
                adState = state;
                ready = true;
                // runOnUiThread runs the task at once when already on the UI thread and posts it
                // otherwise, so the views change on the UI thread.
                if (state.getList().isReady()) {
                    runOnUiThread(new FirstButtonRevealTask(this));
                }
                if (state.getOwn().isReady()) {
                    runOnUiThread(new SecondButtonRevealTask(this));
                }
            }
        }
    }

    private void showExitDialog() {
        // Before any ad result arrives, the dialog gets null exit and config values.
        ExitDialog exitDialog = new ExitDialog(this, adState != null ? adState.getExit() : null, adState != null ? adState.getConfig() : null);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setClickListener(new ExitDialogListener(this));
        exitDialog.show();
    }

    /**
     * Reset to false in onCreate before showAd, so the first non-null result after creation is
     * accepted.
     */
    private boolean ready = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_first_button: {
                // adState is set here because the buttons stay GONE until onResult stores it and
                // then posts the reveal tasks.
                ListDialog listDialog = new ListDialog(this, R.style.cpi_landing_dialog, adState.getList().getAds(), adState.getConfig());
                listDialog.setCanceledOnTouchOutside(false);
                listDialog.show();
                Map m = ReportUtil.buildRequestMap("1", adState.getConfig());
                // Uses the same list report builder as the reveal, with code "1" and e1 set to
                // "2".
                m.put("e1", "2");
                AdManager.getInstance().reportList(m);
                if (v instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) v;
                    int count = vg.getChildCount();
                    if (count >= 2) {
                        // Drops the random count badge that FirstButtonRevealTask wrote into the
                        // last child. Removal needs at least two children, so a button with
                        // exactly two children loses one only on its first click.
                        vg.removeViewAt(count - 1);
                    }
                }
                break;
            }
            case R.id.ad_second_button: {
                OwnDialog ownDialog = new OwnDialog(this, adState.getOwn().getAds(), adState.getConfig());
                ownDialog.setCanceledOnTouchOutside(false);
                ownDialog.show();
                // Click report code "2" goes to reportOwn, the same channel SecondButtonRevealTask
                // uses with code "1" on reveal.
                Map m = ReportUtil.buildRequestMap("2", adState.getConfig());
                AdManager.getInstance().reportOwn(m);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        setContentView(R.layout.settings_ad_buttons);

        findViewById(R.id.ad_first_button).setOnClickListener(this);
        findViewById(R.id.ad_second_button).setOnClickListener(this);
        // Both buttons start hidden; only the reveal tasks posted by onResult make them visible.
        findViewById(R.id.ad_first_button).setVisibility(View.GONE);
        findViewById(R.id.ad_second_button).setVisibility(View.GONE);
        String from = getIntent().getStringExtra("from");
        Map<String, String> adParams = new HashMap<String, String>();
        // Notification origins map to isnotifycku "1" or "2"; any other or missing "from" sends an
        // empty parameter map.
        if ("tcu3.notifycku".equals(from)) {
            adParams.put("isnotifycku", "1");
        } else if ("tcu3.notifyopen".equals(from)) {
            adParams.put("isnotifycku", "2");
        }
        ready = false;
        AdManager.getInstance().init(getApplicationContext());
        AdManager.getInstance().showAd(this, adParams);

        findPreference("cb_enable").setOnPreferenceChangeListener(this);
        // onPreferenceChange refuses these two, so they need the listener too.
        findPreference("cb_autostart").setOnPreferenceChangeListener(this);
        findPreference("cb_use_custom_tip").setOnPreferenceChangeListener(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // time_format holds a string index into R.array.time_formats and defaults to "0"; for
        // example "2" selects the third entry. A non-numeric value, or an index past the array's
        // end, throws here.
        int value = Integer.parseInt(preferences.getString("time_format", "0"));
        String summaryArray[] = getResources().getStringArray(R.array.time_formats);
        String summary = summaryArray[value];
        Preference time_format = findPreference("time_format");
        time_format.setSummary(summary);
        time_format.setOnPreferenceChangeListener(this);
        Toast.makeText(getApplicationContext(), R.string.message_welcome, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 1 to 6 are the cases in onOptionsItemSelected; ids 2 and 3 have no action
        // there.
        MenuItem item = menu.add(Menu.NONE, 1, 1, R.string.fingerscanner_test);
        item.setIcon(android.R.drawable.ic_media_play);

        item = menu.add(Menu.NONE, 2, 2, R.string.menu_settings);
        item.setIcon(android.R.drawable.ic_menu_edit);

        item = menu.add(Menu.NONE, 3, 3, R.string.menu_donate);
        item.setIcon(android.R.drawable.ic_menu_more);

        item = menu.add(Menu.NONE, 4, 4, R.string.menu_about);
        item.setIcon(android.R.drawable.ic_menu_info_details);

        item = menu.add(Menu.NONE, 5, 5, R.string.menu_help);
        item.setIcon(android.R.drawable.ic_menu_help);

        item = menu.add(Menu.NONE, 6, 6, R.string.menu_exit);
        item.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back is consumed and shows the exit dialog instead of finishing the activity
            // directly.
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 1: {
                Intent intent = new Intent(this, FingerprintActivity.class);
                // START_TYPE "preview" goes to FingerprintActivity when it is launched from this
                // menu.
                intent.putExtra("START_TYPE", "preview");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom_top, R.anim.nothing);
                break;
            }
            case 2:
                break;
            case 3:
                break;
            case 4: {

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.about_title)
                        .setMessage(R.string.menu_about_message)
                        .setPositiveButton(R.string.menu_ok, new AboutDialogListener(this))
                        .show();
                break;
            }
            case 5: {

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.help_title)
                        .setMessage(R.string.menu_help_message)
                        .setPositiveButton(R.string.help_ok, new HelpDialogListener(this))
                        .show();
                break;
            }
            case 6: {
                showExitDialog();
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        String key = preference.getKey();

        // Returning false rejects the change, so the cb_autostart checkbox keeps its stored value.
        if ("cb_autostart".equals(key)) {
            return false;
        }

        if ("cb_enable".equals(key)) {
            if (newValue.equals(true)) {
                startService(new Intent(this, SleepService.class));
            } else {
                stopService(new Intent(this, SleepService.class));
            }
        }

        if ("cb_use_custom_tip".equals(key)) {
            // Rejected like cb_autostart, leaving the stored value unchanged.
            return false;
        }

        if ("time_format".equals(key)) {
            if (preference instanceof ListPreference) {
                CharSequence entries[] = ((ListPreference) preference).getEntries();
                // newValue is the selected entry value, parsed as an index into the entries; for
                // example "1" shows the second entry as the summary.
                preference.setSummary(entries[Integer.parseInt((String) newValue)]);
            }
        }

        // Any other key, including cb_enable and time_format, is accepted and saved.
        return true;

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the activity becomes visible and brings the service back in line with the
        // saved checkbox; starting a service that is already running only delivers another start
        // command.
        boolean isChecked = ((CheckBoxPreference) findPreference("cb_enable"))
                .isChecked();
        if (isChecked) {
            startService(new Intent(this, SleepService.class));
        } else {
            stopService(new Intent(this, SleepService.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells AdManager the app has gone to the background whenever this screen stops.
        AdManager.notifyAppBackground(this);
    }
}
