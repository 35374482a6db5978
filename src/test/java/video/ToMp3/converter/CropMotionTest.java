/*
 * Exercises the crop, blur mask, cut, mirror, motion and video-to-GIF screens on a 6 s, 320x240
 * clip made in setUp. It drives the range bar and the crop view with synthetic drags and checks
 * the written file through the probe and through raw gray frames. open() goes from the tile to the
 * video list to the tool screen, and runs a hook just before the video is tapped. thumb() turns
 * seconds into x positions on the range bar, and done() taps the done control and checks the
 * result intent. The pixel checks decode single frames to 320x240 gray bytes and compare the mean
 * absolute difference over regions of the picture.
 */
package video.ToMp3.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import video.ToMp3.converter.CropModule.CropVideoView;
import video.ToMp3.converter.activity.CompletedActivity;
import video.ToMp3.converter.activity.CropVideoActivity;
import video.ToMp3.converter.function.AppPref;

/** Crop, Blur mask, Cut, Mirror, Motion and Video to GIF, each from the main screen's tile. */
@RunWith(RobolectricTestRunner.class)
public class CropMotionTest {
    private File clip;

    @Before
    public void setUp() {
        TestDevice.reset();
        new AppPref(RuntimeEnvironment.getApplication()).setIntroView(true);
        // The 6-second range math and the 320-wide frame indexing below both depend on this clip.
        clip = TestDevice.video("clip.mp4", 6, 320, 240);
    }

    /** Taps a main-screen tile, then the video in the list, and returns the tool screen. */
    private static Activity open(int tile, Runnable beforeTap) {
        Activity list = StartTest.tile(tile);
        TestDevice.idle(0);
        // The hook runs after the list has loaded but before the tap, so a test can change the
        // file underneath the screen.
        beforeTap.run();
        ((RecyclerView) list.findViewById(R.id.video_recycler)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.cardVideo).performClick();
        Activity tool = TestDevice.next(list);
        TestDevice.idle(300);
        return tool;
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // A single move jumps straight from the start point to the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Drags a thumb of the range bar (over 0..max seconds) from one second to another. */
    private static void thumb(Activity a, long max, long from, long to) {
        View bar = a.findViewById(R.id.range_seek_bar);
        // left is the x of 0 s: the padding plus 10 dp. width takes that 10 dp margin off again on
        // the right, after the right padding. For example, with padding 0, density 1 and a width
        // of 300, left is 10 and width is 280, so 1 s of 6 lies at 10 + 280 / 6 ≈ 56.7.
        float left = bar.getPaddingLeft() + 10 * bar.getResources().getDisplayMetrics().density;
        float width = bar.getWidth() - bar.getPaddingRight() - left - (left - bar.getPaddingLeft());
        drag(bar, left + width * from / max, bar.getHeight() / 2f, left + width * to / max, bar.getHeight() / 2f);
    }

    /** Taps Done and returns the output the result screen is opened with, checking its tag. */
    private static File done(Activity a, int doneId, String save) {
        a.findViewById(doneId).performClick();
        Intent intent = TestDevice.started(a);
        assertEquals(CompletedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(save, intent.getStringExtra("Save"));
        return new File(intent.getStringExtra("OutPut"));
    }

    private static void assertDuration(long ms, File out) {
        long actual = Long.parseLong(TestDevice.probe(out).get("duration_ms"));
        // The duration passes within 250 ms either way.
        assertTrue(out + " lasts " + actual, Math.abs(actual - ms) < 250);
    }

    /** One frame as 320x240 gray bytes, optionally filtered. */
    private static byte[] frame(File f, String seek, String filter) throws Exception {
        File raw = File.createTempFile("frame", ".gray");
        // Seeks, then writes one frame. The filter chain ends in format=gray, so each byte is one
        // pixel's luma. A non-empty filter must end with a comma, as in "hflip,".
        TestDevice.ffmpeg("-ss", seek, "-i", f.getAbsolutePath(), "-frames:v", "1", "-vf", filter + "format=gray",
                "-f", "rawvideo", raw.getAbsolutePath());
        return Files.readAllBytes(raw.toPath());
    }

    /** Mean difference of two frames over the pixels with x in [x0,x1) and y in [y0,y1). */
    private static double diff(byte[] a, byte[] b, int x0, int y0, int x1, int y1) {
        double sum = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++) sum += Math.abs((a[y * 320 + x] & 255) - (b[y * 320 + x] & 255));
        return sum / ((x1 - x0) * (y1 - y0));
    }

    /** Range 1..4 s, rectangle (middle half) moved past the top-left corner: it stops at 0,0. */
    private static CropVideoActivity cropSteps(int tile) {
        CropVideoActivity crop = (CropVideoActivity) open(tile, () -> { });
        // Start thumb 0 → 1 s, end thumb 6 → 4 s, giving a 1 to 4 s range, which is 3 s.
        thumb(crop, 6, 0, 1);
        thumb(crop, 6, 6, 4);
        assertEquals("00:01", ((TextView) crop.findViewById(R.id.txt_start_duration)).getText().toString());
        CropVideoView view = crop.cropVideoView;
        // The drag starts at the view's centre, inside the middle-half rectangle 80,60 to 240,180,
        // so it moves the whole rectangle. Going far past the corner clamps it at 0,0, and it
        // keeps its size 160x120.
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, -1000, -1000);
        assertEquals(new Rect(0, 0, 160, 120), view.getCropRect());
        return crop;
    }

