/*
 * Starts the app as a user would. LauncherActivity must hand over to HomeActivity and finish, and
 * HomeActivity, built from the launcher's intent and made visible, must show the consult tab
 * label. Each of the four tabs is then clicked, and the test waits until the fragment container
 * shows a text expected for that tab. Finally the test returns to the consult tab and writes a PNG
 * of the drawn window; native graphics mode lets the bitmap hold real pixels.
 */
package com.zenvator.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenvator.patient.ui.login.LauncherActivity;

import config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's start (the README's start command): the stand-in server, then LauncherActivity, which
 * opens HomeActivity; each of the four tabs shows its fragment. Prints what the home screen shows
 * and saves a picture of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends ServerTestCase {

    @Test
    public void launcherOpensHome() throws IOException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Consumes the launcher's start; its intent, extras included, is reused to build
        // HomeActivity.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // visible() attaches the window so the decor view is laid out, and the picture later takes
        // its width and height.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        View screen = home.getWindow().getDecorView();
        String text = shownText(screen);
        System.out.println("HomeActivity shows:\n" + text);
        assertTrue(text.contains(home.getString(R.string.base_tab_consult)));

        // Each tab shows its fragment.
        String[] shows = {"My consult", "Li Ming", "Consultation messages", AppConfig.getInstance().getString("userName")};
        // shows and tabs are matched by index, so both arrays must keep the same order; the last
        // expected text is the stored user name.
        int[] tabs = {R.id.home_tab_consult, R.id.home_tab_health, R.id.home_tab_msg, R.id.home_tab_me};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // Copied into an effectively final local so the lambda can capture it.
            String shown = shows[i];
            waitFor(() -> shownText(home.findViewById(R.id.home_container)).contains(shown));
        }
        home.findViewById(R.id.home_tab_consult).performClick();
        // Runs the switch back to the consult tab before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The home.picture system property can redirect the output. The default is
        // target/home.png, and the directory must already exist for the stream to open.
        File file = new File(System.getProperty("home.picture", "target/home.png"));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
