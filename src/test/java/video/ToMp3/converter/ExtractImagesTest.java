/*
 * Drives frame extraction end to end under Robolectric. Each test goes from the main screen to the
 * video list and picks the single clip. It may rename the output folder, then taps Extract and
 * lands on the frame preview. The tests then check the frames on disk against the adapter and
 * follow a frame into the image viewer and its share chooser. They also save a frame into
 * Downloads, reopen the folder from My Creation, and give the extractor a video it cannot read or
 * no video at all. setUp seeds one three-second clip and marks the intro as seen, so launching
 * reaches MainActivity directly.
 */
package video.ToMp3.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import video.ToMp3.converter.activity.ExtractImageActivity;
import video.ToMp3.converter.activity.MainActivity;
import video.ToMp3.converter.activity.MyCreationActivity;
import video.ToMp3.converter.activity.PreviewFrameActivity;
import video.ToMp3.converter.activity.VideoListActivity;
import video.ToMp3.converter.adapter.FolderListAdapter;
import video.ToMp3.converter.adapter.FrameAdapter;
import video.ToMp3.converter.adapter.VideoListAdapter;
import video.ToMp3.converter.function.AppPref;

@RunWith(RobolectricTestRunner.class)
public class ExtractImagesTest {
    private MainActivity main;

    @Before
    public void setUp() {
        TestDevice.reset();
        // The clip lasts 3 seconds at 160x120, and the frame-count bounds in the first test depend
        // on that duration.
        TestDevice.video("clip.mp4", 3, 160, 120);
        // Without this flag the launcher would open the first guide, and the cast to MainActivity
        // below would fail.
        new AppPref(RuntimeEnvironment.getApplication()).setIntroView(true);
        main = (MainActivity) StartTest.launch();
        // Lets the main screen load its videos before any tile is tapped.
        TestDevice.idle(500);
    }

    /** Main screen tile -> video list -> extract screen -> (rename, unless null) -> Extract -> frame preview. */
    private PreviewFrameActivity extract(String rename) {
        main.findViewById(R.id.extract_img).performClick();
        VideoListActivity list = TestDevice.next(main);
        ((VideoListAdapter.ViewHolder) list.recyclerView.findViewHolderForAdapterPosition(0)).cardView.performClick();
        ExtractImageActivity extract = TestDevice.next(list);
        // With null the rename dialog is never opened, so the folder keeps the name the extract
        // screen gives it.
        if (rename != null) {
            extract.findViewById(R.id.ivEditName).performClick();
            // The rename dialog is not held by the activity, so it is fetched as the most recently
            // shown dialog.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edRename)).setText(rename);
            dialog.findViewById(R.id.lSaveRename).performClick();
        }
        // The preview is read straight after this click, so extraction must have started it by
        // then.
        extract.btnExtract.performClick();
        return TestDevice.next(extract);
    }