    @Test
    public void cropWritesTheRectangleOverTheRange() {
        CropVideoActivity crop = cropSteps(R.id.crop_video);
        // The bottom-right corner dragged far right stops at the frame's edge.
        CropVideoView view = crop.cropVideoView;
        // The frame is fitted inside the view: scale is the smaller ratio and the offsets centre
        // it. Frame point 160,120, the rectangle's corner after the move, is then mapped to view
        // coordinates.
        float scale = Math.min(view.getWidth() / 320f, view.getHeight() / 240f);
        float x = (view.getWidth() - 320 * scale) / 2 + 160 * scale, y = (view.getHeight() - 240 * scale) / 2 + 120 * scale;
        drag(view, x, y, x + 1000, y);
        // Only the right edge moves, and it clamps at the frame's width of 320.
        assertEquals(new Rect(0, 0, 320, 120), view.getCropRect());

        File out = done(crop, R.id.ivCropDone, "mp4");
        Map<String, String> info = TestDevice.probe(out);
        assertEquals("320", info.get("width"));
        assertEquals("120", info.get("height"));
        assertDuration(3000, out);
    }

    @Test
    public void blurMaskBlursOnlyTheRectangle() throws Exception {
        File out = done(cropSteps(R.id.blur_mask), R.id.ivCropDone, "mp4");
        assertEquals("320", TestDevice.probe(out).get("width"));
        assertEquals("240", TestDevice.probe(out).get("height"));
        assertDuration(3000, out);
        // Output frame 0 matches source second 1, the start of the range.
        byte[] before = frame(clip, "1", ""), after = frame(out, "0", "");
        // The region is the rectangle 0..160 by 0..120 less a 10-pixel margin, and it must change
        // by more than 15 on average. Past x = 170 the picture must stay within 5.
        assertTrue(diff(before, after, 0, 0, 150, 110) > 15);
        assertTrue(diff(before, after, 170, 0, 320, 240) < 5);
    }

