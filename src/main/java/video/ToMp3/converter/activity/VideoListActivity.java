/*
 * Lists the device's videos in a two-column grid and routes a tapped video to the editing screen
 * named by the "which" extra. The "fromWhich" extra picks the mode: "main" gives single-tap
 * selection with a search bar, and any other value gives multi-select, whose Done button appends
 * the picks to the static videoSelected list and closes the screen. Grid rows come from the static
 * SplashActivity.videoList, which AsyncTaskVideo refills when it is empty. onCreate must read both
 * extras before setOnClick runs, because setOnClick branches on origin. The MUTE choice stays on
 * this screen and runs an audio-dropping command through ProgressDialog instead of opening another
 * activity.
 */
package video.ToMp3.converter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import video.ToMp3.converter.Custom.ProgressDialog;
import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.Other.MediaUtils;
import video.ToMp3.converter.R;
import video.ToMp3.converter.TrimmerUtil.TrimVideoOptions;
import video.ToMp3.converter.adapter.VideoListAdapter;
import video.ToMp3.converter.adapter.VideoMultiAdapter;

public class VideoListActivity extends AppCompatActivity implements VideoListAdapter.ItemClickListener {

    /**
     * Static, and overwritten from the "which" extra on every onCreate. onVideoClick upper-cases
     * it before comparing, so "mute" and "MUTE" both match. It must be non-null by the time a
     * video is tapped.
     */
    public static String which;
    private MaterialCardView backPress, ivDoneVideo, ivSearch;
    /**
     * Static and never cleared in this class, so each Done tap appends to whatever earlier
     * launches left in it.
     */
    public static ArrayList<VideoModel> videoSelected = new ArrayList<>();
    public RecyclerView recyclerView;
    public SearchView searchView;
    public ProgressDialog progressDialog;
    /**
     * Single-select adapter. The search listener replaces it with a fresh instance on every query
     * change.
     */
    public VideoListAdapter adapter;
    /**
     * Value of the "fromWhich" extra. matches() with the literal "main" acts as whole-string
     * equality, and a null value would fail on that call.
     */
    public String origin;
    /**
     * Built only in multi-select mode. The Done button reads the selection from it, and Done is
     * visible only in that mode.
     */
    public VideoMultiAdapter multiAdapter;
    public MaterialCardView searchBg;


    /**
     * Must run after setContentView and before setOnClick, which uses every view bound here.
     */
    private void initView() {
        backPress = findViewById(R.id.backPress);
        recyclerView = findViewById(R.id.video_recycler);
        ivDoneVideo = findViewById(R.id.ivDoneVideo);
        ivSearch = findViewById(R.id.ivSearch);
        searchView = findViewById(R.id.searchView);
        searchBg = findViewById(R.id.search_bg);
    }

