package mobi.evnevik.android.fw3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mobi.evnevik.android.fingerscanner.R;
import mobi.evnevik.android.fingerscanner.SettingsActivity;
import mobi.evnevik.stub.AdServerStub;
import mobi.evnevik.stub.AdServerStub.Request;

/** Test support for the SDK's screens: a fresh SDK process, the settings screen, bounded waits. */
public final class AdScreens {

	/**
	 * Static helpers only.
	 */
	private AdScreens() {
	}

	/** Runs the main looper (when called on it) until the condition holds or millis pass. */
	public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Off the main thread this only polls, so other threads must make the condition true.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (condition.getAsBoolean()) {
				return true;
			}
			// Tested after the condition, so a condition that holds at the deadline still counts.
			// Returns false, never throws, so callers must check the result.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Polls every 20 ms.
			Thread.sleep(20);
		}
	}

	/** Waits (10 s at most) for a request, from the from-th on, that the test accepts. */
	public static Request await(AdServerStub stub, int from, Predicate<Request> test) throws InterruptedException {
		return await(stub, from, test, 10000);
	}

	public static Request await(AdServerStub stub, int from, Predicate<Request> test, long millis)
			throws InterruptedException {
		// A one-element array, because the lambda cannot assign a local.
		Request[] found = new Request[1];
		until(() -> {
			List<Request> all = stub.requests();
			// from is clamped, so a mark past the current size gives an empty range, not an
			// exception. For example, from 5 with 3 requests gives subList(3, 3).
			for (Request r : all.subList(Math.min(from, all.size()), all.size())) {
				if (test.test(r)) {
					found[0] = r;
					return true;
				}
			}
			return false;
		}, millis);
		// Null when nothing matched in time.
		return found[0];
	}

	/** A request whose path holds pathPart and whose params hold these key/value pairs. */
	public static Predicate<Request> hit(String pathPart, String... keyValues) {
		return r -> {
			// keyValues holds key/value pairs, so its length must be even.
			for (int i = 0; i < keyValues.length; i += 2) {
				// Called on the expected value, so a missing param (null) fails without a
				// NullPointerException.
				if (!keyValues[i + 1].equals(r.params.get(keyValues[i]))) {
					return false;
				}
			}
			return r.path().contains(pathPart);
		};
	}

	/** The settings screen as the app starts it, once its first ad button is revealed (15 s at most). */
	public static SettingsActivity settings(Intent intent) throws InterruptedException {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// The result is not checked: after 15 s the activity is returned as it stands.
		until(() -> a.findViewById(R.id.ad_first_button).getVisibility() == View.VISIBLE, 15000);
		return a;
	}

	public static SettingsActivity settings() throws InterruptedException {
		return settings(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
	}

	/** The dialogs of this type shown so far. */
	public static <T extends Dialog> List<T> shown(Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d)) {
				list.add(type.cast(d));
			}
		}
		return list;
	}

	/** Installs a package with a launcher activity on the device. */
	public static void install(String pkg) {
		// The launcher activity is named by the package plus ".Main".
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** A config reply (single quotes for double) with these d_ctrl nodes; the others are off. */
	public static String config(String dCtrl) {
		StringBuilder off = new StringBuilder();
		for (String node : new String[] {"update", "wechat", "cku", "gift", "exit", "list", "own"}) {
			// A node counts as given when its quoted name appears anywhere in dCtrl.
			if (!dCtrl.contains("'" + node + "'")) {
				off.append(",'").append(node).append("':{'show':'0'}");
			}
		}
		// Each off entry starts with a comma, so dCtrl must hold at least one node. Every single
		// quote becomes a double quote, so values cannot contain apostrophes.
		return ("{'base':{'host':'http://enres3.host-e.example/','rid_c':'rid-t','reqdt_c':'2014-08-26',"
				+ "'adupdate':'0'},'d_ctrl':{" + dCtrl + off + "}}").replace('\'', '"');
	}
}
