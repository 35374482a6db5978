/*
 * Drives the audio cut, audio merge and add-audio screens through Robolectric, starting from the
 * main screen's tiles and using real media files that TestDevice writes. setUp clears the shared
 * state before each test. It empties the static pick list in AudioListActivity and marks the intro
 * as seen before any screen starts. The helpers tap list rows, send raw touch events to the range
 * bar and to the drag handle, and read which format or bitrate row shows its tick. result() ends
 * each flow: it checks the Save tag on the result-screen intent and returns the probe of the
 * OutPut file.
 */
package video.ToMp3.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import video.ToMp3.converter.activity.AddAudioActivity;
import video.ToMp3.converter.activity.AudioCutActivity;
import video.ToMp3.converter.activity.AudioListActivity;
import video.ToMp3.converter.activity.AudioMergerActivity;
import video.ToMp3.converter.activity.CompletedActivity;
import video.ToMp3.converter.activity.VideoListActivity;
import video.ToMp3.converter.function.AppPref;

/** Audio cut, Audio merge and Add audio, each from the main screen's tile. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsTest {
    @Before
    public void setUp() {
        TestDevice.reset();
        // musicSelected is static, so without this the picks from an earlier test in the same run
        // would carry into the next test's multi-select list.
        AudioListActivity.musicSelected.clear();
        new AppPref(RuntimeEnvironment.getApplication()).setIntroView(true);
    }

    private static void tapRow(Activity activity, int list, int row) {
        // Idling first lets the list bind its rows. findViewHolderForAdapterPosition returns null
        // for a row that is not yet bound, and the chained itemView would then throw.
        TestDevice.idle(0);
        ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(row).itemView.performClick();
        // Idling again lets whatever the click posted run before the caller looks at the next
        // screen.
        TestDevice.idle(0);
    }

    /** Waits for the result screen and returns the file it was opened with, checking its tag. */
    private static Map<String, String> result(Activity from, String save) {
        Intent intent = TestDevice.started(from);
        // Fails unless the source screen started CompletedActivity. Save carries the tag the tool
        // passes on, such as mp3 or mp4.
        assertEquals(CompletedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(save, intent.getStringExtra("Save"));
        // Callers read codec_name, duration_ms and bit_rate from the probe map. They also test the
        // video and audio keys to see which streams are present.
        return TestDevice.probe(new File(intent.getStringExtra("OutPut")));
    }

    private static void touch(View view, int action, float x, float y) {
        // Uses down time 0, meta state 0 and one pointer. obtain takes the event from a pool, so
        // it is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses and lets go on the range bar at {@code second} of {@code max}: the nearer thumb goes there. */
    private static void tapRange(View bar, float second, float max) {
        // inset is the left padding plus 10 dp, taken as the x of 0 s, and the span between the
        // two insets is linear in seconds. For example, with padding 0, density 1 and a width of
        // 220, inset is 10, so 3 s of 5 gives x = 10 + 0.6 * 200 = 130.
        float inset = bar.getPaddingLeft() + 10 * bar.getResources().getDisplayMetrics().density;
        float x = inset + second / max * (bar.getWidth() - 2 * inset);
        // A down and an up at one point with no move in between is a tap. It is sent at half the
        // bar's height so it lands on the track.
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    private static boolean marked(Activity activity, int list, int row) {
        RecyclerView rows = activity.findViewById(list);
        // A row counts as chosen when its ivSelectFormat tick is visible.
        return rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ivSelectFormat).getVisibility() == View.VISIBLE;
    }

    @Test
    public void audioCutKeepsTheRangeInTheChosenFormatBitrateAndName() {
        // A 5 s tone, so the range bar spans 0 to 5 s.
        TestDevice.audio("tone.mp3", 5, 440);
        AudioListActivity list = StartTest.tile(R.id.audio_cut);
        tapRow(list, R.id.audio_recycler, 0);
        AudioCutActivity cut = TestDevice.next(list);

        View bar = cut.findViewById(R.id.range_seek_bar);
        // The order of taps matters. At 3 s the end thumb at 5 is nearer than the start at 0, so
        // the end moves to 3. At 1 s the start at 0 is nearer than the end at 3, so the range
        // becomes 1 to 3.
        tapRange(bar, 3, 5);
        tapRange(bar, 1, 5);
        assertEquals("00:01", ((TextView) cut.findViewById(R.id.txt_start_duration)).getText().toString());
        assertEquals("00:03", ((TextView) cut.findViewById(R.id.txt_end_duration)).getText().toString());

        // The defaults before any tap are the first format row and the second bitrate row.
        assertTrue(marked(cut, R.id.rvFormat, 0) && marked(cut, R.id.rvBitrate, 1));
        tapRow(cut, R.id.rvFormat, 1);
        tapRow(cut, R.id.rvBitrate, 0);
        // Choosing a row clears the old pick in the same list, so each list keeps exactly one
        // tick.
        assertTrue(marked(cut, R.id.rvFormat, 1) && !marked(cut, R.id.rvFormat, 0));
        assertTrue(marked(cut, R.id.rvBitrate, 0) && !marked(cut, R.id.rvBitrate, 1));

        cut.findViewById(R.id.ivEditName).performClick();
        // The latest dialog is the rename dialog that the pencil icon just opened.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edRename)).setText("my_cut");
        rename.findViewById(R.id.lSaveRename).performClick();

        cut.findViewById(R.id.btnCut).performClick();
        // Save stays mp3 even though the chosen format writes AAC into an .m4a file. The lines
        // below check codec, length, bitrate and name one by one.
        Map<String, String> out = result(cut, "mp3");
        assertEquals("aac", out.get("codec_name"));
        // The range 1 to 3 s gives 2000 ms, allowed within 100 ms. Bitrate row 0 is expected near
        // 64 kbps, within 8 kbps.
        assertEquals(2000, Integer.parseInt(out.get("duration_ms")), 100);
        assertEquals(64000, Integer.parseInt(out.get("bit_rate")), 8000);
        // The renamed output lies in the external files folder named after the app and takes the
        // chosen format's extension.
        assertTrue(new File(cut.getExternalFilesDir(cut.getString(R.string.app_name)), "my_cut.m4a").exists());
    }

    /** Merge screen, Add, pick rows in the multi-select list, Done, and back on the merge screen. */
    private static AudioMergerActivity mergeWith(int... rows) {
        AudioMergerActivity merge = StartTest.tile(R.id.audio_merge);
        merge.findViewById(R.id.lAddList).performClick();
        AudioListActivity picker = TestDevice.next(merge);
        for (int row : rows) tapRow(picker, R.id.audio_recycler, row);
        picker.findViewById(R.id.ivDone).performClick();
        // Done must finish the picker, or the merge screen would never be shown again.
        assertTrue(picker.isFinishing());
        // Pausing and resuming the merge screen by hand runs the callbacks it would get on coming
        // back from the picker. The caller's checks on the picks rely on what this resume shows.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(merge);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(merge);
        TestDevice.idle(0);
        return merge;
    }

    @Test
    public void mergeJoinsThePicksInTheOrderLeftByADrag() {
        // Two tones of 2 s and 3 s, so a 5 s total proves both were joined.
        TestDevice.audio("one.mp3", 2, 440);
        TestDevice.audio("two.mp3", 3, 660);
        AudioMergerActivity merge = mergeWith(0, 1);
        assertEquals(2, merge.subMusicAdapter.getItemCount());

        // Drag the first row's handle down past the second.
        RecyclerView rows = merge.findViewById(R.id.rvMusicSubList);
        View first = rows.findViewHolderForAdapterPosition(0).itemView, handle = first.findViewById(R.id.imageView);
        // The touch goes to the handle's centre in the RecyclerView's coordinates: the handle's
        // offset inside the row plus the row's own top.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(rows, MotionEvent.ACTION_DOWN, x, y);
        // Four moves of 0.45 row heights reach 1.8 rows down, past the second row's middle, so the
        // rows swap. The up is sent at that same point.
        for (int step = 1; step <= 4; step++) touch(rows, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.45f);
        touch(rows, MotionEvent.ACTION_UP, x, y + 1.8f * first.getHeight());
        TestDevice.idle(0);
        // Both the backing list and the bound first row must show the new order.
        assertEquals("two.mp3", merge.mp3List.get(0).getTrack_displayName());
        assertEquals("two.mp3", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtVideoName)).getText().toString());

        merge.findViewById(R.id.btnMerge).performClick();
        // 2 s + 3 s = 5000 ms, allowed within 150 ms.
        assertEquals(5000, Integer.parseInt(result(merge, "mp3").get("duration_ms")), 150);
    }

    @Test
    public void mergeWithNothingLeftAfterDeleteAndClearMakesNoFile() {
        TestDevice.audio("one.mp3", 2, 440);
        TestDevice.audio("two.mp3", 3, 660);
        AudioMergerActivity merge = mergeWith(0, 1);
        RecyclerView rows = merge.findViewById(R.id.rvMusicSubList);
        // Deleting row 0 removes one.mp3 and leaves two.mp3 in front.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        assertEquals("two.mp3", merge.mp3List.get(0).getTrack_displayName());
        merge.findViewById(R.id.lClearList).performClick();
        assertEquals(0, merge.subMusicAdapter.getItemCount());

        merge.findViewById(R.id.btnMerge).performClick();
        // Three seconds of idling give any background merge the time to start a screen or write a
        // file.
        TestDevice.idle(3000);
        assertNull(shadowOf(merge).getNextStartedActivity());
        String[] made = merge.getExternalFilesDir(merge.getString(R.string.app_name)).list();
        // list() returns null when the folder was never created, and that counts as no file made.
        assertEquals(0, made == null ? 0 : made.length);
    }

    @Test
    public void addAudioPutsThePickedTrackUnderTheVideo() {
        // The video lasts 4 s and the track 2 s, so the two lengths differ.
        TestDevice.video("clip.mp4", 4, 320, 240);
        TestDevice.audio("song.mp3", 2, 880);
        VideoListActivity videos = StartTest.tile(R.id.add_audio);
        TestDevice.idle(0);
        ((RecyclerView) videos.findViewById(R.id.video_recycler)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardVideo).performClick();
        AddAudioActivity add = TestDevice.next(videos);

        add.findViewById(R.id.btnAddAudio).performClick();
        AudioListActivity picker = TestDevice.next(add);
        tapRow(picker, R.id.audio_recycler, 0);
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the add screen by hand: its result code and intent go
        // to add as a result for the picker's own intent.
        shadowOf(add).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("song.mp3", ((TextView) add.findViewById(R.id.txtAudioName)).getText().toString());

        add.findViewById(R.id.btnSave).performClick();
        Map<String, String> out = result(add, "mp4");
        // Both keys present means the output holds a picture stream and a sound stream.
        assertTrue(out.containsKey("video") && out.containsKey("audio"));
        // The track is the shorter: the output keeps its length, so the sound is the track's.
        assertEquals(2000, Integer.parseInt(out.get("duration_ms")), 200);
    }
}
