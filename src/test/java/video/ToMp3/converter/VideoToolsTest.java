/*
 * Runs the video tools from start to end on real files. Each test makes media through TestDevice
 * and opens a tool from the main screen through StartTest.tile. It then taps through the screens
 * and dialogs, waits for the intent that opens CompletedActivity, and checks the output file with
 * ffprobe. setUp points both external storage and the public folders at a fresh temporary folder,
 * resets the media store and the static lists, and sets the intro preference before every test.
 * tapRow, result, preview, add and touch wrap the steps that repeat. Because ffmpeg runs on
 * background threads, every wait goes through TestDevice's looper idling, with a limit of one
 * minute.
 */
package video.ToMp3.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import video.ToMp3.converter.activity.CompletedActivity;
import video.ToMp3.converter.activity.GifListActivity;
import video.ToMp3.converter.activity.MergeVideoActivity;
import video.ToMp3.converter.activity.ResizeVideoActivity;
import video.ToMp3.converter.activity.RotateVideoActivity;
import video.ToMp3.converter.activity.SplitVideoActivity;
import video.ToMp3.converter.activity.VideoListActivity;
import video.ToMp3.converter.function.AppPref;

/** Resize, Rotate, Merge video, Split video and GIF to video, each from the main screen's tile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class VideoToolsTest {
    /**
     * A new folder for each test serves as both external storage and the public root, so files
     * made in one test never show in another.
     */
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        // A phone's storage path (/storage/emulated/0) has no hyphen, Robolectric's ("external-files")
        // has: ProgressDialog.getNewPath would copy every input to a file no metadata is known for.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // The public folders share that root, so TestDevice's Movies and Music files and the
        // Pictures gif written below all sit under one storage directory.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.getRoot().toPath());
        TestDevice.reset();
        // videoSelected is also static and would otherwise keep rows picked in an earlier test.
        VideoListActivity.videoSelected.clear();
        new AppPref(RuntimeEnvironment.getApplication()).setIntroView(true);
    }

    /** Taps row {@code row} of a video grid. */
    private static void tapRow(Activity list, int row) {
        RecyclerView grid = list.findViewById(R.id.video_recycler);
        // The idle lets the adapter bind its rows first. findViewHolderForAdapterPosition gives
        // null for a row that is not laid out yet, and the tap would then fail with
        // NullPointerException.
        TestDevice.idle(0);
        grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cardVideo).performClick();
    }

    /** Waits for the result screen and returns the file it was opened with, checking its tag. */
    private static File result(Activity from, String save) {
        // started consumes the intent, so result can check each launch only once.
        Intent intent = TestDevice.started(from);
        assertEquals(CompletedActivity.class.getName(), intent.getComponent().getClassName());
        // The Save extra names the kind of result: "mp4" for most tools and "split" for Split.
        assertEquals(save, intent.getStringExtra("Save"));
        return new File(intent.getStringExtra("OutPut"));
    }

    @Test
    public void resizeWritesTheChosenSizeUnderTheNewName() {
        TestDevice.video("clip.mp4", 2, 320, 240);
        VideoListActivity list = StartTest.tile(R.id.resize_video);
        tapRow(list, 0);
        ResizeVideoActivity resize = TestDevice.next(list);
        TextView width = resize.findViewById(R.id.txtWidth), height = resize.findViewById(R.id.txtHeight);
        assertEquals("320x240", width.getText() + "x" + height.getText());
        // One D-pad step left on each slider: a twentieth of the source size off.
        KeyEvent left = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        // The source is 320x240, so a twentieth is 16 and 12: 320 - 16 = 304 and 240 - 12 = 228.
        resize.findViewById(R.id.seekWidth).onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, left);
        resize.findViewById(R.id.seekHeight).onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, left);
        assertEquals("304x228", width.getText() + "x" + height.getText());

        // The rename dialog takes only the base name. The result below shows that the .mp4
        // extension is kept.
        resize.findViewById(R.id.ivEditName).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edRename)).setText("small");
        ShadowDialog.getLatestDialog().findViewById(R.id.lSaveRename).performClick();
        resize.findViewById(R.id.btnResize).performClick();

        File out = result(resize, "mp4");
        assertEquals("small.mp4", out.getName());
        // The output is probed, so the size checked is the one ffmpeg wrote, not the one the
        // labels show.
        assertEquals("304x228", size(TestDevice.probe(out)));
    }

    /** Opens Rotate on the clip, taps the turn buttons (+1 clockwise, -1 anticlockwise), then Rotate. */
    private static RotateVideoActivity rotate(int... taps) {
        VideoListActivity list = StartTest.tile(R.id.rotate_video);
        tapRow(list, 0);
        RotateVideoActivity rotate = TestDevice.next(list);
        for (int tap : taps) {
            // Taps happen in the given order, each one clockwise or anticlockwise, before Rotate
            // is pressed.
            rotate.findViewById(tap > 0 ? R.id.lRotateClock : R.id.lRotateAnticlock).performClick();
        }
        rotate.findViewById(R.id.btnRotate).performClick();
        return rotate;
    }

    @Test
    public void rotateTurnsAQuarterClockwise() {
        TestDevice.video("clip.mp4", 1, 320, 240);
        RotateVideoActivity rotate = rotate(1);
        assertEquals("240x320", size(TestDevice.probe(result(rotate, "mp4"))));
        // ffmpeg's transpose=1 turns the picture a quarter clockwise, which swaps 320x240 into
        // 240x320.
        assertEquals("transpose=1", rotate.transposeFilter);
    }

    @Test
    public void rotateChoosesTheFilterByTheTurn() {
        TestDevice.video("clip.mp4", 1, 320, 240);
        // Anticlockwise from no turn stays at 0; clockwise stops at a full turn: re-encoded unturned.
        RotateVideoActivity rotate = rotate(-1, 1, 1, 1, 1, 1);
        Map<String, String> info = TestDevice.probe(result(rotate, "mp4"));
        // After the ignored anticlockwise tap, five clockwise taps would reach 450 degrees, but
        // the preview stays at 360.
        assertEquals(360f, rotate.previewImage.getRotation(), 0f);
        assertEquals("320x240", size(info));
        // codec_name comes from the first stream, which is the video. h264 shows the clip was
        // re-encoded, because TestDevice wrote it as mpeg4.
        assertEquals("h264", info.get("codec_name"));

        // The taps step 90, 180, 270, back to 180, then 270 again.
        rotate = rotate(1, 1, 1, -1, 1); // 270 degrees: a quarter anticlockwise
        assertEquals("240x320", size(TestDevice.probe(result(rotate, "mp4"))));
        assertEquals("transpose=2", rotate.transposeFilter);
    }

    /** Taps a split layout and waits for its preview file. */
    private static Map<String, String> preview(SplitVideoActivity split, int layout) {
        split.findViewById(layout).performClick();
        long end = System.currentTimeMillis() + 60_000;
        // Tapping a layout shows the progress sheet while its preview job runs. The loop idles
        // until the sheet closes, fails after a minute, and then probes the file at outputPath.
        while (split.progressDialog.bottomSheetDialog.isShowing()) {
            assertTrue("no preview", System.currentTimeMillis() < end);
            TestDevice.idle(0);
        }
        return TestDevice.probe(new File(split.outputPath));
    }

    private static String size(Map<String, String> info) {
        return info.get("width") + "x" + info.get("height");
    }

    @Test
    public void splitPreviewsEachLayoutThenSavesIt() {
        TestDevice.video("clip.mp4", 3, 160, 120);
        VideoListActivity list = StartTest.tile(R.id.split_video);
        tapRow(list, 0);
        SplitVideoActivity split = TestDevice.next(list);
        split.findViewById(R.id.ivEditName).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edRename)).setText("my_split");
        ShadowDialog.getLatestDialog().findViewById(R.id.lSaveRename).performClick();
        // From the 160x120 source: two pictures side by side make 320x120, two stacked make
        // 160x240, three stacked make 160x360, and three side by side make 480x120.
        assertEquals("320x120", size(preview(split, R.id.ivVSplit_two)));
        assertEquals("160x240", size(preview(split, R.id.ivHSplit_two)));
        assertEquals("160x360", size(preview(split, R.id.ivVSplit_three)));
        assertEquals("480x120", size(preview(split, R.id.ivHSplit_three)));
        assertEquals(View.GONE, split.findViewById(R.id.videoView).getVisibility());
        assertEquals("Save AS", ((TextView) split.findViewById(R.id.txtSave)).getText().toString());

        split.findViewById(R.id.btnSplit).performClick();
        // The result opened is the same file as the last preview's outputPath, and it carries the
        // name given in the rename dialog.
        assertEquals(split.outputPath, result(split, "split").getAbsolutePath());
        assertEquals("my_split.mp4", new File(split.outputPath).getName());
    }

    /** Split, Rotate and Merge on a video whose duration can't be read: a message, no crash, no job. */
    @Test
    public void anUnreadableVideoIsReportedNotACrash() throws Exception {
        File broken = storage.newFile("broken.mp4");
        // Three bytes are no media file, and no metadata is registered for this path, so its
        // duration cannot be read.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent().putExtra("iPath", broken.getAbsolutePath());
        // The activity is built directly with the iPath extra, because the broken file is not in
        // the media store and so never appears in the list.
        SplitVideoActivity split = Robolectric.buildActivity(SplitVideoActivity.class, intent).setup().get();
        assertTrue(split.isFinishing());
        assertEquals("Can't read this video", ShadowToast.getTextOfLatestToast());

        Activity rotate = Robolectric.buildActivity(RotateVideoActivity.class, intent).setup().get();
        MergeVideoActivity merge = Robolectric.buildActivity(MergeVideoActivity.class, intent).setup().get();
        SystemClock.sleep(1000); // past the buttons' one-second guard against double taps
        for (Activity tool : new Activity[]{rotate, merge}) {
            // The toast is cleared so that the one checked comes from this tap, not from creating
            // the activity.
            ShadowToast.reset();
            tool.findViewById(tool == rotate ? R.id.btnRotate : R.id.btnMerge).performClick();
            assertEquals("Can't read this video", ShadowToast.getTextOfLatestToast());
            assertFalse(tool.isFinishing());
            assertNull(shadowOf(tool).getNextStartedActivity());
        }
        // Merge's progress sheet never opened.
        assertFalse(merge.progressDialog.bottomSheetDialog.isShowing());
    }

    /** Merge on a.mp4 (2 s) with b.mp4 (1 s) and c.mp4 (3 s) added through the picker. */
    private static MergeVideoActivity mergeWithTwoAdded() {
        TestDevice.video("a.mp4", 2, 160, 120);
        TestDevice.video("b.mp4", 1, 160, 120);
        TestDevice.video("c.mp4", 3, 160, 120);
        VideoListActivity list = StartTest.tile(R.id.merge_video);
        tapRow(list, 0);
        // The first row of the list is a.mp4, since rows follow registration order. Picker rows 1
        // and 2, b and c, are then added to it.
        MergeVideoActivity merge = TestDevice.next(list);
        add(merge, 1, 2);
        return merge;
    }

    /** Add, pick rows in the multi-select list, Done, and back on the merge screen. */
    private static void add(MergeVideoActivity merge, int... rows) {
        merge.findViewById(R.id.lAddList).performClick();
        VideoListActivity picker = TestDevice.next(merge);
        for (int row : rows) tapRow(picker, row);
        picker.findViewById(R.id.ivDoneVideo).performClick();
        assertTrue(picker.isFinishing());
        // Pausing and resuming the merge screen by hand gives it the resume step that returning
        // from the finished picker would bring.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(merge);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(merge);
        TestDevice.idle(0);
    }

    private static int ms(File file) {
        // This is the duration in milliseconds from ffprobe. parseInt throws if ffprobe reported
        // none.
        return Integer.parseInt(TestDevice.probe(file).get("duration_ms"));
    }

    @Test
    public void mergeJoinsThePickedVideoWithTheRowsLeft() {
        MergeVideoActivity merge = mergeWithTwoAdded();
        // Deleting row 0 of the added rows removes b (1 s) and leaves c. The merge is then a (2 s)
        // plus c (3 s), 5000 ms, within 200 ms.
        merge.videoSubList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        assertEquals(1, merge.adapter.getItemCount());
        merge.findViewById(R.id.btnMerge).performClick();
        assertEquals(5000, ms(result(merge, "mp4")), 200);
    }

    private static void touch(View view, int action, float x, float y) {
        // The event is placed at (x, y) in the list's coordinates with a down time of 0. It is
        // recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void mergeFollowsTheOrderAfterADragDeletesTheDraggedRowAndClearEmptiesTheList() throws Exception {
        MergeVideoActivity merge = mergeWithTwoAdded();
        // Clear empties the list; the same b and c are then added again through the picker.
        merge.findViewById(R.id.lClearList).performClick();
        assertEquals(0, merge.adapter.getItemCount());
        add(merge, 1, 2);

        // Drag b's handle down past c.
        RecyclerView rows = merge.videoSubList;
        View first = rows.findViewHolderForAdapterPosition(0).itemView, handle = first.findViewById(R.id.imageView);
        // This point is the centre of b's handle in the list's coordinates: the row's top plus the
        // handle's own top within the row.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(rows, MotionEvent.ACTION_DOWN, x, y);
        // Four moves of 0.45 of a row height reach 1.8 rows down, and the finger lifts at that
        // same point. b drops past c, so c becomes first.
        for (int step = 1; step <= 4; step++) touch(rows, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.45f);
        touch(rows, MotionEvent.ACTION_UP, x, y + 1.8f * first.getHeight());
        TestDevice.idle(0);
        assertEquals("c", merge.videoList.get(0).getVideoName());
        // Delete on the dragged row (b, bound at 0, now at 1) removes b.
        first.findViewById(R.id.ivDelete).performClick();
        assertEquals(1, merge.videoList.size());
        assertEquals("c", merge.videoList.get(0).getVideoName());

        merge.findViewById(R.id.btnMerge).performClick();
        File out = result(merge, "mp4");
        // a (2 s) plus c (3 s) gives 5000 ms, within 200 ms.
        assertEquals(5000, ms(out), 200);
        List<Integer> parts = new ArrayList<>();
        for (String line : Files.readAllLines(new File(out.getParentFile(), ".ffmpg.txt").toPath())) {
            // .ffmpg.txt, next to the output, lists the inputs one per line. substring drops the
            // first 6 characters and the last one, which fits concat lines such as file
            // '/path/a.mp4'. Whole seconds of 2 then 3 show that a was joined before c.
            parts.add(ms(new File(line.substring(6, line.length() - 1))) / 1000);
        }
        assertEquals(Arrays.asList(2, 3), parts);
    }

    @Test
    public void gifToVideoConvertsATappedGif() {
        // The provider serves only videos and audio, so this gif, written straight into Pictures
        // and never registered, must be found on disk.
        TestDevice.ffmpeg("-f", "lavfi", "-i", "testsrc=size=101x81:rate=5:duration=2",
                new File(Environment.getExternalStorageDirectory(), "Pictures/anim.gif").getAbsolutePath());
        GifListActivity gifs = StartTest.tile(R.id.gif_to_video);
        RecyclerView grid = gifs.findViewById(R.id.rvGIFList);
        TestDevice.idle(0);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        Map<String, String> info = TestDevice.probe(result(gifs, "mp4"));
        // The odd sides come out one smaller and even: 101 becomes 100 and 81 becomes 80.
        assertEquals("100x80", size(info));
        // The source lasts 2 s, so the output may be up to 100 ms short.
        assertTrue(Integer.parseInt(info.get("duration_ms")) >= 1900);
    }

    @Test
    public void gifListOpenedBeforeAnyScanShowsTheGifsOnceItsOwnScanEnds() {
        TestDevice.ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48:rate=5:duration=1",
                new File(Environment.getExternalStorageDirectory(), "Pictures/anim.gif").getAbsolutePath());
        // The list is built directly, without going through the main screen, so no earlier scan
        // has filled MainActivity.GIFList.
        GifListActivity gifs = Robolectric.buildActivity(GifListActivity.class).setup().get();
        RecyclerView grid = gifs.findViewById(R.id.rvGIFList);
        // It polls at most 50 times, and each idle(100) lasts at least 100 ms of wall time, so it
        // gives up only after 5 s or more.
        for (int i = 0; i < 50 && grid.getChildCount() == 0; i++) TestDevice.idle(100);
        assertEquals(1, grid.getChildCount());
        assertEquals(View.GONE, gifs.findViewById(R.id.llNoGif).getVisibility());
    }

    @Test
    public void gifListWithNoGifShowsItsEmptyNote() {
        // The fresh storage holds no gif, so the list comes up empty.
        GifListActivity gifs = StartTest.tile(R.id.gif_to_video);
        assertEquals(View.VISIBLE, gifs.findViewById(R.id.llNoGif).getVisibility());
        assertEquals(0, ((RecyclerView) gifs.findViewById(R.id.rvGIFList)).getChildCount());
    }
}