    @SuppressLint("Range")
    private void setOnClick() {


        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        RecyclerView.Adapter data;

        // Search is offered only in single-select mode, and Done only in multi-select mode.
        if (origin.matches("main")) {
            ivSearch.setVisibility(View.VISIBLE);
            ivDoneVideo.setVisibility(View.GONE);
        } else {
            ivSearch.setVisibility(View.GONE);
            searchBg.setVisibility(View.GONE);
            ivDoneVideo.setVisibility(View.VISIBLE);
        }

        // The list is shared with SplashActivity and is reloaded only when it exists but is empty;
        // a null list is left alone. The fresh instance is assigned before the adapters are built,
        // so the load's result, added on the main thread, lands in the same list the adapter shows.
        if (SplashActivity.videoList != null && SplashActivity.videoList.size() == 0) {

            SplashActivity.videoList = new ArrayList<>();
            new AsyncTaskVideo().execute("get");
        }

        // data keeps whichever adapter was built, so a single setAdapter call covers both modes.
        if (origin.matches("main")) {
            data = adapter = new VideoListAdapter(getApplicationContext(), SplashActivity.videoList, VideoListActivity.this);
        } else {
            data = multiAdapter = new VideoMultiAdapter(VideoListActivity.this, SplashActivity.videoList);
        }
        recyclerView.setAdapter(data);

        // Returning true overrides SearchView's default close handling, so the field is neither
        // cleared nor collapsed here.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A new adapter over the full shared list is made for each change, so every query
                // filters all videos rather than the previous result.
                adapter = new VideoListAdapter(getApplicationContext(), SplashActivity.videoList, VideoListActivity.this);
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);
                // Returning false leaves SearchView's own handling of the text change in place.
                return false;
            }
        });

        // Shows the search bar, clears any earlier query and expands the field with focus, so a
        // reopened search starts empty.
        ivSearch.setOnClickListener(view -> {
            searchBg.setVisibility(View.VISIBLE);
            searchView.setQuery("", true);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.setIconifiedByDefault(false);
            searchView.requestFocusFromTouch();
        });
        // Copies the multi-select choices into the static list before finishing, so the caller can
        // read them after this screen closes.
        ivDoneVideo.setOnClickListener(view -> {
            videoSelected.addAll(multiAdapter.getSelectedData());
            finish();
        });
        backPress.setOnClickListener(view -> finish());

    }

    /**
     * Reads MediaStore off the UI thread into its own list; once done, the main thread appends
     * that to SplashActivity.videoList (unless another load filled it meanwhile) and refreshes
     * the grid. The Bitmap result is always null.
     */
    @SuppressLint("Range")
    public class AsyncTaskVideo extends AsyncTask<String, Void, Bitmap> {
        /**
         * Filled only on the background thread. onPostExecute reads it after doInBackground has
         * returned, so the UI thread never sees it half-built.
         */
        private final ArrayList<VideoModel> loaded = new ArrayList<>();

        @SuppressLint("Range")
        public Bitmap loadVideos() {
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            VideoModel model;
            // A null or empty cursor leaves loaded empty, so onPostExecute adds nothing.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                    String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    File file = new File(path);
                    model = new VideoModel();
                    model.setVideoName(title);
                    model.setVideoPath(path);
                    model.setDuration(getDuration(file).isEmpty() ? "00:01" : getDuration(file));
                    model.setVideoFile(file);
                    // File.length() gives 0 for a file that no longer exists, so such rows still
                    // appear, with a zero size.
                    model.setSize(MediaUtils.formatFileSize(file.length()));
                    loaded.add(model);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
            return null;
        }

        @Override
        protected Bitmap doInBackground(String... type) {
            loadVideos();
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Together with the size check in setOnClick, this keeps two overlapping loads from
            // adding the same videos twice.
            if (SplashActivity.videoList.isEmpty()) SplashActivity.videoList.addAll(loaded);
            // Refreshes whichever adapter is attached at that moment, including one that the
            // search listener swapped in.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Names depend only on the clock, so two calls in the same millisecond collide; for example,
     * 123456789 gives "VIDEO_MUTE_123456789".
     */
    public String generateName() {
        return "VIDEO_MUTE_" + System.currentTimeMillis();
    }

    /**
     * Splits the metadata milliseconds into h:m:s, with hours wrapping at 24. 3725000 ms gives
     * 3725 s, which is 5 s, 62 min becoming 2 min, and 1 h, so "01:02:05". 95000 ms has 0 h and
     * gives "01:35". Any exception, including parsing a missing value, yields "".
     */
    public String getDuration(File file) {
        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(file.getPath());
            String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            metaRetriever.release();
            long duration = Long.parseLong(time);
            long seconds = (duration / 1000) % 60;
            long minutes = (duration / 1000 / 60) % 60;
            long hours = (duration / 1000 / 60 / 60) % 24;
            if (hours == 0)
                return String.format("%02d:%02d",
                        minutes, seconds);
            else return String.format("%02d:%02d:%02d",
                    hours, minutes, seconds);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the raw duration in milliseconds as text, or "" if the retriever throws, or null
     * when the file has no duration.
     */
    public String getDurationDialog(File file) {
        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(file.getPath());
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            metaRetriever.release();
            return duration;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * progressDialog is created before setOnClick so that the mute flow can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        progressDialog = new ProgressDialog(this);
        Intent intent = getIntent();
        which = intent.getStringExtra("which");
        origin = intent.getStringExtra("fromWhich");
        initView();
        setOnClick();
    }

    /**
     * Dispatches on which. MOTION, VIDEOTOGIF, VIDEOCUT and MIRROR open MotionVideoActivity, and
     * VIDEOCROP and BLUR open CropVideoActivity. Each of these passes a Bundle holding the path, a
     * default TrimVideoOptions as JSON and a "from" tag, then starts the activity itself. The
     * other known names share the "iPath" tail at the end.
     */
    @Override
    public void onVideoClick(VideoModel model, int position) {
        Intent intent;
        if (which.toUpperCase().equals("ROTATE")) {
            intent = new Intent(getApplicationContext(), RotateVideoActivity.class);
        } else if (which.toUpperCase().equals("MOTION")) {
            TrimVideoOptions trimVideoOptions = new TrimVideoOptions();
            intent = new Intent(getApplicationContext(), MotionVideoActivity.class);
            Gson gson = new Gson();
            Bundle bundleAnimation = new Bundle();
            bundleAnimation.putString("trim_video_uri", model.getVideoPath());
            bundleAnimation.putString("trim_video_option", gson.toJson(trimVideoOptions));
            bundleAnimation.putString("from", "Motion");
            intent.putExtras(bundleAnimation);
            startActivity(intent);
            // Returns early because this branch has already started its activity. Falling through
            // would start a second activity through the shared tail.
            return;
        } else if (which.toUpperCase().equals("RESIZE")) {
            intent = new Intent(getApplicationContext(), ResizeVideoActivity.class);
        } else if (which.toUpperCase().equals("EXTRACT")) {
            intent = new Intent(getApplicationContext(), ExtractImageActivity.class);
        } else if (which.toUpperCase().equals("ADDAUDIO")) {
            intent = new Intent(getApplicationContext(), AddAudioActivity.class);
        } else if (which.toUpperCase().equals("VIDEOMERGE")) {
            intent = new Intent(getApplicationContext(), MergeVideoActivity.class);
        } else if (which.toUpperCase().equals("VIDEOCROP")) {
            TrimVideoOptions trimVideoOptions = new TrimVideoOptions();
            Gson gson = new Gson();
            intent = new Intent(getApplicationContext(), CropVideoActivity.class);
            Bundle bundleAnimation = new Bundle();
            bundleAnimation.putString("trim_video_uri", model.getVideoPath());
            bundleAnimation.putString("trim_video_option", gson.toJson(trimVideoOptions));
            bundleAnimation.putString("from", "crop");
            intent.putExtras(bundleAnimation);
            startActivity(intent);
            return;
        } else if (which.toUpperCase().equals("MUTE")) {
            String path = model.getVideoPath();
            // Output goes into the app-specific external files directory named after the app_name
            // string, which is created if missing.
            File myDirectory = new File(getExternalFilesDir(getApplicationContext().getResources().getString(R.string.app_name)).toString());
            if (!myDirectory.exists()) {
                myDirectory.mkdirs();
            }
            File outputFile = new File(myDirectory, generateName() + ".mp4");
            showMuteDialog(outputFile.getAbsolutePath(), path);
            return;

        } else if (which.toUpperCase().equals("VIDEOTOAUDIO")) {
            intent = new Intent(getApplicationContext(), VideoToAudioActivity.class);
        } else if (which.toUpperCase().equals("VIDEOTOGIF")) {
            TrimVideoOptions trimVideoOptions = new TrimVideoOptions();
            intent = new Intent(getApplicationContext(), MotionVideoActivity.class);
            Gson gson = new Gson();
            Bundle bundleAnimation = new Bundle();
            bundleAnimation.putString("trim_video_uri", model.getVideoPath());
            bundleAnimation.putString("trim_video_option", gson.toJson(trimVideoOptions));
            bundleAnimation.putString("from", "GIF");
            intent.putExtras(bundleAnimation);
            startActivity(intent);
            return;
        } else if (which.toUpperCase().equals("VIDEOCUT")) {
            TrimVideoOptions trimVideoOptions = new TrimVideoOptions();
            intent = new Intent(getApplicationContext(), MotionVideoActivity.class);
            Gson gson = new Gson();
            Bundle bundleAnimation = new Bundle();
            bundleAnimation.putString("trim_video_uri", model.getVideoPath());
            bundleAnimation.putString("trim_video_option", gson.toJson(trimVideoOptions));
            bundleAnimation.putString("from", "Cut");
            intent.putExtras(bundleAnimation);
            startActivity(intent);
            return;
        } else if (which.toUpperCase().equals("MIRROR")) {
            TrimVideoOptions trimVideoOptions = new TrimVideoOptions();
            intent = new Intent(getApplicationContext(), MotionVideoActivity.class);
            Gson gson = new Gson();
            Bundle bundleAnimation = new Bundle();
            bundleAnimation.putString("trim_video_uri", model.getVideoPath());
            bundleAnimation.putString("trim_video_option", gson.toJson(trimVideoOptions));
            bundleAnimation.putString("from", "Mirror");
            intent.putExtras(bundleAnimation);
            startActivity(intent);
            return;
        } else if (which.toUpperCase().equals("SPLIT")) {
            intent = new Intent(getApplicationContext(), SplitVideoActivity.class);
        } else if (which.toUpperCase().equals("BLUR")) {
            TrimVideoOptions trimVideoOptions = new TrimVideoOptions();
            Gson gson = new Gson();
            intent = new Intent(getApplicationContext(), CropVideoActivity.class);
            Bundle bundleAnimation = new Bundle();
            bundleAnimation.putString("trim_video_uri", model.getVideoPath());
            bundleAnimation.putString("trim_video_option", gson.toJson(trimVideoOptions));
            bundleAnimation.putString("from", "blur");
            intent.putExtras(bundleAnimation);
            startActivity(intent);
            return;
        } else {
            // An unrecognised value of which makes a tap do nothing.
            return;
        }
        // Shared tail: these screens receive only the source path, under the "iPath" key.
        intent.putExtra("iPath", model.getVideoPath());
        startActivity(intent);
    }

    /**
     * Menu taps are accepted but have no effect on this screen.
     */
    @Override
    public void onMenuClick(VideoModel model, int position) {
    }

    /**
     * Shows a bottom sheet with mute and cancel buttons. newPath is the output file to write, and
     * videoPath is the source video.
     */
    public void showMuteDialog(String newPath, String videoPath) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mute_video, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.MyBottomSheetDialogTheme);
        dialog.setContentView(view);
        MaterialCardView mute = dialog.findViewById(R.id.mute);
        MaterialCardView cancel = dialog.findViewById(R.id.cancel);
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet closes before the work starts, whichever branch follows.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // copy the streams and drop the audio track
                String time = getDurationDialog(new File(videoPath));
                // A video whose duration can't be read is not muted.
                if (TextUtils.isEmpty(time)) {
                    Toast.makeText(VideoListActivity.this, "Can't read this video", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Milliseconds from getDurationDialog, passed to CommandDialog together with the
                // command and the output path.
                float duration = Float.parseFloat(time);
                String[] command = {"-i", progressDialog.getNewPath(videoPath), "-c", "copy", "-an", newPath};
                progressDialog.CommandDialog(command, "Mute", duration, newPath);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }
}