    @Test
    public void missingFileClosesTheCropScreen() {
        // Deleting the clip after the list loads but before the tap makes the crop screen close
        // with a toast.
        Activity crop = open(R.id.crop_video, () -> assertTrue(clip.delete()));
        assertTrue(crop.isFinishing());
        assertEquals("File doesn't exists", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the crop screen with these trim options and drags the range's end to 0: the gap stays. */
    private void range(String options, String afterDrag) {
        // The screen is opened directly with the clip's path and JSON trim options, not through a
        // tile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropVideoActivity.class)
                .putExtra("trim_video_uri", clip.getAbsolutePath()).putExtra("from", "crop")
                .putExtra("trim_video_option", options);
        Activity crop = Robolectric.buildActivity(CropVideoActivity.class, intent).setup().get();
        TestDevice.idle(300);
        // Drags the end thumb from 6 s down to 0. The rule for the gap then pushes the start and
        // end apart again.
        thumb(crop, 6, 6, 0);
        TextView start = crop.findViewById(R.id.txt_start_duration), stop = crop.findViewById(R.id.txt_end_duration);
        assertEquals(afterDrag, start.getText() + "-" + stop.getText());
    }

    @Test
    public void rangeRulesFollowTheTrimType() {
        // The least gap kept depends on the trim type: 2 s with no options, the fixed 4 s, the
        // minimum 3 s, and the minimum of 1 s for the 1 to 5 range.
        range("{}", "00:00-00:02");
        range("{\"trimType\":\"FIXED_DURATION\",\"fixedDuration\":4}", "00:00-00:04");
        range("{\"trimType\":\"MIN_DURATION\",\"minDuration\":3}", "00:00-00:03");
        range("{\"trimType\":\"MIN_MAX_DURATION\",\"minToMax\":[1,5]}", "00:00-00:01");
    }

    @Test
    public void cutWritesTheRange() {
        Activity cut = open(R.id.cut_video, () -> { });
        thumb(cut, 6, 0, 1);
        thumb(cut, 6, 6, 4);
        assertDuration(3000, done(cut, R.id.ivDone, "mp4"));
    }

    @Test
    public void mirrorFlipsLeftToRight() throws Exception {
        File out = done(open(R.id.mirror_video, () -> { }), R.id.ivDone, "mp4");
        assertDuration(6000, out);
        // The trailing comma in "hflip," joins the flip to the filter chain ahead of format=gray.
        byte[] flipped = frame(clip, "1", "hflip,"), plain = frame(clip, "1", ""), after = frame(out, "1", "");
        // The output must match the flipped source (below 5) and differ from the plain one (above
        // 15).
        assertTrue(diff(flipped, after, 0, 0, 320, 240) < 5);
        assertTrue(diff(plain, after, 0, 0, 320, 240) > 15);
    }

    @Test
    public void motionPlaysTheRangeSlowerWithItsSound() {
        Activity motion = open(R.id.motion_video, () -> { });
        assertEquals(View.VISIBLE, motion.findViewById(R.id.speedGroup).getVisibility());
        motion.findViewById(R.id.speed_slow).performClick();
        // End thumb 6 → 3 s, so the range is 0 to 3 s.
        thumb(motion, 6, 6, 3);
        File out = done(motion, R.id.ivDone, "mp4");
        // 3 s at 0.75x: picture and sound, each copied out alone, both last 4 s.
        for (String drop : new String[]{"-vn", "-an"}) {
            File part = new File(out.getParent(), "part" + drop + ".mp4");
            // -vn drops the picture and -an drops the sound. A stream copy keeps each stream's own
            // length: 3 s / 0.75 = 4 s.
            TestDevice.ffmpeg("-i", out.getAbsolutePath(), drop, "-c", "copy", part.getAbsolutePath());
            assertDuration(4000, part);
        }
    }

    @Test
    public void videoToGifWritesAnAnimatedGif() {
        Activity gif = open(R.id.video_to_gif, () -> { });
        // The end thumb moves to 3 s, so the GIF covers 0 to 3 s, which is 3000 ms.
        thumb(gif, 6, 6, 3);
        File out = done(gif, R.id.ivDone, "GIF");
        assertEquals("gif", TestDevice.probe(out).get("codec_name"));
        assertDuration(3000, out);
    }
}
