/*
 * Uses Robolectric with native graphics, so drawing the decor view paints real pixels. The launch,
 * the optional menu click and three seconds of main-looper time share one try block. Any throwable
 * there ends the run after printing its message and first app frame, with no failure and no
 * picture. Otherwise the picture and texts come from the window as it stands after that idle time.
 */
package com.pridanor.internetmeter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app as a phone's launcher does, with the
 * application first and then the activity of its launcher intent, opens the menu screen that the
 * property "screen" names (e.g. -Dscreen=settings), saves a picture of the window to
 * target/screen.png and prints the texts on screen. Run alone: its name is no test's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        try {
            activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            String screen = System.getProperty("screen", "");
            // The property is prefixed with "menu_" to form a menu item id, so it takes the item
            // names of the main menu, e.g. settings for menu_settings.
            if (!screen.isEmpty())
                shadowOf(activity).clickMenuItem(app.getResources().getIdentifier("menu_" + screen, "id", app.getPackageName()));
            // Runs the main-looper work due in the next three seconds, such as the fragment
            // commits posted by the menu click.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        } catch (Throwable t) {
            System.out.println("The app stopped: " + t);
            // Only the innermost frame from the app's own package is printed, which points at the
            // failing app code without the library frames around it.
            for (StackTraceElement frame : t.getStackTrace())
                if (frame.getClassName().startsWith("com.pridanor")) {
                    System.out.println("    at " + frame);
                    break;
                }
            return;
        }
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
        printTexts(window);
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with all their children; visible text views, buttons
        // included, print their text in depth-first order.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
