/*
 * Covers the launcher path, where SplashActivity opens the first guide, the main screen, or an
 * update prompt depending on the server. launch and tile are static helpers that start the app
 * from its launcher entry; both expect the splash screen to hand off and finish. The update test
 * serves an edited copy of the stub apps.json, so the server reports a newer version code.
 */
package video.ToMp3.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.AppServer;

import video.ToMp3.converter.activity.MainActivity;
import video.ToMp3.converter.activity.SplashActivity;
import video.ToMp3.converter.function.AppPref;
import video.ToMp3.converter.introScreen.Guide_Demo1_union;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestDevice.reset();
    }

    /** Starts the app from its launcher entry, as Android would, and returns the screen it reaches. */
    public static Activity launch() {
        // Resolved from the manifest's launcher entry, not built by hand, so the splash starts the
        // way the home screen would start it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Activity next = TestDevice.next(splash);
        // The splash must finish itself, so that back from the next screen does not return to it.
        assertTrue(splash.isFinishing());
        return next;
    }

    /** Launches the app to its main screen, lets it load the videos, taps a tile and returns the screen it opens. */
    public static <T extends Activity> T tile(int id) {
        MainActivity main = (MainActivity) launch();
        // Gives the main screen time to load its videos before the tile is tapped.
        TestDevice.idle(500);
        main.findViewById(id).performClick();
        return TestDevice.next(main);
    }

    @Test
    public void freshInstallOpensTheFirstGuideThenTheMainScreenOnceTheIntroWasSeen() {
        // After reset the intro has not been seen, so the first guide opens.
        assertEquals(Guide_Demo1_union.class, launch().getClass());

        new AppPref(RuntimeEnvironment.getApplication()).setIntroView(true);
        MainActivity main = (MainActivity) launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.video_to_audio).getVisibility());
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
    }

    @Test
    public void newerServerVersionOffersUpdateOrLater() throws Exception {
        File apps = File.createTempFile("apps", ".json");
        // Only current_version_code changes, from "1" to "112", in a temporary copy; the stub file
        // itself is untouched.
        Files.writeString(apps.toPath(), Files.readString(Paths.get("stubs/server/apps.json"))
                .replace("\"current_version_code\": \"1\"", "\"current_version_code\": \"112\""));
        AppServer server = AppServer.start(0, apps);
        System.setProperty("app.server.url", server.url());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // With null, the first AlertDialog to appear is returned.
            AlertDialog later = dialog(null);
            // Later dismisses the prompt, and startup continues to the first guide.
            later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(Guide_Demo1_union.class, TestDevice.next(splash).getClass());

            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The previous dialog stays the latest until the new one shows, so the wait skips it.
            dialog(later).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent store = TestDevice.started(splash);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(IntroServerTest.STORE, store.getDataString());
            assertTrue(splash.isFinishing());
        } finally {
            server.stop();
            System.clearProperty("app.server.url");
        }
    }

    /** Waits (running the main looper) for a dialog other than {@code previous}. */
    private static AlertDialog dialog(Dialog previous) {
        // Polls up to 500 looper turns, comparing by identity against previous.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == previous; i++) TestDevice.idle(0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