    /**
     * A RecyclerView that was never laid out has no child rows, and
     * findViewHolderForAdapterPosition would return null. Measuring and laying it out in a
     * 1000x2000 box binds the first row. The unchecked cast lets each caller choose the holder
     * type.
     */
    private static <T extends RecyclerView.ViewHolder> T row(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return (T) rv.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void extractListsOneJpegPerSecondAndSharesOneThroughTheFileProvider() {
        // Passing "my_frames" shows that the rename reaches the output folder's name.
        PreviewFrameActivity preview = extract("my_frames");
        assertEquals("my_frames", new File(preview.getIntent().getStringExtra("pathOfFolder")).getName());
        // ffmpeg's "-r 1/1" gives one frame a second, plus two at the start (5 for this 3 s clip)
        int count = preview.rvFrameList.getAdapter().getItemCount();
        // The adapter must show exactly the files in the folder, with none filtered out or
        // repeated.
        assertEquals(new File(preview.getIntent().getStringExtra("pathOfFolder")).list().length, count);
        assertTrue(count >= 3 && count <= 5);
        // A JPEG still is reported with codec name "mjpeg", so this checks the frames are real
        // JPEG data and not just files with a .jpg name.
        assertEquals("mjpeg", TestDevice.probe(new File(preview.frameList.get(0))).get("codec_name"));

        ((FrameAdapter.MyViewHolder) row(preview.rvFrameList)).frameImage.performClick();
        ImageViewActivity image = TestDevice.next(preview);
        image.findViewById(R.id.ivShare).performClick();
        // The share button must wrap a send intent in a chooser, and the inner intent carries the
        // frame as EXTRA_STREAM.
        Intent chooser = shadowOf(image).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // A content URI under the app's FileProvider authority, not a file path, is what gets
        // handed to other apps.
        assertEquals("video.ToMp3.converter.fileprovider", uri.getAuthority());
    }

    @Test
    public void downloadIconSavesTheFrameIntoDownloadsAndSaysWhenItCannot() throws Exception {
        PreviewFrameActivity preview = extract(null);
        ((FrameAdapter.MyViewHolder) row(preview.rvFrameList)).downloadIcon.performClick();
        // The toast text is matched exactly, punctuation included.
        assertEquals("Image Saved!!", ShadowToast.getTextOfLatestToast());
        // Frames are saved into Downloads/<app_name>, and one click must produce exactly one file
        // there.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                main.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        assertEquals("mjpeg", TestDevice.probe(saved[0]).get("codec_name"));

        // a file where the folder belongs: nothing can be written into it
        assertTrue(saved[0].delete() && saved[0].getParentFile().delete() && saved[0].getParentFile().createNewFile());
        ((FrameAdapter.MyViewHolder) row(preview.rvFrameList)).downloadIcon.performClick();
        // On the second click a plain file sits where the Downloads/<app_name> directory should
        // be, so the save fails and only the generic message appears.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCreationImageTabOpensTheExtractedFolder() {
        // The extraction creates the folder that the image tab must then list.
        String folder = extract(null).getIntent().getStringExtra("pathOfFolder");
        main.findViewById(R.id.my_creation).performClick();
        MyCreationActivity creation = TestDevice.next(main);
        ((com.google.android.material.tabs.TabLayout) creation.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab index 2 is the image tab, and idling lets its list load before it is counted.
        TestDevice.idle(0);
        RecyclerView folders = creation.findViewById(R.id.rvImageList);
        assertEquals(1, folders.getAdapter().getItemCount());
        ((FolderListAdapter.MyViewHolder) row(folders)).folderLayout.performClick();
        PreviewFrameActivity preview = TestDevice.next(creation);
        assertEquals(folder, preview.getIntent().getStringExtra("pathOfFolder"));
        // The preview opened from My Creation reloads the same frames from disk.
        assertEquals(new File(folder).list().length, preview.frameList.size());
    }

    /** A video whose duration can't be read, and no video passed at all: a message, no crash, no folder. */
    @Test
    public void extractWithoutAReadableVideoSaysSo() throws Exception {
        // A file with a video name but only three bytes of content, so its duration cannot be
        // read.
        File broken = new File(main.getExternalFilesDir(null), "broken.mp4");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        // The second intent has no iPath extra at all, and both cases must take the same error
        // path.
        for (Intent intent : new Intent[]{new Intent().putExtra("iPath", broken.getAbsolutePath()), new Intent()}) {
            // Clearing toasts keeps the first pass's message from satisfying the second pass's
            // assertion.
            ShadowToast.reset();
            // Built directly with an intent, because neither case can be picked from the video
            // list.
            ExtractImageActivity extract = Robolectric.buildActivity(ExtractImageActivity.class, intent).setup().get();
            extract.btnExtract.performClick();
            assertEquals("Can't read this video", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(extract).getNextStartedActivity());
        }
        // A failed attempt must leave no <app_name>/FRAME folder in the app's external files.
        assertFalse(new File(main.getExternalFilesDir(null), main.getString(R.string.app_name) + "/FRAME").exists());
    }
}
