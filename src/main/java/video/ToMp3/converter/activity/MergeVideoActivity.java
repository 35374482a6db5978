/*
 * Lets the user join one starting video, whose path arrives in the "iPath" extra, with the videos
 * picked in VideoListActivity into one MP4 using FFmpeg's concat demuxer, while the starting video
 * plays in a looping preview with a seek bar. Every onResume reloads the shared
 * VideoListActivity.videoSelected list into a draggable RecyclerView, so picks made after tapping
 * "add" show up on return. A merge waits for the interstitial callback, then puts the starting
 * video first and the listed videos after it in their current row order, adds up their durations,
 * writes the concat list and passes the command, total duration and output path to progressDialog.
 */
package video.ToMp3.converter.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import video.ToMp3.converter.Custom.ProgressDialog;
import video.ToMp3.converter.Interface.StartDragListener;
import video.ToMp3.converter.Model.MusicData;
import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.Other.ItemMoveCallback;
import video.ToMp3.converter.R;
import video.ToMp3.converter.adapter.SubVideoListAdapter;
import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.function.AppPref;

public class MergeVideoActivity extends AppCompatActivity implements StartDragListener {

    public MaterialCardView  mergeButton, addListButton, clearListButton;
    public RecyclerView videoSubList;
    public SubVideoListAdapter adapter;
    public VideoView videoView;
    public SeekBar seekBar;
    private MaterialCardView backPress;

    public LinearLayout recycleLayout;
    /**
     * After setArrayData this refers to the same list object as VideoListActivity.videoSelected,
     * so removals and drag reordering here change the shared selection too; it is not a copy.
     */
    public ArrayList<VideoModel> videoList = new ArrayList<>();
    public ItemTouchHelper itemTouchHelper;
    public AdmobAds admobAds;
    public ImageView playButton, editNameButton;
    public EditText outputNameText;

    /**
     * The starting video; it is always the first input of the merge, ahead of every listed video.
     */
    private String vPath;

    public ProgressDialog progressDialog;
    /**
     * Time of the last accepted merge tap, on the elapsedRealtime clock, which deep sleep does not
     * reset.
     */
    private long mLastClickTime = 0;

    /**
     * Writes the list file for FFmpeg's concat demuxer, one "file '<path>'" line per input, in the
     * order given; a quote in a path is written as '\'' (close, escaped quote, reopen). The same
     * hidden file is truncated and rewritten on every call. If an IOException occurs, "/" is
     * returned instead of a file path.
     */
    private String generateList(ArrayList<String> inputFiles) {
        BufferedWriter out = null;
        String result = "/";
        try {
            File mFolder = new File(getExternalFilesDir(getApplicationContext().getResources().getString(R.string.app_name)).toString());

            if (!mFolder.exists()) {
                mFolder.mkdirs();
            }

            File f = new File(mFolder.getAbsolutePath() + "/.ffmpg.txt");
            // If the file already exists this returns false and nothing else happens; the
            // FileOutputStream below then empties it before writing.
            f.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));

            for (String file : inputFiles) {
                // For example, the path /v/it's.mp4 is written as file '/v/it'\''s.mp4' so the
                // quote does not end the quoted path early.
                out.write("file \'" + file.replace("'", "'\\''") + "\'\n");
            }
            result = f.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void initView() {
        backPress = findViewById(R.id.backPress);
        videoView = findViewById(R.id.videoView);
        playButton = findViewById(R.id.ivPlay);
        seekBar = findViewById(R.id.seekBar);
        editNameButton = findViewById(R.id.ivEditName);
        mergeButton = findViewById(R.id.btnMerge);
        addListButton = findViewById(R.id.lAddList);
        clearListButton = findViewById(R.id.lClearList);
        videoSubList = findViewById(R.id.rvVideoSubList);
        recycleLayout = findViewById(R.id.lRecylce);
        outputNameText = findViewById(R.id.txtOutputName);
    }

    private void setArrayData() {

        // The list is reloaded on every resume so that videos picked in VideoListActivity appear
        // without passing them through the Intent.
        videoList = VideoListActivity.videoSelected;

        adapter = new SubVideoListAdapter(getApplicationContext(), videoList, this);
        ItemTouchHelper.Callback callback = new ItemMoveCallback(adapter);
        // The previous resume's helper is detached first, so only one handles the list.
        if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(videoSubList);
        videoSubList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        videoSubList.setAdapter(adapter);

    }

