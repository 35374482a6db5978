/*
 * Runs the app against a local stub AppServer loaded from stubs/server/apps.json. It checks the
 * intro guides, the main screen's drawer actions, and the raw API calls. setUp starts a fresh
 * server for each test and publishes its URL in the app.server.url system property. tearDown stops
 * the server and clears that property. toGuide3 walks a fresh install through the three guides,
 * and main skips the intro. The server records download counts and issued session keys per app id
 * and device, and the tests query these directly.
 */
package video.ToMp3.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import androidx.core.view.GravityCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import server.AppServer;
import video.ToMp3.converter.RetrofitConnection.ApiClient;
import video.ToMp3.converter.RetrofitConnection.ApiInterface;
import video.ToMp3.converter.activity.MainActivity;
import video.ToMp3.converter.activity.WabViewActivity;
import video.ToMp3.converter.function.AppPref;
import video.ToMp3.converter.function.Constant;
import video.ToMp3.converter.function.PublicMethod;
import video.ToMp3.converter.introScreen.Guide_Demo2_union;
import video.ToMp3.converter.introScreen.Guide_Demo3_union;
import video.ToMp3.converter.jsonHelper.AppVersion;
import video.ToMp3.converter.jsonHelper.SetSessionResponse;
import video.ToMp3.converter.jsonHelper.StatusMessageResponse;

@RunWith(RobolectricTestRunner.class)
public class IntroServerTest {
    /**
     * The store page that the share text, the rate and more-apps actions, and the update dialog in
     * StartTest must all point to.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=video.ToMp3.converter";
    AppServer server;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        // Port 0 lets the server pick a free port, and url() reports the port it got.
        server = AppServer.start(0, new File("stubs/server/apps.json"));
        // Set before any activity or API call in a test, so every request goes to this stub.
        System.setProperty("app.server.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so later tests do not inherit the address of a server that has been stopped.
        System.clearProperty("app.server.url");
    }

    /** Launcher -> guide 1 -> 2 -> 3, whose tap posts the download counter; returns guide 3. */
    static Guide_Demo3_union toGuide3() {
        Activity guide1 = StartTest.launch();
        guide1.findViewById(R.id.guide1).performClick();
        Activity guide2 = TestDevice.next(guide1);
        guide2.findViewById(R.id.guide2).performClick();
        Guide_Demo3_union guide3 = TestDevice.next(guide2);
        // This tap sends the download-counter request. The caller decides its outcome by leaving
        // the server running or stopping it first.
        guide3.findViewById(R.id.guide3).performClick();
        return guide3;
    }

    static MainActivity main() {
        // With the intro marked as seen, launching goes straight to MainActivity.
        new AppPref(RuntimeEnvironment.getApplication()).setIntroView(true);
        return (MainActivity) StartTest.launch();
    }

    /** Draws a few frames: the drawer slides only while it is drawn, which the host does not do itself. */
    static void frames(Activity activity) {
        // A 1x1 bitmap is enough to run a draw pass. Four passes, with the looper idled after
        // each, let the drawer's slide finish.
        for (int i = 0; i < 4; i++) {
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            TestDevice.idle(0);
        }
    }

    @Test
    public void guidesReachMainScreenAndCountTheDownload() {
        // The server counts under this device name, so it must match what guide 3 sends.
        String device = PublicMethod.getDeviceName(RuntimeEnvironment.getApplication());
        Guide_Demo3_union guide3 = toGuide3();
        assertTrue(TestDevice.next(guide3) instanceof MainActivity);
        // One tap must record exactly one count for app id 3.
        assertEquals(1, server.count("3", device));
        assertTrue(new AppPref(guide3).getIntroView());
        // The session stored in preferences must be one the server issued and the same key saved
        // with the count.
        String session = new AppPref(guide3).getSession();
        assertTrue(server.issued(session));
        assertEquals(session, server.key("3", device));
    }

