package video.ToMp3.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertTrue(splash.isFinishing());
        return TestDevice.next(splash);
    }

    /** Launches the app to its main screen, lets it load the videos, taps a tile and returns the screen it opens. */
    public static <T extends Activity> T tile(int id) {
        MainActivity main = (MainActivity) launch();
        TestDevice.idle(500);
        main.findViewById(id).performClick();
        return TestDevice.next(main);
    }

    @Test
    public void freshInstallOpensTheFirstGuideThenTheMainScreenOnceTheIntroWasSeen() {
        assertEquals(Guide_Demo1_union.class, launch().getClass());

        new AppPref(RuntimeEnvironment.getApplication()).setIntroView(true);
        MainActivity main = (MainActivity) launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.video_to_audio).getVisibility());
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
    }
}
