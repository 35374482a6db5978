/*
 * Runs video to audio and mute end to end on real files, going from the main screen's tile through
 * the video list and the tool screen to the result screen. It also covers the failure paths: a
 * duration that can't be read, a failing command, and the progress sheet's percent and its cancel
 * card. setUp resets TestDevice, sets up public storage and marks the intro as seen. tile() waits
 * until SplashActivity's static video list holds the expected count before it taps. completed()
 * copies the output into the Downloads folder and registers the copy with TestDevice before it
 * builds the result screen from the same intent, so the screen finds the copy already in place.
 */
package video.ToMp3.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import video.ToMp3.converter.activity.CompletedActivity;
import video.ToMp3.converter.activity.MainActivity;
import video.ToMp3.converter.activity.MyCreationActivity;
import video.ToMp3.converter.activity.SplashActivity;
import video.ToMp3.converter.activity.VideoListActivity;
import video.ToMp3.converter.activity.VideoToAudioActivity;
import video.ToMp3.converter.function.AppPref;

/** Video to audio and Mute from the main screen's tiles, the result screen, and a failing command. */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    static File downloads(String name) {
        // Results are copied to Downloads/VideoToMp3Converter under the output's own name. This
        // path is used both to place those copies and to probe them.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VideoToMp3Converter/" + name);
    }

    @Before
    public void setUp() {
        TestDevice.reset();
        TestDevice.publicStorage();
        new AppPref(RuntimeEnvironment.getApplication()).setIntroView(true);
    }

    /** Opens a tile once the main screen has loaded the device's {@code videos}. */
    static VideoListActivity tile(int id, int videos) {
        MainActivity main = (MainActivity) StartTest.launch();
        while (SplashActivity.videoList.size() < videos) TestDevice.idle(100);
        main.findViewById(id).performClick();
        return TestDevice.next(main);
    }

    static void tapRow(Activity list, int row) {
        RecyclerView grid = list.findViewById(R.id.video_recycler);
        // Rows must be bound before findViewHolderForAdapterPosition returns one, so the list is
        // idled first.
        TestDevice.idle(0);
        grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cardVideo).performClick();
    }

    /** Waits for the result screen; the device knows its copy in Downloads as it would once written. */
    static CompletedActivity completed(Activity from) {
        Intent intent = TestDevice.started(from);
        // The copy keeps the output's file name, so song.mp3 in app storage becomes
        // Downloads/VideoToMp3Converter/song.mp3.
        File out = new File(intent.getStringExtra("OutPut")), copy = downloads(out.getName());
        try {
            copy.getParentFile().mkdirs();
            // Files.copy without options throws if the target already exists. Every failure is
            // rethrown unchecked, so callers need no throws clause.
            Files.copy(out.toPath(), copy.toPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        TestDevice.register(copy).delete();
        // The result screen is built from the very intent the tool screen started, with its OutPut
        // and Save extras.
        return Robolectric.buildActivity(CompletedActivity.class, intent).setup().get();
    }

    @Test
    public void videoToAudioMakesAnMp3AndTheResultScreenSharesAndPlaysIt() {
        TestDevice.video("beach.mp4", 3, 160, 120);
        TestDevice.video("city.mp4", 2, 160, 120);
        VideoListActivity list = tile(R.id.video_to_audio, 2);
        ((SearchView) list.findViewById(R.id.searchView)).setQuery("CIT", false);
        TestDevice.idle(300);
        assertEquals(1, list.adapter.getItemCount());
        // Names in the list are shown without their extension.
        assertEquals("city", list.adapter.videoList.get(0).getVideoName());
        tapRow(list, 0);
        VideoToAudioActivity convert = TestDevice.next(list);

        EditText name = convert.findViewById(R.id.txtOutputName);
        String generated = name.getText().toString();
        convert.findViewById(R.id.ivEditName).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lSaveRename).performClick();
        // Saving the rename dialog untouched keeps the generated name.
        assertEquals(generated, name.getText().toString());
        convert.findViewById(R.id.ivEditName).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edRename)).setText("song");
        ShadowDialog.getLatestDialog().findViewById(R.id.lSaveRename).performClick();
        convert.findViewById(R.id.btnConvert).performClick();

        CompletedActivity done = completed(convert);
        assertEquals("song.mp3", ((TextView) done.findViewById(R.id.txtVideoName)).getText().toString());
        // The 2 s source shows as 00:00:02 here, with hours. The muted video's result screen in a
        // later test shows 00:02.
        assertEquals("00:00:02", ((TextView) done.findViewById(R.id.videoDuration)).getText().toString());
        Map<String, String> info = TestDevice.probe(downloads("song.mp3"));
        assertTrue(info.containsKey("audio"));
        // An audio stream and no video stream: the picture was dropped.
        assertFalse(info.containsKey("video"));

        done.findViewById(R.id.lPlayVideo).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("00:00:02", ((TextView) player.findViewById(R.id.DialogsongDuration)).getText().toString());
        player.findViewById(R.id.ivPlayDialogMusic).performClick();
        player.findViewById(R.id.btnCancelMusic).performClick();
        assertFalse(player.isShowing());
        // The seek bar's once-a-second update ends with the sheet.
        StringBuilder queued = new StringBuilder();
        // dump writes out every queued main-looper message. One naming CompletedActivity would be
        // a leftover seek-bar update.
        Looper.getMainLooper().dump(queued::append, "");
        assertFalse(queued.toString(), queued.toString().contains(CompletedActivity.class.getName()));

        done.findViewById(R.id.ShareVideo).performClick();
        Intent chooser = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT. Its stream is a content URI from the
        // app's FileProvider authority, not a file path.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("video.ToMp3.converter.fileprovider", uri.getAuthority());
        assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // A split result shares as a video, a GIF result as image/gif.
        File gif = new File(done.getExternalFilesDir(null), "moving.gif");
        // The lavfi testsrc source makes a 1 s, 80x60 clip at 5 fps. The .gif extension picks the
        // GIF output format.
        TestDevice.ffmpeg("-f", "lavfi", "-i", "testsrc=size=80x60:rate=5:duration=1", gif.getPath());
        // Each row holds an output path, its Save tag, and the MIME type the share must carry.
        String[][] results = {{TestDevice.video("parts.mp4", 1, 160, 120).getPath(), "split", "video/*"}, {gif.getPath(), "GIF", "image/gif"}};
        for (String[] result : results) {
            Intent open = new Intent(done, CompletedActivity.class).putExtra("OutPut", result[0]).putExtra("Save", result[1]);
            CompletedActivity other = Robolectric.buildActivity(CompletedActivity.class, open).setup().get();
            other.findViewById(R.id.ShareVideo).performClick();
            Intent send = shadowOf(other).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(result[2], send.getType());
            assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        }

        done.findViewById(R.id.MyCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        // Opening My Creation also finishes the result screen.
        assertTrue(done.isFinishing());
    }

    @Test
    public void videoToAudioOfAVideoWhoseDurationCantBeReadSaysSo() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "broken.mp4");
        // Three bytes make a file whose duration no media reader can get.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent().putExtra("iPath", broken.getAbsolutePath());
        // The screen is started straight away with iPath, without going through the list.
        VideoToAudioActivity convert = Robolectric.buildActivity(VideoToAudioActivity.class, intent).setup().get();
        SystemClock.sleep(1000); // past Convert's one-second guard against double taps
        convert.findViewById(R.id.btnConvert).performClick();
        assertEquals("Can't read this video", ShadowToast.getTextOfLatestToast());
        // The progress sheet must not be showing after the failure.
        assertFalse(convert.progressDialog.bottomSheetDialog.isShowing());
        assertNull(shadowOf(convert).getNextStartedActivity());
    }

    @Test
    public void muteDropsTheAudioAndCancelOnTheConfirmSheetMakesNothing() {
        TestDevice.video("walk.mp4", 2, 160, 120);
        VideoListActivity list = tile(R.id.mute_video, 1);
        File folder = list.getExternalFilesDir("VideoToMp3Converter");
        tapRow(list, 0);
        // Cancel on the confirm sheet must start nothing. After 500 ms the output folder is still
        // empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        TestDevice.idle(500);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(0, folder.list().length);

        tapRow(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.mute).performClick();
        CompletedActivity done = completed(list);
        // outputPath is the file the result screen shows, which is probed here.
        Map<String, String> info = TestDevice.probe(new File(done.outputPath));
        assertTrue(info.containsKey("video"));
        assertFalse(info.containsKey("audio"));
        // The 2 s source shows as 00:02, without hours.
        assertEquals("00:02", ((TextView) done.findViewById(R.id.videoDuration)).getText().toString());
    }

    @Test
    public void theListOpenedFirstFillsItsGridWhenItsLoadEndsAndSaysAVideoWithNoDurationReadCannotBeMuted() {
        File video = TestDevice.video("walk.mp4", 2, 160, 120);
        // Robolectric's retriever shadow then returns a null duration for this path.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, null);
        // The list's own load is held until the screen shows, as a phone's slower media query would be.
        List<Runnable> load = new ArrayList<>();
        // Every AsyncTask is queued in load instead of being run. The grid can then be checked
        // empty first, and running the tasks by hand fills it.
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("which", "MUTE").putExtra("fromWhich", "main");
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        RecyclerView grid = list.findViewById(R.id.video_recycler);
        assertEquals(0, grid.getChildCount());
        load.forEach(Runnable::run);
        TestDevice.idle(0);
        assertEquals(1, grid.getChildCount());

        tapRow(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.mute).performClick();
        // The null duration turns the mute tap into this toast, and no screen starts.
        assertEquals("Can't read this video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aResultWhoseDownloadsCopyFailsIsShownFromItsOwnFile() {
        File video = TestDevice.video("clip.mp4", 1, 160, 120);
        // A directory under the copy's name makes the copy fail. The screen then keeps the
        // original path, as the next assert checks.
        downloads("clip.mp4").mkdirs(); // a folder where the copy would go: it cannot be written
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CompletedActivity.class).putExtra("OutPut", video.getPath()).putExtra("Save", "mp4");
        CompletedActivity done = Robolectric.buildActivity(CompletedActivity.class, open).setup().get();
        assertEquals(video.getPath(), done.outputPath);
        assertEquals("00:01", ((TextView) done.findViewById(R.id.videoDuration)).getText().toString());
    }

    @Test
    public void aFailingCommandClosesTheSheetAndStays() throws Exception {
        File video = TestDevice.video("broken.mp4", 1, 160, 120);
        VideoListActivity list = tile(R.id.mute_video, 1);
        // The file is valid when the list loads, so it appears. It is overwritten with junk only
        // afterwards, so the mute command itself fails.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        tapRow(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.mute).performClick();
        assertTrue(list.progressDialog.bottomSheetDialog.isShowing());
        // Polls for up to 300 × 100 ms = 30 s for the sheet to close.
        for (int i = 0; i < 300 && list.progressDialog.bottomSheetDialog.isShowing(); i++) TestDevice.idle(100);
        assertFalse(list.progressDialog.bottomSheetDialog.isShowing());
        // The list stays open: it is not finishing and started no screen.
        assertFalse(list.isFinishing());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void theSheetShowsTheEnginesPercentAndItsCancelCardRemovesThePartialFile() {
        TestDevice.video("walk.mp4", 1, 160, 120);
        VideoListActivity list = tile(R.id.mute_video, 1);
        File out = new File(list.getExternalFilesDir("VideoToMp3Converter"), "slow.mp3");
        // -re reads the input at its own rate, so 20 s of sine takes about 20 s of real time and
        // the progress can be read mid-run. 20000 matches those 20 s in milliseconds.
        list.progressDialog.CommandDialog(new String[]{"-re", "-f", "lavfi", "-i", "sine=duration=20", out.getAbsolutePath()}, "Audio", 20000, out.getAbsolutePath());
        // Polls for up to 10 s until the bar leaves 0.
        for (int i = 0; i < 100 && list.progressDialog.progressBar.getProgress() == 0; i++) TestDevice.idle(100);
        int percent = list.progressDialog.progressBar.getProgress();
        // Early in the run the percent is above 0 and below 50. The label shows the same number
        // with a percent sign.
        assertTrue(percent > 0 && percent < 50);
        assertEquals(percent + "%", list.progressDialog.percentageText.getText().toString());
        assertTrue(out.exists());

        list.progressDialog.cancelCard.performClick();
        assertFalse(list.progressDialog.bottomSheetDialog.isShowing());
        assertTrue(list.isFinishing());
        // The partial file is gone one second after the cancel.
        TestDevice.idle(1000);
        assertFalse(out.exists());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
