/*
 * Builds real media files with the system ffmpeg, reads them back with ffprobe, and hands the
 * results to Robolectric's media store provider, metadata retriever and media player shadows, so
 * the app sees these files as a phone would show them. The static lists videos and audios hold the
 * registered files, and MediaProvider reads them again on every query. Because of that, reset must
 * run at the start of each test to clear the lists and install the provider. video and audio each
 * write a file and then call register; register and the provider both call probe, which runs
 * ffprobe through run. idle, started and next run the main looper so that background ffmpeg jobs
 * and activity launches can finish, and next also builds the activity that was started.
 */
package video.ToMp3.converter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import video.ToMp3.converter.activity.MainActivity;
import video.ToMp3.converter.activity.SplashActivity;

/**
 * The device's part under Robolectric, for tests: real media files made with Debian's ffmpeg, and
 * for each the MediaStore row, metadata and player info a phone would give (values from ffprobe).
 */
public final class TestDevice {
    /**
     * Files are kept in the order they were registered. A file's index plus one is its _id in the
     * provider's rows, so the first video registered is row _id 1.
     */
    private static final List<File> videos = new ArrayList<>();
    private static final List<File> audios = new ArrayList<>();

    /** A MediaStore stand-in for authority "media": one row per registered video or audio file. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "_display_name", "duration",
                    "_data", "_size", "date_added", "date_modified", "mime_type", "artist", "album"});
            // A uri whose path contains "audio" is answered from audios, and any other uri from
            // videos. projection, selection, args and sort are ignored, so every row comes back
            // with every column, in registration order.
            List<File> files = uri.getPath().contains("audio") ? audios : videos;
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                String name = f.getName();
                // title is the name up to its last dot ("clip.mp4" gives "clip"), so names must
                // contain a dot. With none, lastIndexOf gives -1 and substring throws. Both dates
                // are lastModified divided by 1000, which turns milliseconds into seconds.
                // duration runs ffprobe again for every row.
                cursor.addRow(new Object[]{i + 1, name.substring(0, name.lastIndexOf('.')), name,
                        probe(f).get("duration_ms"), f.getAbsolutePath(), f.length(), f.lastModified() / 1000,
                        f.lastModified() / 1000, files == audios ? "audio/mpeg" : "video/mp4", "<unknown>", "Music"});
            }
            return cursor;
        }

        /**
         * The write methods do nothing: insert gives null, and delete and update report 0 rows.
         * The store therefore changes only through video, audio and reset.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Empties the media store and the app's shared lists, and installs the provider. */
    public static void reset() {
        // These lists and the app's lists below are static, so they keep their files until cleared
        // here.
        videos.clear();
        audios.clear();
        SplashActivity.videoList.clear();
        MainActivity.GIFList.clear();
        // Installs a new MediaProvider under authority "media" for the test that follows.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * As on a phone, the public folders lie in external storage (FileProvider's external-path), and a
     * fresh app process per test: FileProvider keeps the roots it read first in a static cache.
     */
    public static void publicStorage() {
        // Makes the public directory root the external storage directory, so paths under the
        // public Movies and Music folders fall under FileProvider's external-path root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        try {
            // Clearing sCache by reflection makes the next FileProvider lookup build its roots
            // again from the storage set above. If the field cannot be found, the call fails with
            // IllegalStateException.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A video with a test picture and a tone, listed in the media store. */
    public static File video(String name, int seconds, int width, int height) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        // testsrc draws a picture at 10 frames per second and sine plays a 440 Hz tone, each
        // lasting the given seconds. Video is encoded as mpeg4 and audio as aac, and -shortest
        // ends the file with the shorter stream. For example, video("clip.mp4", 2, 320, 240) gives
        // a 2 s 320x240 file under Movies.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "mpeg4", "-c:a", "aac", "-shortest", file.getAbsolutePath());
        // register probes the file, so it must run only after ffmpeg has written it. The position
        // in the list sets the provider's row order.
        videos.add(register(file));
        return file;
    }

    /** An mp3 tone, listed in the media store. */
    public static File audio(String name, int seconds, int frequency) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name);
        // No codec is given, so ffmpeg picks the output format from the name's extension, for
        // example .mp3.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=" + frequency + ":duration=" + seconds, file.getAbsolutePath());
        audios.add(register(file));
        return file;
    }

    /** Makes the metadata and player info of a real file known, as the device would read them. */
    public static File register(File file) {
        // The retriever's entries are keyed by the absolute path. HAS_AUDIO is given null when
        // ffprobe reported no audio stream.
        Map<String, String> info = probe(file);
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, info.get("duration_ms"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, info.containsKey("audio") ? "yes" : null);
        // width is present only when a stream reported one, so audio files get no video keys.
        // Rotation is always registered as "0", whatever probe read.
        if (info.containsKey("width")) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info.get("width"));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info.get("height"));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
        // The duration is parsed as whole milliseconds, and the preparation delay is 0. A file
        // with no format duration has no duration_ms, and parseInt then throws
        // NumberFormatException.
        ShadowMediaPlayer.MediaInfo mediaInfo = new ShadowMediaPlayer.MediaInfo(Integer.parseInt(info.get("duration_ms")), 0);
        for (String source : Arrays.asList(path, "file://" + path)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), mediaInfo);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)), mediaInfo);
        return file;
    }

    /** ffprobe's view of a file: duration_ms, width, height, rotation, and a key per stream type. */
    public static Map<String, String> probe(File file) {
        Map<String, String> info = new HashMap<>();
        // With default=nw=1, ffprobe prints one key=value line per field. For example,
        // "duration=2.023000" becomes duration_ms "2023", and "codec_type=video" adds the key
        // "video" with value "yes".
        for (String line : run("ffprobe", "-v", "error", "-show_entries",
                "format=duration:stream=codec_type,codec_name,width,height,bit_rate:stream_side_data=rotation",
                "-of", "default=nw=1", file.getAbsolutePath())) {
            String[] kv = line.split("=", 2);
            // Output lines without '=' are skipped; stderr is merged in, so such lines can appear.
            // Values of N/A are skipped too.
            if (kv.length < 2 || kv[1].equals("N/A")) continue;
            if (kv[0].equals("duration")) info.put("duration_ms", String.valueOf(Math.round(Double.parseDouble(kv[1]) * 1000)));
            else if (kv[0].equals("codec_type")) info.put(kv[1], "yes");
            else info.putIfAbsent(kv[0], kv[1]);
        }
        return info;
    }

    /**
     * Runs ffmpeg with only errors logged and with -y, so an existing output is overwritten. The
     * last argument must be the output path, because its parent folders are created first. A
     * nonzero exit fails with IllegalStateException.
     */
    public static void ffmpeg(String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        new File(args[args.length - 1]).getParentFile().mkdirs();
        run(cmd.toArray(new String[0]));
    }

    private static List<String> run(String... cmd) {
        try {
            // stderr is merged into stdout, and all output is read before waitFor, so the child
            // cannot stall on a full pipe. On a nonzero exit the exception carries the command and
            // its output. That exception is also caught below and wrapped again in
            // IllegalStateException.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            List<String> lines = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            }
            if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + ": " + lines);
            return lines;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a moment, letting background work (ffmpeg) post its results. */
    public static void idle(long millis) {
        // The do-while makes at least one pass, even for 0 ms. Each pass moves the looper's clock
        // on 250 ms and runs the tasks that are due. It then sleeps 20 ms of real time so
        // background threads can post their results. idle(0) is one pass, and idle(100) repeats
        // passes until 100 ms of wall time have gone by.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits (running the main looper) for the intent {@code from} starts next, or fails after a minute. */
    public static Intent started(Activity from) {
        long end = System.currentTimeMillis() + 60_000;
        Intent intent;
        // getNextStartedActivity removes the intent it returns, so each launch is seen once. Every
        // miss runs one idle pass.
        while ((intent = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no activity started by " + from);
            idle(0);
        }
        return intent;
    }

    /**
     * Waits (running the main looper) until {@code from} starts an activity, then creates and shows
     * it as Android would, or fails after a minute.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = started(from);
        try {
            // The class comes from the intent's explicit component, so an intent without one gives
            // getComponent() null here.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible,
            // as a launch would. The idle after it lets the work the activity posted run.
            T activity = (T) Robolectric.buildActivity(cls, intent).setup().get();
            idle(0);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
