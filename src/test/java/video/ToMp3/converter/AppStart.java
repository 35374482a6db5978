/*
 * Runs the app end to end under Robolectric against a local AppServer started with port 0 and a
 * JSON file. The server's URL goes into the app.server.url property that Constant.getBaseUrl
 * reads. The launcher screen is then started and each guide card is clicked in turn until the main
 * screen appears. There the drawer is opened and printed, and the server is asked what it recorded
 * for app 3 and this device. The finally block stops the server and clears the property, so later
 * code falls back to the default address.
 */
package video.ToMp3.converter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.AppServer;
import video.ToMp3.converter.function.PublicMethod;

/**
 * The README's start command (not a test: the suite skips it): starts the app's server stand-in,
 * starts the app from its launcher on a fresh install, goes through the three guide cards to the
 * main screen and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestDevice.reset();
        AppServer server = AppServer.start(0, new File("stubs/server/apps.json"));
        // Set before the launch so that the app's first server call already goes to this server.
        System.setProperty("app.server.url", server.url());
        System.out.println("App server running at " + server.url());
        try {
            Activity screen = StartTest.launch();
            // Each pass prints the current screen, clicks its card and moves to the screen that
            // click opened; after the third card, screen must hold the drawer layout.
            for (int card : new int[]{R.id.guide1, R.id.guide2, R.id.guide3}) {
                print(screen, screen.getWindow().getDecorView());
                screen.findViewById(card).performClick();
                screen = TestDevice.next(screen);
            }
            // Child 0 is the main content and child 1 the drawer panel, as DrawerLayout lays them
            // out.
            DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
            print(screen, drawer.getChildAt(0));
            screen.findViewById(R.id.drawer_menu).performClick();
            IntroServerTest.frames(screen);
            System.out.println("Drawer (open: " + drawer.isDrawerOpen(drawer.getChildAt(1)) + "):");
            // null prints the panel's views without a screen-name line.
            print(null, drawer.getChildAt(1));
            // The same string the app sends as unique_device_no, so the server's records are found
            // under it.
            String device = PublicMethod.getDeviceName(RuntimeEnvironment.getApplication());
            System.out.println("Server: downloads of app 3 from \"" + device + "\": " + server.count("3", device));
            System.out.println("Server: session issued and sent as acc-key: " + server.key("3", device));
        } finally {
            server.stop();
            System.clearProperty("app.server.url");
            System.out.println("App server stopped");
        }
    }

    /** Prints the activity, then each visible tile (a view with an id and a click listener) with its texts, and loose texts. */
    static void print(Activity activity, View root) {
        if (activity != null) System.out.println("Screen: " + activity.getClass().getName());
        walk(root);
    }

    /**
     * An invisible or gone view ends the walk for its whole subtree. A view with an id and a click
     * listener prints once with all the texts beneath it and is not entered, so its labels are not
     * printed twice; other text views print alone, and other groups are walked.
     */
    private static void walk(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() != View.NO_ID && view.hasOnClickListeners()) {
            System.out.println("  [" + view.getResources().getResourceEntryName(view.getId()) + "] " + texts(view).trim());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) walk(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String texts(View view) {
        // Depth first, with a space before each text and no visibility check; for example, a tile
        // holding "Cut" and "Video" gives " Cut Video", which walk trims.
        if (view instanceof TextView) return " " + ((TextView) view).getText();
        String all = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }
}
