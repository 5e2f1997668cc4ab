/*
 * Shows a set of help pages and sends the user on to SettingsActivity. That happens at once when
 * "cb_starthelp" is false, or later through the help button or the Back key. Each route forwards
 * the launching intent's extras, finishes this activity and plays the help transition. onStart
 * decodes one background bitmap per page, matched by position to consecutive help_page resources.
 * onDestroy recycles those bitmaps and then requests a garbage collection.
 */
package mobi.evnevik.android.fingerscanner;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import mobi.evnevik.android.fingerscanner.util.BitmapRecycler;
import mobi.evnevik.android.fw3.AdManager;

public class HelpActivity extends Activity implements OnClickListener {

    /**
     * overridePendingTransition comes right after startActivity and finish so the help_in and
     * help_out animations replace the default switch.
     */
    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class).putExtras(getIntent()));
        finish();
        overridePendingTransition(R.anim.help_in,
                R.anim.help_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the help button is handled; clicks on any other view do nothing.
            case R.id.help_button:
                openSettings();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager is initialized with this activity before the refresh call uses it.
        AdManager.getInstance().init(this);
        AdManager.refreshCampaign(this);
        
        // The preference defaults to true, so help shows with a toast unless it was turned off.
        // When it is off, settings opens, but the layout below is still set even though finish has
        // already been called.
        if (!PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("cb_starthelp", true)) {
            openSettings();
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.help_toast), Toast.LENGTH_LONG)
                    .show();
        }
        setContentView(R.layout.help);
        findViewById(R.id.help_button).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every child of the pages view must be a ViewGroup with a BitmapDrawable background, as
        // assigned in onStart.
        ViewGroup pages = (ViewGroup) findViewById(R.id.help_pages);
        int count = pages.getChildCount();
        ViewGroup page;
        BitmapDrawable drawable;
        for (int i = 0; i < count; i++) {
            page = (ViewGroup) pages.getChildAt(i);
            drawable = (BitmapDrawable) page.getBackground();
            BitmapRecycler.recycle(drawable);
        }

        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leads to the settings screen instead of just closing help, and the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openSettings();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Resources r = getResources();
        ViewGroup pages = (ViewGroup) findViewById(R.id.help_pages);
        int count = pages.getChildCount();
        ViewGroup page;
        Bitmap bitmap;
        for (int i = 0; i < count; i++) {
            page = (ViewGroup) pages.getChildAt(i);
            // Child i takes the drawable at resource id R.drawable.help_page_1 + i, so the order of the
            // children must match the order of the resources.
            bitmap = BitmapFactory.decodeResource(r, R.drawable.help_page_1 + i);
            page.setBackgroundDrawable(new BitmapDrawable(r, bitmap));
        }
    }
}
