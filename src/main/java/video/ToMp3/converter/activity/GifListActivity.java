/*
 * Lists every .gif file found under external storage in a two-column grid and converts a tapped
 * GIF into an MP4. onCreate starts AsyncTaskGif, which walks the directory tree recursively
 * through getPlayList and stores the result in the shared MainActivity.GIFList. setOnClick runs
 * once at creation and again when the scan finishes, and it rebuilds the grid or shows the empty
 * view each time. A tap builds a conversion command with a timestamped output name and passes it
 * to ProgressDialog.CommandDialog.
 */
package video.ToMp3.converter.activity;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.util.ArrayList;

import video.ToMp3.converter.Custom.ProgressDialog;
import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.Other.MediaUtils;
import video.ToMp3.converter.R;
import video.ToMp3.converter.adapter.GIFListAdapter;

public class GifListActivity extends AppCompatActivity implements GIFListAdapter.ItemClickListener {
    public GIFListAdapter adapter;
   public ArrayList<VideoModel> videoList = new ArrayList<>();
    private RecyclerView rvListGif;
    private LinearLayout llNoGif;
    private MaterialCardView backPress;
    public ProgressDialog progressDialog;

    /**
     * The scan runs off the main thread, and its result is stored only in MainActivity.GIFList.
     * setOnClick reads that list right after execute(), so it may still hold an earlier scan's
     * result, and again once the scan ends.
     */
    public class AsyncTaskGif extends AsyncTask<String, Bitmap, Bitmap> {
        public Bitmap loadGifList() {
            MainActivity.GIFList = getPlayList(Environment.getExternalStorageDirectory().getAbsolutePath());
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            setOnClick();
        }

        public Bitmap doInBackground(String... type) {
            loadGifList();
            return null;
        }
    }
    private void initView() {
        backPress = findViewById(R.id.backPress);
        rvListGif = findViewById(R.id.rvGIFList);
        llNoGif = findViewById(R.id.llNoGif);
    }
    private void setOnClick() {
        // A null shared list keeps the current videoList, which starts out empty, so the empty
        // view shows until a scan result exists.
        if(MainActivity.GIFList!=null){
            videoList = MainActivity.GIFList;

        }
        if (videoList.size()==0){
            llNoGif.setVisibility(View.VISIBLE);
            rvListGif.setAdapter(null);
        }else {
            llNoGif.setVisibility(View.GONE);
          // A new adapter is created on each call, so the grid shown after the scan replaces the
          // one built in onCreate.
          adapter = new GIFListAdapter(this,videoList,this);
            GridLayoutManager mLayoutManager;
            mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            rvListGif.setLayoutManager(mLayoutManager);
            rvListGif.setAdapter(adapter);
        }
        backPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_list);
        this.progressDialog = new ProgressDialog(this);
        // onPostExecute is delivered on the main thread, which is busy until onCreate returns, so
        // initView has already run when the task calls setOnClick.
        new AsyncTaskGif().execute(new String[]{"get"});
        initView();
        setOnClick();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onVideoClick(VideoModel gifModel, int position) {
        String videoPath = gifModel.getVideoPath();
        File outputFolder = new File(getExternalFilesDir(getApplicationContext().getResources().getString(R.string.app_name)).toString());
        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }
        // Output goes in the app-specific external directory named after app_name, as
        // GIF_VIDEO_<millis>.mp4.
        File outputFile = new File(outputFolder, generateGIFName() + ".mp4");
        String absolutePath = outputFile.getAbsolutePath();
        getDuration(new File(videoPath));
        // In ffmpeg argument form, the scale filter rounds each dimension down to an even number,
        // for example 301x201 becomes 300x200, which yuv420p encoding requires; a fixed 15000 is
        // passed as the duration.
        this.progressDialog.CommandDialog(new String[]{"-i", this.progressDialog.getNewPath(videoPath),  "-movflags", "faststart", "-pix_fmt", "yuv420p", "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", "-b:v", "8000k", absolutePath}, "GIF_V", 15000.0f, absolutePath);
    }
    public String generateGIFName() {
        return "GIF_VIDEO_" + System.currentTimeMillis();
    }
    public String getDuration(File file) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(file.getPath());
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();
            return duration;
        } catch (Exception e) {
            return "";
        }
    }
    @Override
    public void onMenuClick(VideoModel videoModel, int position) {

    }

    /**
     * Walks the tree depth-first and collects files whose names end in lowercase ".gif", so
     * "A.GIF" is skipped; each subdirectory is scanned once for the check and again for the merge.
     */
    public ArrayList<VideoModel> getPlayList(String rootPath) {
        ArrayList<VideoModel> arrayList = new ArrayList<>();
        try {
            // listFiles() returns null for an unreadable directory, so the loop throws, and the
            // catch returns whatever was gathered up to that point.
            for (File file : new File(rootPath).listFiles()) {
                if (file.isDirectory()) {
                    if (getPlayList(file.getAbsolutePath()) == null) {
                        return arrayList;
                    }
                    arrayList.addAll(getPlayList(file.getAbsolutePath()));
                } else if (file.getName().endsWith(".gif")) {
                    VideoModel videoModel = new VideoModel();
                    videoModel.setVideoPath(file.getAbsolutePath());
                    videoModel.setVideoName(file.getName());
                    // The size is stored as a formatted string from MediaUtils, not as the raw
                    // byte count.
                    videoModel.setSize(MediaUtils.formatFileSize(file.length()));
                    arrayList.add(videoModel);
                }
            }
            return arrayList;
        } catch (Exception e) {
            return arrayList;
        }
    }

}
