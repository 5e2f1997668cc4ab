/*
 * Follows the launch chain from the launcher intent to the first activity that stays open, then
 * dumps that screen. The AdServerStub is started and set as proxy before any activity is built,
 * and it is stopped only after the picture is written. The decor view is walked for visible text
 * and drawn into an ARGB_8888 bitmap of its own laid-out size, which is then compressed to PNG at
 * quality 100.
 */
package mobi.evnevik.android.fingerscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import mobi.evnevik.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as the device: resolves the manifest's launcher intent, starts
 * that activity (and each activity it hands on to), prints the screen's visible text and saves a
 * picture of it as target/start.png. Run with {@code mvn test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AdServerStub server = new AdServerStub();
        server.start();
        server.useAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Idling the main looper runs work the activity posted during setup, so a finish or
            // start issued from a posted runnable is seen by the next line.
            shadowOf(Looper.getMainLooper()).idle();
            // Only a finishing activity hands on, to the next intent it started; one that stays
            // open, or finishes without starting another, ends the loop and is the screen
            // captured.
            intent = activity.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
        }
        View screen = activity.getWindow().getDecorView();
        printText(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
        server.stop();
    }

    private static void printText(View view) {
        // A hidden view's whole subtree is skipped, and empty text views print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
