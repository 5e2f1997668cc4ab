package mobi.evnevik.android.fingerscanner;

import android.view.View;

import java.util.Map;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.device.util.ReportUtil;

/**
 * Posted from onResult to show the second ad button and send its reveal report. It relies on
 * activity.adState already being set.
 */
final class SecondButtonRevealTask implements Runnable {
    final SettingsActivity activity;

    SecondButtonRevealTask(SettingsActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.findViewById(R.id.ad_second_button).setVisibility(View.VISIBLE);
        Map m = ReportUtil.buildRequestMap("1", activity.adState.getConfig());
        AdManager.getInstance().reportOwn(m);
    }
}