    /******  Seekbar coding ******/
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {

            if (seekBar != null) {
                seekBar.setProgress(videoView.getCurrentPosition());
            }

            // Progress is in milliseconds, the same unit as the max set in onPrepared. The tick
            // only schedules itself again while the video plays, so after a pause the play button
            // must call run() to start it again.
            if (videoView.isPlaying()) {
                seekBar.postDelayed(onEverySecond, 1000);
            }

        }
    };

    private void setOnClick() {

        // The default name is set only once, in onCreate, so a name the user edits survives later
        // resumes.
        outputNameText.setText(getnerateName());

        if (vPath != null) {
            videoView.setVideoURI(Uri.parse(vPath));
        }
        videoView.start();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);

                // The duration is only known once the video is prepared, which is why the max and
                // the first tick are set here and not earlier.
                seekBar.setMax(videoView.getDuration());
                seekBar.postDelayed(onEverySecond, 1000);

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user seek, so the timer's setProgress calls don't seek the
                // video again.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        backPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon shows the action the next tap will do: play while paused, pause while
                // playing.
                if (videoView.isPlaying()) {
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.exo_icon_play));
                    videoView.pause();
                } else {
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.exo_icon_pause));
                    videoView.start();
                    onEverySecond.run();
                }

            }
        });

        editNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog();
            }
        });

        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The actual list is filled later, by setArrayData in onResume when this screen
                // comes back to the front.
                recycleLayout.setVisibility(View.VISIBLE);
                Intent intent = new Intent(getApplicationContext(), VideoListActivity.class);
                intent.putExtra("which", "Merge");
                intent.putExtra("fromWhich", "Merge");
                startActivity(intent);
            }
        });

        clearListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both names point to the same list after setArrayData, so this clears the shared
                // selection that the next onResume reloads.
                videoList.clear();
                VideoListActivity.videoSelected.clear();
                adapter.notifyDataSetChanged();
            }
        });

        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap within a second of the last accepted one is ignored. For example, with a
                // tap accepted at 5000 ms, one at 5600 gives 600 < 1000 and is dropped, while one
                // at 6200 gives 1200 and goes ahead. Ignored taps don't move mLastClickTime.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                videoView.pause();

                admobAds.showInterstitialAdsWithNext(MergeVideoActivity.this, MergeVideoActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        File mFolder = new File(getExternalFilesDir(getApplicationContext().getResources().getString(R.string.app_name)).toString());
                        if (!mFolder.exists()) {
                            mFolder.mkdirs();
                        }

                        // The file name is taken from the output text exactly as typed, plus
                        // ".mp4", inside the app's folder on external storage.
                        String outputPath = new File(mFolder, outputNameText.getText().toString() + ".mp4").getAbsolutePath();

                        File file = new File(vPath);
                        String du = getDuration(file);
                        ArrayList<String> tempList = new ArrayList<>();
                        // Total length in milliseconds, summed for the progress dialog. For
                        // example, 12000 + 8000 + 5000 gives 25000. An input whose duration can't
                        // be read stops the merge with a message.
                        if (TextUtils.isEmpty(du)) {
                            Toast.makeText(MergeVideoActivity.this, "Can't read this video", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        float sum = Float.parseFloat(du);

                        // The list order decides the order of the joined video. With two listed
                        // videos the list file holds three lines: vPath, then row 0, then row 1.
                        tempList.add(vPath);
                        for (int i = 0; i < videoList.size(); i++) {
                            // The same converted path is used both for the list file and for
                            // reading the duration, so the two can't disagree.
                            tempList.add(progressDialog.getNewPath(videoList.get(i).getVideoPath()));
                            du = getDuration(new File(progressDialog.getNewPath(videoList.get(i).getVideoPath())));
                            if (TextUtils.isEmpty(du)) {
                                Toast.makeText(MergeVideoActivity.this, "Can't read this video", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            sum += Float.parseFloat(du);
                        }

                        // "-safe 0" lets the concat demuxer take the absolute paths in the list
                        // file, and "-c copy" joins the streams without re-encoding them.
                        String[] mergeCommand = new String[]{"-f", "concat", "-safe", "0", "-i", generateList(tempList), "-c", "copy", "-b:v", "8000k", outputPath};

                        progressDialog.CommandDialog(mergeCommand, "MergeVideo", sum, outputPath);
                    }
                });
            }
        });
    }


    /**
     * Returns the duration in milliseconds as a string. Any exception, such as an unreadable file,
     * gives "", and a file with no duration tag gives the retriever's null. Callers test both
     * cases with TextUtils.isEmpty. The retriever is released in every case.
     */
    public String getDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        } catch (Exception e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The name is built from the current time in milliseconds, e.g. 1234 gives "MERGE_VIDEO_1234",
     * so merges started in different milliseconds get different names.
     */
    public String getnerateName() {
        String uniqId = System.currentTimeMillis() + "";
        return "MERGE_VIDEO_" + uniqId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_video);

        admobAds = new AdmobAds(this, new AppPref(this).getRemoveAdsStatus());

        progressDialog = new ProgressDialog(MergeVideoActivity.this);

        Intent intent = getIntent();
        // May be null. Then no video is set on the preview, although the merge still uses this
        // path as its first input.
        vPath = intent.getStringExtra("iPath");

        initView();
        setOnClick();

    }

    @Override
    public void onDeleteClick(VideoModel video, int position) {
        // Removes by row position; the VideoModel argument is not used.
        videoList.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Has to exist for StartDragListener; there are no music rows on this screen, so it does
     * nothing.
     */
    @Override
    public void onDeleteMusicClick(MusicData musicData, int position) {

    }

    @Override
    public void onResume() {

        // Runs before setArrayData, which is what creates the adapter and drag helper used by the
        // list callbacks.
        videoView.seekTo(1);
        setArrayData();

        super.onResume();

    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // Works only after the first onResume, because itemTouchHelper stays null until
        // setArrayData has run.
        itemTouchHelper.startDrag(viewHolder);
    }


    public void showRenameDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_text_rename_dialog, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(view);
        final EditText rename = view.findViewById(R.id.edRename);
        FrameLayout cancelRenameLayout = view.findViewById(R.id.lcancelRename);
        FrameLayout saveRenameLayout = view.findViewById(R.id.lSaveRename);
        cancelRenameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        saveRenameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String name = rename.getText().toString();
                // A name that is empty or only spaces keeps the current name. Any other name is
                // used untrimmed, so " clip " keeps its spaces.
                if (!name.trim().isEmpty()) {
                    outputNameText.setText(name);
                }
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });

        bottomSheetDialog.show();
    }

}
