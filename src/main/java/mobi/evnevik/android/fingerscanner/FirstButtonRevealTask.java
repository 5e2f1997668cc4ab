/*
 * SettingsActivity.onResult posts this task when the list ads are ready. It makes the first ad
 * button visible, sends a reveal report with code "6" built from the stored ad config, and writes
 * a random count into the button's last text child. SettingsActivity.onClick removes that last
 * child when the button is pressed.
 */
package mobi.evnevik.android.fingerscanner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.Random;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.device.util.ReportUtil;

final class FirstButtonRevealTask implements Runnable {
    final SettingsActivity activity;

    FirstButtonRevealTask(SettingsActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        View button = activity.findViewById(R.id.ad_first_button);
        button.setVisibility(View.VISIBLE);
        // Reads activity.adState, which onResult sets before posting this task.
        Map m = ReportUtil.buildRequestMap("6", activity.adState.getConfig());
        AdManager.getInstance().reportList(m);
        if (button instanceof ViewGroup) {
            ViewGroup v = (ViewGroup) button;
            int count = v.getChildCount();
            if (count >= 2) {
                View child = v.getChildAt(count - 1);
                if (child instanceof TextView) {
                    Random r = new Random();
                    // nextInt(3) yields 0 to 2, so the shown number is 1, 2 or 3.
                    int number = r.nextInt(3) + 1;
                    ((TextView) child).setText(String.valueOf(number));
                }
            }
        }
    }
}
