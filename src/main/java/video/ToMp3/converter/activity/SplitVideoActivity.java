/*
 * Lets the user preview a chosen video and turn it into one split-screen video, with its time
 * range cut into two or three equal parts shown side by side or stacked. onCreate reads the path
 * from the "iPath" extra, reads the duration, picks the output file and then calls setOnClick,
 * which wires every control. Each of the four layout cards builds FFmpeg-style arguments into
 * commandArgs and hands them, with outputPath and both video views, to
 * ProgressDialog.CommandDialogSplit. The save card later passes the same outputPath to
 * CommandDialogSplitSubmit. outputPath is shared state: the generated name, a rename and the
 * layout commands all read or replace it.
 */
package video.ToMp3.converter.activity;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.io.File;

import video.ToMp3.converter.Custom.ProgressDialog;
import video.ToMp3.converter.R;
import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.function.AppPref;

public class SplitVideoActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    /**
     * Length of the source in milliseconds, parsed from the retriever's metadata string.
     */
    public float duration;
    private VideoView videoView;
    private VideoView finalVideoView;

    private MaterialCardView backPress,btnSplit;

    private EditText txtOutputName;
    private TextView txtSave;
    private SeekBar seekBar;

    /**
     * Whole seconds of duration, truncated: "12500" ms gives 12.
     */
    public long durationSeconds;
    public ProgressDialog progressDialog;
    public String outputPath;
    private ImageView ivPlay, ivEditName;
    /**
     * Time of the last accepted save tap, on the elapsedRealtime clock, for the one-second
     * debounce.
     */
    private long mLastClickTime = 0;
    public AdmobAds adsManager;

    private String vPath;

    public MaterialCardView btnVSplitTwo,btnVSplitThree, btnHSplitTwo,btnHSplitThree;
    /**
     * Arguments of the most recently chosen layout.
     */
    public String[] commandArgs;

    private void initView() {
        videoView = findViewById(R.id.videoView);
        backPress = findViewById(R.id.backPress);
        ivPlay = findViewById(R.id.ivPlay);
        seekBar=findViewById(R.id.seekBar);
        ivEditName = findViewById(R.id.ivEditName);
        txtOutputName = findViewById(R.id.txtOutputName);
        btnSplit = findViewById(R.id.btnSplit);
        txtSave = findViewById(R.id.txtSave);
        btnVSplitTwo=findViewById(R.id.ivVSplit_two);
        btnVSplitThree=findViewById(R.id.ivVSplit_three);
        btnHSplitTwo=findViewById(R.id.ivHSplit_two);
        btnHSplitThree=findViewById(R.id.ivHSplit_three);
        finalVideoView=findViewById(R.id.finalVideoView);
    }

    /**
     * Keeps the seek bar in step with playback, in milliseconds to match setMax(getDuration()),
     * and re-posts itself after one second for as long as either view is playing.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                // The visible view is the one playing: the source, or the split preview.
                seekBar.setProgress(videoView.getVisibility() == View.VISIBLE ? videoView.getCurrentPosition() : finalVideoView.getCurrentPosition());
            }

            if (videoView.isPlaying()) {
                seekBar.postDelayed(onEverySecond, 1000);
            }

            if (finalVideoView.isPlaying()) {
                seekBar.postDelayed(onEverySecond, 1000);
            }
        }
    };

    /**
     * Sets the output name, starts the source video and attaches every listener; onCreate calls it
     * only after duration and durationSeconds are set, since the layout handlers use them.
     */
    private void setOnClick() {
        // A fresh timestamp name replaces the one set in onCreate, so the path is rebuilt in the
        // same folder below.
        txtOutputName.setText(getnerateName());
        // The file takes the name shown.
        outputPath = new File(new File(outputPath).getParent(), txtOutputName.getText() + ".mp4").getAbsolutePath();

        if (vPath != null) {
            videoView.setVideoURI(Uri.parse(vPath));
        }
        videoView.start();

        backPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //this code for play/pause
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whichever view is visible is the one the button controls, and its icon shows the
                // action the next tap will take.
                if (videoView.getVisibility() == View.VISIBLE) {
                    if (videoView.isPlaying()) {
                        ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.exo_icon_play));
                        videoView.pause();
                    } else {
                        ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.exo_icon_pause));
                        videoView.start();
                        // Restarts the once-a-second seek bar updates, which stop re-posting when
                        // nothing plays.
                        onEverySecond.run();
                    }
                } else {
                    if (finalVideoView.isPlaying()) {
                        ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.exo_icon_play));
                        finalVideoView.pause();
                    } else {
                        ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.exo_icon_pause));
                        finalVideoView.start();
                        onEverySecond.run();
                    }
                }
            }
        });

        //this code for rename the output
        ivEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });

        btnSplit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 1000 ms after the last accepted one are dropped, so one save
                // cannot be submitted twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                videoView.pause();

                // Submission waits for the interstitial flow to call next(); it writes to the
                // outputPath current at that moment.
                adsManager.showInterstitialAdsWithNext(SplitVideoActivity.this, SplitVideoActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {
                        progressDialog.CommandDialogSplitSubmit("SplitVideo", outputPath, btnSplit);
                    }
                });
            }
        });

        // Two parts side by side: the left plays the first half, the right plays the second half.
        btnVSplitTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] complexCommand;
               if(videoView.isPlaying()){
                 videoView.pause();
               }
                // durationSeconds is a long, so the division truncates before Math.ceil: 7 s gives
                // 3, and the second part starts at 3 s.
                int midDuration = (int)Math.ceil( durationSeconds/2);

               // The input is split in two: [la] keeps 0 to mid, [ba] keeps mid onward with
               // timestamps reset, and tpad start_mode=1 holds its first frame for mid seconds so
               // both panels start together; hstack joins them horizontally.
               complexCommand = new String[] {"-i", progressDialog.getNewPath(vPath), "-filter_complex", "[0]split[a][b];[a]setpts=PTS-STARTPTS[l];[l]trim=start=0:end="+midDuration+"[la];[b]trim=start="+midDuration+"[ba];[ba]setpts=PTS-STARTPTS,tpad=start_duration="+midDuration+":start_mode=1[r];[la][r]hstack=inputs=2","-c:a","aac","-preset","ultrafast",  "-y",outputPath};
                commandArgs=complexCommand;
                // The same outputPath is reused, so each layout choice makes a new preview file in
                // place of the last.
                progressDialog.CommandDialogSplit(commandArgs, "SplitVideo", duration, outputPath, videoView,finalVideoView, btnSplit,txtSave);
                Log.e("Temp Log check", "outPut 1 "+outputPath);

                // The chosen layout card is blue and the other three go back to navi_blue, so
                // exactly one shows as selected.
                btnVSplitTwo.setCardBackgroundColor(getResources().getColor(R.color.blue));
                btnHSplitTwo.setCardBackgroundColor(getResources().getColor(R.color.navi_blue));
                btnVSplitThree.setCardBackgroundColor(getResources().getColor(R.color.navi_blue));
                btnHSplitThree.setCardBackgroundColor(getResources().getColor(R.color.navi_blue));
            }
        });

        // Same two-part command as the side-by-side layout, but vstack places the second half
        // below the first.
        btnHSplitTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] complexCommand;
                if(videoView.isPlaying()){
                    videoView.pause();
                }
                int midDuration = (int)Math.ceil( durationSeconds/2);

                complexCommand = new String[] {"-i", progressDialog.getNewPath(vPath), "-filter_complex", "[0]split[a][b];[a]setpts=PTS-STARTPTS[l];[l]trim=start=0:end="+midDuration+"[la];[b]trim=start="+midDuration+"[ba];[ba]setpts=PTS-STARTPTS,tpad=start_duration="+midDuration+":start_mode=1[r];[la][r]vstack=inputs=2","-c:a","aac","-preset","ultrafast",  "-y",outputPath};
                commandArgs=complexCommand;
                progressDialog.CommandDialogSplit(commandArgs, "SplitVideo", duration, outputPath, videoView,finalVideoView, btnSplit,txtSave);
                Log.e("Temp Log check", "outPut 2 "+outputPath);

                btnHSplitTwo.setCardBackgroundColor(getResources().getColor(R.color.blue));
                btnVSplitTwo.setCardBackgroundColor(getResources().getColor(R.color.navi_blue));
                btnVSplitThree.setCardBackgroundColor(getResources().getColor(R.color.navi_blue));
                btnHSplitThree.setCardBackgroundColor(getResources().getColor(R.color.navi_blue));
            }
        });


        // Three parts stacked top to bottom with vstack.
        btnVSplitThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] complexCommand;
                if(videoView.isPlaying()){
                    videoView.pause();
                }
                // Example: 10 s gives 10/3 = 3, so the parts cover 0–3, 3–6 and 6–9 s; the
                // remainder after 3 × 3 s is not included.
                int midDuration = (int)Math.ceil( durationSeconds/3);
                int firstMidDuration=midDuration;
                int SecondMidDuration=firstMidDuration+midDuration;
                // [b] is split again to feed the second and third parts; each later part is padded
                // by its own start time, 3 and 6 s in the example, so all three panels start
                // together.
                complexCommand = new String[] {"-i", progressDialog.getNewPath(vPath), "-filter_complex", "[0]split[a][b];[b]split[b][c];[a]setpts=PTS-STARTPTS[l];[l]trim=start=0:end="+firstMidDuration+"[la];[b]trim=start="+firstMidDuration+":end="+SecondMidDuration+"[ba];[c]trim=start="+SecondMidDuration+":end="+(SecondMidDuration+midDuration)+"[ca];[ba]setpts=PTS-STARTPTS,tpad=start_duration="+firstMidDuration+":start_mode=1[r];[ca]setpts=PTS-STARTPTS,tpad=start_duration="+SecondMidDuration+":start_mode=1[s];[la][r][s]vstack=inputs=3","-c:a","aac","-preset","ultrafast",  "-y",outputPath};
                commandArgs=complexCommand;
                progressDialog.CommandDialogSplit(commandArgs, "SplitVideo", duration, outputPath, videoView,finalVideoView, btnSplit,txtSave);
                Log.e("Temp Log check", "outPut 3 "+outputPath);

                btnVSplitThree.setCardBackgroundColor(getResources().getColor(R.color.blue));
                btnVSplitTwo.setCardBackgroundColor(getResources().getColor(R.color.navi_blue));
                btnHSplitTwo.setCardBackgroundColor(getResources().getColor(R.color.navi_blue));
                btnHSplitThree.setCardBackgroundColor(getResources().getColor(R.color.navi_blue));
            }
        });

        // Three parts side by side, with the same boundaries as the stacked three-part layout but
        // joined with hstack.
        btnHSplitThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] complexCommand;
                if(videoView.isPlaying()){
                    videoView.pause();
                }
                int midDuration = (int)Math.ceil( durationSeconds/3);
                int firstMidDuration=midDuration;
                int SecondMidDuration=firstMidDuration+midDuration;
                complexCommand = new String[] {"-i", progressDialog.getNewPath(vPath), "-filter_complex", "[0]split[a][b];[b]split[b][c];[a]setpts=PTS-STARTPTS[l];[l]trim=start=0:end="+firstMidDuration+"[la];[b]trim=start="+firstMidDuration+":end="+SecondMidDuration+"[ba];[c]trim=start="+SecondMidDuration+":end="+(SecondMidDuration+midDuration)+"[ca];[ba]setpts=PTS-STARTPTS,tpad=start_duration="+firstMidDuration+":start_mode=1[r];[ca]setpts=PTS-STARTPTS,tpad=start_duration="+SecondMidDuration+":start_mode=1[s];[la][r][s]hstack=inputs=3","-c:a","aac","-preset","ultrafast",  "-y",outputPath};
                commandArgs=complexCommand;
                progressDialog.CommandDialogSplit(commandArgs, "SplitVideo", duration, outputPath, videoView,finalVideoView, btnSplit,txtSave);
                Log.e("Temp Log check", "outPut 4 "+outputPath);

                btnHSplitThree.setCardBackgroundColor(getResources().getColor(R.color.blue));
                btnVSplitTwo.setCardBackgroundColor(getResources().getColor(R.color.navi_blue));
                btnHSplitTwo.setCardBackgroundColor(getResources().getColor(R.color.navi_blue));
                btnVSplitThree.setCardBackgroundColor(getResources().getColor(R.color.navi_blue));
            }
        });

        // When a view is prepared it loops, sets the seek bar range to its own length in ms and
        // starts the periodic updates.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                seekBar.setMax(videoView.getDuration());
                seekBar.postDelayed(onEverySecond, 1000);
            }
        });

        // The split preview, once prepared, takes over the seek bar range with its own length.
        finalVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                seekBar.setMax(finalVideoView.getDuration());
                seekBar.postDelayed(onEverySecond, 1000);
            }
        });

        // Only drags by the user seek, and both views follow so the hidden one stays at the same
        // point.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(progress);
                    finalVideoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Reads the container's duration in milliseconds as a string; any failure while opening the
     * file gives "" and the retriever is released either way.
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
     * Names differ only by the millisecond timestamp, such as VIDEO_SPLIT_ followed by
     * currentTimeMillis.
     */
    public String getnerateName() {
        return "VIDEO_SPLIT_" + System.currentTimeMillis();
    }

    /**
     * A player that reaches its end is started again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_video);
        //for ads initialization
        adsManager = new AdmobAds(this, new AppPref(this).getRemoveAdsStatus());

        vPath = getIntent().getStringExtra("iPath");
        Log.e("Temp Log check", "video "+vPath);
        progressDialog = new ProgressDialog(this);

        initView();

        // The output folder sits under the app's external files directory, named after app_name,
        // and is created if it is missing.
        final File folder = new File(getExternalFilesDir(getApplicationContext().getResources().getString(R.string.app_name)).toString());
        if (!folder.exists())
            folder.mkdirs();
        txtOutputName.setText(getnerateName());

        // outputPath starts from the name generated at creation time; setOnClick's new name and a
        // rename change it.
        File opt_file = new File(folder, txtOutputName.getText().toString() + ".mp4");
        outputPath = opt_file.getAbsolutePath();

        // A null from extractMetadata is caught by TextUtils.isEmpty just like the "" returned on
        // failure, so parseFloat below only sees a non-empty string.
        String time = getDuration(new File(vPath));
        // Without a duration there are no split points: the screen says so and closes.
        if (TextUtils.isEmpty(time)) {
            Toast.makeText(this, "Can't read this video", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        duration = Float.parseFloat(time);
        durationSeconds = (long) (duration / 1000F);

        setOnClick();
    }

    /**
     * Both views are moved to 1 ms on resume so each shows a frame from the start.
     */
    @Override
    public void onResume() {
        videoView.seekTo(1);
        finalVideoView.seekTo(1);
        super.onResume();
    }

    /**
     * Opens a bottom sheet to rename the output; only the file name changes, and the folder of the
     * current outputPath is kept.
     */
    public void showRenameDialog() {
        View bottomSheetView = LayoutInflater.from(this).inflate(R.layout.bottom_text_rename_dialog, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(bottomSheetView);
        EditText edRename = bottomSheetView.findViewById(R.id.edRename);
        MaterialCardView cancelRename = bottomSheetView.findViewById(R.id.lcancelRename);
        MaterialCardView SaveRename = bottomSheetView.findViewById(R.id.lSaveRename);

        cancelRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
            }
        });

        SaveRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String outTxt = edRename.getText().toString();
                // Names that are empty or only whitespace are ignored; any other text is used as
                // typed, untrimmed, with ".mp4" added.
                if (!outTxt.trim().isEmpty()) {
                    txtOutputName.setText(outTxt);
                    outputPath = new File(new File(outputPath).getParent(), outTxt + ".mp4").getAbsolutePath();
                }
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }
}