    @Test
    public void serverDownShowsToastAndStaysOnGuide3() {
        server.stop();
        Guide_Demo3_union guide3 = toGuide3();
        // The failure arrives asynchronously, so the test polls up to 100 looper turns for a toast
        // instead of waiting a fixed time.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) TestDevice.idle(0);
        assertEquals("Some Api Error, Restart App and Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(guide3.isFinishing());
        // The intro flag stays unset, so the next launch shows the guides again.
        assertFalse(new AppPref(guide3).getIntroView());
        guide3.onBackPressed();
        // Back from guide 3 must return to guide 2, which shows guide 3 did not finish.
        assertTrue(TestDevice.next(guide3) instanceof Guide_Demo2_union);
    }

    @Test
    public void shareAppOpensChooserWithStoreLink() {
        MainActivity main = main();
        main.findViewById(R.id.action_shareApps).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only containment is checked, because the share text wraps the link in other words.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
    }

    @Test
    public void rateUsAndMoreAppsOpenStorePage() {
        MainActivity main = main();
        // Both drawer entries must open the same store page.
        for (int id : new int[]{R.id.action_rateUS, R.id.action_moreApps}) {
            main.findViewById(id).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(STORE, view.getDataString());
        }
    }

    @Test
    public void pagesOpenInWebView() throws Exception {
        MainActivity main = main();
        // These are parallel arrays: each drawer entry is paired with the page it must load.
        int[] ids = {R.id.privacyPolicy, R.id.termsCondition, R.id.about};
        String[] pages = {"privacy_policy.html", "terms_condition.html", "support.html"};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            WabViewActivity web = TestDevice.next(main);
            // The WebView must load Constant.PAGE_URL plus the page name. The asset check below
            // only shows that a local copy with a heading is bundled.
            assertEquals(Constant.PAGE_URL + pages[i], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            assertTrue(new String(web.getAssets().open(pages[i]).readAllBytes()).contains("<h1>"));
        }
    }

    @Test
    public void backClosesDrawerThenExitDialogStaysOrExits() {
        MainActivity main = main();
        main.findViewById(R.id.drawer_menu).performClick();
        // The drawer is open only after the slide has been drawn.
        frames(main);
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        frames(main);
        // isDrawerVisible stays true until the closing slide has fully finished, which makes it a
        // stricter check than isDrawerOpen.
        assertFalse(main.drawerLayout.isDrawerVisible(GravityCompat.START));
        // The first back only closes the drawer and must not show the exit dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.stay).performClick();
        // Stay must close the dialog and keep the activity running.
        assertFalse(dialog.isShowing() || main.isFinishing());
        main.onBackPressed();
        // The third back shows a new dialog, and its dismiss button finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dismiss).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void apiCallsParseServerAnswers() throws Exception {
        // Uses the app's own Retrofit client with synchronous execute(), so no looper idling is
        // needed.
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> form = new HashMap<>();
        form.put("app_id", "3");
        SetSessionResponse session = api.SET_SESSION_CALL(form).execute().body();
        assertEquals("true", session.status);
        assertEquals(36, session.msg.length());
        AppVersion version = api.APP_VERSION_CALL(form).execute().body();
        assertEquals("video.ToMp3.converter", version.data.appPackageName);
        // The stub's version code is "1". StartTest raises it in a copy of the file to trigger the
        // update prompt.
        assertEquals("1", version.data.currentVersionCode);
        form.put("unique_device_no", "Pixel");
        StatusMessageResponse count = api.DOWNLOAD_COUNTER_RESPONSE_CALL(form).execute().body();
        assertEquals("true", count.status);
        // The count is keyed by app id "3" and device "Pixel".
        assertEquals(1, server.count("3", "Pixel"));
    }

    @Test
    public void serverRefusesCountWithoutAppOrDevice() throws Exception {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> form = new HashMap<>();
        form.put("app_id", "3");
        // Omitting either field alone must be refused, and neither refused request may be counted.
        assertEquals("false", api.DOWNLOAD_COUNTER_RESPONSE_CALL(form).execute().body().status);
        form.remove("app_id");
        form.put("unique_device_no", "Pixel");
        assertEquals("false", api.DOWNLOAD_COUNTER_RESPONSE_CALL(form).execute().body().status);
        assertEquals(0, server.count("3", "Pixel"));
    }
}
