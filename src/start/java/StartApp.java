/*
 * Starts ShopServer and points the diskonan.server property at it, then builds SplashActivity
 * under Robolectric on a 360×640 dp mdpi screen. For each activity in turn, settle() runs the main
 * looper until the app starts another activity or time runs out. show() then prints the activity's
 * visible text and saves a PNG of its window. The intent that was caught builds the next activity,
 * and the loop ends when no intent comes. The server is stopped in every case.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldemex.diskonan.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import shopstub.ShopServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app: the web-service stand-in on loopback, then the launcher
 * activity under Robolectric, following each activity the app starts by itself. For each one it
 * prints the name and visible text and writes a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start();
        // Set before any activity is built, so code that reads the property sees this server.
        System.setProperty("diskonan.server", server.baseUrl());
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The step number keeps screenshot names in order; the loop ends when settle() returns
            // null.
            for (int step = 1; activity != null; step++) {
                // Settling comes before show(), so delayed work such as a splash timer has run and
                // the captured screen is the settled one.
                Intent next = settle();
                show(step, activity);
                // The caught intent is passed to the builder so its extras reach the new activity;
                // asSubclass throws if the named class is not an Activity.
                activity = next == null ? null : Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the app run by itself for a few seconds; gives the activity it starts, if any. */
    private Intent settle() throws InterruptedException {
        // Forty rounds of 100 ms looper time plus a 50 ms real sleep give the app 4 s of simulated
        // time, at about 2 s of wall time, to start something.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // Reading the next started activity takes it off Robolectric's queue, so each intent
            // is seen only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The real sleep lets work on background threads finish and post its replies to the
            // looper.
            Thread.sleep(50);
        }
        return null;
    }

    private void show(int step, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        View decor = activity.getWindow().getDecorView();
        printText(decor);
        // createBitmap throws if the decor view has zero width or height, so the window must have
        // been laid out by this point.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist.
        File file = new File("target/start-" + step + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    private void printText(View view) {
        // A view that is not shown hides its whole subtree, so the subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty text is skipped, and so is a view whose global visible rectangle is empty, such as
        // a row clipped off screen.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
