package com.solrazo.cycle.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrazo.cycle.stub.server.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the app under Robolectric with the backend stand-in, from the
 * manifest's launcher through every screen it opens, printing each screen's texts and saving a
 * screenshot of it under target/screens/. With -Dstart.user=CODE a rider signed in with that Grab
 * auth code is stored first. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        BackendStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // The fix comes before sign-in and the launcher, so any screen that reads the position or
        // country sees Singapore.
        AppRun.locationFix(1.3521, 103.8198, "SG");
        // An absent or empty property leaves the app signed out.
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            AppRun.signIn(user);
        }
        File screens = new File("target/screens");
        screens.mkdirs();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        // Stops after ten screens, or earlier when follow returns null because the current screen
        // started nothing.
        for (int n = 1; screen != null && n <= 10; n++) {
            show(n, screen, screens);
            // The screen has a few seconds (app time and network) to open the next one.
            Activity current = screen;
            // until is wall-clock time, so a screen that never starts another one gives up after
            // about 5 s, well inside waitFor's 20 s limit.
            long until = System.currentTimeMillis() + 5000;
            AppRun.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || System.currentTimeMillis() > until);
            screen = AppRun.follow(current);
        }
        BackendStandIn.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Prints a header and the texts, then draws the decor view into a bitmap of its current size.
     * Math.max(1, ...) keeps createBitmap from getting a zero width or height when the view has no
     * size.
     */
    private static void show(int n, Activity screen, File dir) throws IOException {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + n + " " + screen.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("   " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Prefixing the screen number, as in 1-<ScreenName>.png, keeps the files in the order the
        // screens were visited.
        File file = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    /**
     * Recurses depth-first in child order, so texts come out in view-tree order. A view that is
     * not shown ends the walk for its whole subtree. Empty texts are dropped, and line breaks
     * become spaces so each text prints on one line.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
