/*
 * Covers the My Creation screen's four tabs using real result files. make runs ffmpeg to write a
 * video, audio track or GIF into the Downloads folder the tabs read. It backdates the file's
 * modification time and registers it, so the tabs find the file and sort by age. open launches the
 * app, taps the My Creation card, waits for the video tab's background scan and switches tab. row,
 * menu and rename drive a row's more-menu and rename sheet. shareDetailsDelete checks the three
 * actions every tab shares: share, details and delete. setUp marks the intro as seen, so every
 * launch reaches the main screen.
 */
package video.ToMp3.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import video.ToMp3.converter.activity.MainActivity;
import video.ToMp3.converter.activity.MyCreationActivity;
import video.ToMp3.converter.activity.VideoPlayActivity;
import video.ToMp3.converter.fragment.MusicFragment;
import video.ToMp3.converter.fragment.VideoFragment;
import video.ToMp3.converter.function.AppPref;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {
    private File dir;
    private MyCreationActivity screen;

    @Before
    public void setUp() {
        TestDevice.reset();
        new AppPref(RuntimeEnvironment.getApplication()).setIntroView(true);
        // Called before dir is built from the public Downloads directory that every file here is
        // written to.
        TestDevice.publicStorage();
        // The tabs list results from this folder, so every test file is created here.
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VideoToMp3Converter");
    }

    /** A result file in Downloads/<app_name>, {@code age} seconds old. */
    private File make(String name, int age, String... input) {
        File file = new File(dir, name);
        // The output path is added as ffmpeg's last argument. For example, video("clip.mp4", 0)
        // runs ffmpeg with the lavfi test pattern, mpeg4 encoding and <dir>/clip.mp4 as output.
        String[] args = Arrays.copyOf(input, input.length + 1);
        args[input.length] = file.getAbsolutePath();
        TestDevice.ffmpeg(args);
        // Multiplying by 1000L keeps the millisecond offset in long arithmetic. An age of 120 puts
        // the file two minutes in the past, which places it below a newer file.
        file.setLastModified(System.currentTimeMillis() - age * 1000L);
        return TestDevice.register(file);
    }

    private File video(String name, int age) {
        // A one-second 64x48 test pattern, encoded as mpeg4, serves as a small real video.
        return make(name, age, "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=1", "-c:v", "mpeg4");
    }

    /** Opens My Creation from the main screen's card, on the given tab, and returns its list. */
    private RecyclerView open(int tab, int list) {
        MainActivity main = (MainActivity) StartTest.launch();
        main.findViewById(R.id.my_creation).performClick();
        screen = TestDevice.next(main);
        // The video tab is created first whichever tab is wanted, so its scan is awaited before
        // switching.
        scanned();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(tab).select();
        TestDevice.idle(0);
        return screen.findViewById(list);
    }

    /** Waits for the video tab's scan, which runs off the UI thread behind its dialog. */
    private void scanned() {
        // The first fragment is taken to be the video tab's, matching the tab order; the cast
        // fails if it is not.
        VideoFragment videos = (VideoFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // Polls up to 100 looper turns and stops as soon as the progress dialog hides.
        for (int i = 0; i < 100 && videos.progressDialog.isShowing(); i++) TestDevice.idle(0);
    }

    private <T extends View> T row(RecyclerView list, int i, int id) {
        // Idling first lets pending changes from a rename or delete rebind the rows before the
        // holder is looked up.
        TestDevice.idle(0);
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    /**
     * Opens the row's more-menu, taps an option, and returns whatever dialog that option shows,
     * the newest one.
     */
    private Dialog menu(RecyclerView list, int i, int option) {
        row(list, i, R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void rename(RecyclerView list, int i, String name) {
        Dialog sheet = menu(list, i, R.id.relRename);
        ((EditText) sheet.findViewById(R.id.edRename)).setText(name);
        sheet.findViewById(R.id.lSaveRename).performClick();
    }

    private String playing(VideoPlayActivity player) {
        // Reads, through the video view's shadow, the path the player was given.
        return shadowOf(((PlayerView) player.findViewById(R.id.exoPlayerView)).getVideoView()).getVideoPath();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Share, details, delete: the parts every tab has. */
    private void shareDetailsDelete(RecyclerView list, File file, String format) {
        menu(list, 0, R.id.relShare);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI ends with the file's name, which is how it is matched to the expected
        // file.
        assertTrue(stream.toString().endsWith(file.getName()));
        assertEquals("content", stream.getScheme());

        Dialog details = menu(list, 0, R.id.relInfo);
        assertEquals(file.getName(), text(details, R.id.txtFileName));
        assertEquals(file.getPath(), text(details, R.id.txtFileLocation));
        assertFalse(text(details, R.id.txtFileSize).isEmpty());
        assertFalse(text(details, R.id.txtFileDate).isEmpty());
        // The format shows the extension with its leading dot.
        assertEquals(format, text(details, R.id.txtFileFormate));

        // Counts laid-out children, not adapter items, so the removal must actually reach the
        // visible rows.
        int rows = list.getChildCount();
        // Delete opens a confirmation, and txtDelete confirms it.
        menu(list, 0, R.id.relDelete).findViewById(R.id.txtDelete).performClick();
        assertFalse(file.exists());
        // Waits before recounting so the list has time to drop the row.
        TestDevice.idle(500);
        assertEquals(rows - 1, list.getChildCount());
    }

    @Test
    public void videoTabListsNewestFirstPlaysRenamesSharesDetailsDeletes() {
        // VIDEO_SPLIT_1.mp4 is two minutes older, so clip.mp4 must come first.
        video("VIDEO_SPLIT_1.mp4", 120);
        video("clip.mp4", 0);
        RecyclerView list = open(0, R.id.rvVideoList);
        assertEquals("clip.mp4", ((TextView) row(list, 0, R.id.txtVideoName)).getText().toString());
        assertEquals("VIDEO_SPLIT_1.mp4", ((TextView) row(list, 1, R.id.txtVideoName)).getText().toString());

        row(list, 0, R.id.cardVideo).performClick();
        VideoPlayActivity player = TestDevice.next(screen);
        assertEquals(new File(dir, "clip.mp4").getPath(), playing(player));
        assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.txtFileName)).getText().toString());
        // Home stops the player; coming back prepares it again, playing as it was.
        VideoView view = ((PlayerView) player.findViewById(R.id.exoPlayerView)).getVideoView();
        view.start();
        // Calling onStop and onStart directly stands in for leaving with Home and coming back,
        // without recreating the activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(player);
        assertFalse(view.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(player);
        assertTrue(view.isPlaying());
        // After restarting, the player still holds the same path.
        assertEquals(new File(dir, "clip.mp4").getPath(), playing(player));

        // Unlike row 0, tapping VIDEO_SPLIT_1.mp4 hands the file to another app through a content
        // URI with read permission granted.
        row(list, 1, R.id.cardVideo).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content", viewer.getData().getScheme());
        assertEquals("video/*", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Only the base name is typed, and the original extension is kept.
        rename(list, 0, "holiday");
        File renamed = new File(dir, "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(new File(dir, "clip.mp4").exists());
        assertEquals("holiday.mp4", ((TextView) row(list, 0, R.id.txtVideoName)).getText().toString());

        shareDetailsDelete(list, renamed, ".mp4");
    }

    @Test
    public void musicTabPlaysInTheSheetRenamesSharesDetailsDeletes() {
        // A 3-second 440 Hz sine tone, whose length sets the seek bar's maximum below.
        File song = make("song.mp3", 0, "-f", "lavfi", "-i", "sine=frequency=440:duration=3");
        RecyclerView list = open(1, R.id.rvAudioList);
        assertEquals("song.mp3", ((TextView) row(list, 0, R.id.songName)).getText().toString());

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created from here on, so release can be checked
        // on all of them and not only the fragment's current one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        row(list, 0, R.id.relSelect).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        SeekBar seekBar = sheet.findViewById(R.id.seekBarMusic);
        // A maximum of 3 means the bar counts whole seconds of the 3-second track.
        assertEquals(3, seekBar.getMax());
        MusicFragment fragment = (MusicFragment) screen.getSupportFragmentManager().getFragments().get(1);
        sheet.findViewById(R.id.ivPlayDialogMusic).performClick();
        assertTrue(fragment.mediaPlayer.isPlaying());
        // Simulates the user dragging to second 2. The player must then sit between 2000 and 3000
        // ms, that is 2 × 1000 plus any playback since.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2, true);
        TestDevice.idle(0);
        int position = fragment.mediaPlayer.getCurrentPosition();
        assertTrue(position >= 2000 && position < 3000);
        sheet.findViewById(R.id.ivPlayDialogMusic).performClick();
        assertFalse(fragment.mediaPlayer.isPlaying());
        // Playback is resumed before Cancel, so closing is tested while the music is playing.
        sheet.findViewById(R.id.ivPlayDialogMusic).performClick();
        sheet.findViewById(R.id.btnCancelMusic).performClick();
        // closed: every player is released and the bar's one-second tick stops
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // Idles past one full tick, so a tick that was still scheduled would show up in the queue.
        TestDevice.idle(1500);
        StringBuilder queued = new StringBuilder();
        // Dumps the main looper's queue. Any queued entry naming MusicFragment or one of its inner
        // classes fails the test, and the dump is printed as the message.
        Looper.getMainLooper().dump(queued::append, "");
        assertFalse(queued.toString(), queued.toString().contains(MusicFragment.class.getName()));

        rename(list, 0, "tune");
        File renamed = new File(dir, "tune.mp3");
        // The renamed file exists and the original name is gone.
        assertTrue(renamed.exists() && !song.exists());
        assertEquals("tune.mp3", ((TextView) row(list, 0, R.id.songName)).getText().toString());

        shareDetailsDelete(list, renamed, ".mp3");
    }

    @Test
    public void videoTabScansBehindItsDialogOffTheUiThread() {
        video("clip.mp4", 0);
        boolean[] showing = new boolean[1];
        // The activity is only created here, so the callback below is registered before any
        // fragment view exists.
        ActivityController<MyCreationActivity> controller = Robolectric.buildActivity(MyCreationActivity.class).create();
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                // Records whether the progress dialog is already up when the video tab's view is
                // created, that is, before the scan can have delivered its list.
                if (f instanceof VideoFragment) showing[0] = ((VideoFragment) f).progressDialog.isShowing();
            }
        }, false);
        screen = controller.start().resume().visible().get();
        assertTrue(showing[0]);
        scanned();
        // Once the scan ends, the list shows the clip.
        assertEquals("clip.mp4", ((TextView) row(screen.findViewById(R.id.rvVideoList), 0, R.id.txtVideoName)).getText().toString());
    }

    @Test
    public void gifTabPlaysRenamesSharesDetailsDeletes() {
        make("old.gif", 120, "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5:duration=1");
        // anim.gif is newer than old.gif, two minutes newer, so it heads the GIF list.
        make("anim.gif", 0, "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5:duration=1");
        RecyclerView list = open(3, R.id.rvGifList);
        assertEquals("anim.gif", ((TextView) row(list, 0, R.id.txtVideoName)).getText().toString());
        assertEquals("old.gif", ((TextView) row(list, 1, R.id.txtVideoName)).getText().toString());

        row(list, 0, R.id.cardVideo).performClick();
        VideoPlayActivity player = TestDevice.next(screen);
        // GIFs open in the same player screen as videos.
        assertEquals(new File(dir, "anim.gif").getPath(), playing(player));

        rename(list, 0, "party");
        File renamed = new File(dir, "party.gif");
        assertTrue(renamed.exists());
        assertEquals("party.gif", ((TextView) row(list, 0, R.id.txtVideoName)).getText().toString());

        shareDetailsDelete(list, renamed, ".gif");
    }

    @Test
    public void renameRefusesAnEmptyNameAndAnExistingOne() {
        video("a.mp4", 60);
        video("b.mp4", 0);
        RecyclerView list = open(0, R.id.rvVideoList);

        // Row 0 is b.mp4, the newer file. An empty name is refused with a toast, and the file
        // keeps its name.
        rename(list, 0, "");
        assertEquals("Enter Image Name", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "b.mp4").exists());

        // "a" would collide with a.mp4, so the sheet stays open and both files stay as they were.
        rename(list, 0, "a");
        assertEquals("File name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(dir, "a.mp4").exists() && new File(dir, "b.mp4").exists());
    }
}
