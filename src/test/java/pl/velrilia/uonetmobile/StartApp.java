package pl.velrilia.uonetmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import pl.velrilia.uonetmobile.presentation.screens.auxiliary.LauncherActivity_;

/**
 * The start command (README "Start"): the stand-in school server, then the app as a phone starts it, from
 * LauncherActivity_ on; it prints the screen that shows and writes its screenshot to target/screenshots/.
 * With -Dlogin=true a token-form login (one pupil) runs first, so the start opens that pupil's default view.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    private Activity screen;

    /** The host's part: runs the main looper and starts each screen the app asks for, until none comes for 5 s. */
    private void host() {
        // Each new screen moves the deadline 5 s out again, so host() returns only once 5 s pass
        // with no screen asked for.
        for (long quiet = System.currentTimeMillis() + 5000; System.currentTimeMillis() < quiet; ) {
            settle();
            Intent asked = shadowOf((Application) context).peekNextStartedActivity();
            // An intent with no component is meant for the system or another app; it is taken off
            // the queue and printed rather than started.
            if (asked != null && asked.getComponent() == null)
                System.out.println("The app asks the system for " + shadowOf((Application) context).getNextStartedActivity());
            Activity next = startNext();
            if (next != null) {
                screen = next;
                quiet = System.currentTimeMillis() + 5000;
            }
        }
    }

    @Test
    public void start() throws Exception {
        startServer();
        if (Boolean.getBoolean("login")) {
            login("3S1W9X8Y", "gminadolna", "654321");
            // The screens the login leads to run to rest first, so the launcher below starts on a
            // settled app.
            host();
        }
        screen = start(LauncherActivity_.class, null);
        host();
        View view = screen.getWindow().getDecorView();
        // The decor view must be laid out by now: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + screen.getClass().getSimpleName() + ".png");
        // The mkdirs result is not checked; a folder that already exists is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen showing: " + screen.getClass().getName() + " (screenshot " + file + ")");
    }
}
