/*
 * Plays the video whose path arrives in the "iPath" intent extra, looping, with a play/pause
 * button and a seek bar, and lets the user rename the output and convert it to an .mp3 file.
 * onCreate reads the path and builds the helpers, then initView finds the views and starts
 * playback, and setOnClick wires the listeners. The listeners need those views, so initView must
 * run first. The seek bar and playback position share one unit, milliseconds: the bar's maximum is
 * the video duration, and onEverySecond copies the current position into it. A convert click is
 * throttled, pauses the video and waits for the interstitial step to finish; then it reads the
 * duration and hands an argument array, the duration and the output path to
 * progressDialog.CommandDialog.
 */
package video.ToMp3.converter.activity;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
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

public class VideoToAudioActivity extends AppCompatActivity
{
    private MaterialCardView backPress,btnConvert;
    private ImageView ivPlay;
    private VideoView videoView;
    private SeekBar seekBar;
    private EditText txtOutputName;
    public ImageView editNameIcon;
    public ProgressDialog progressDialog;

    private String vPath;
    /**
     * Shortest gap in milliseconds allowed between two accepted convert clicks.
     */
    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Time of the last accepted convert click on the elapsedRealtime clock; 0 lets the first click
     * through.
     */
    private long mLastClickTime = 0;
    public AdmobAds admobAds;

    private void initView()
    {
        backPress = findViewById(R.id.backPress);
        videoView = findViewById(R.id.videoView);
        ivPlay = findViewById(R.id.ivPlay);
        seekBar = findViewById(R.id.seekBar);
        txtOutputName = findViewById(R.id.txtOutputName);
        btnConvert = findViewById(R.id.btnConvert);
        editNameIcon= findViewById(R.id.ivEditName);

        // The default output name is unique per millisecond the screen is opened.
        txtOutputName.setText(getnerateName());
        // A missing extra leaves the view without a source, but start is still called.
        if(vPath!=null)videoView.setVideoURI(Uri.parse(vPath));
        videoView.start();
    }
    private void setOnClick()
    {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Looping keeps isPlaying true at the end of the clip, so the once-a-second
                // updates keep running.
                mp.setLooping(true);
                // Duration and seek progress are both in milliseconds, so a bar position of 30000
                // seeks to 30 s.
                seekBar.setMax(videoView.getDuration());
                // Starts the first position update one second after preparation.
                seekBar.postDelayed(onEverySecond,1000);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags seek the video; progress set by onEverySecond reports fromUser
                // false and is ignored here, which avoids a seek loop.
                if(fromUser)videoView.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar){}
        });

        backPress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(videoView.isPlaying())
                {
                    ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.exo_icon_play));
                    videoView.pause();
                }
                else
                {
                    ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.exo_icon_pause));
                    videoView.start();
                    // onEverySecond stops rescheduling itself once playback pauses, so resuming
                    // must start it again.
                    onEverySecond.run();
                }
            }
        });

        editNameIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showRenameDialog();
            }
        });

        btnConvert.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Example: an accepted click at 5000 ms followed by one at 5600 ms gives a gap of
                // 600, so the second is dropped. A click at 6100 ms gives 1100 and goes through.
                // Dropped clicks do not move mLastClickTime.
                if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL)
                {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                videoView.pause();

                admobAds.showInterstitialAdsWithNext(VideoToAudioActivity.this, VideoToAudioActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next()
                    {
                        // Output goes to a folder named after the app inside the app-specific
                        // external files directory, created on first use.
                        File folder = new File(getExternalFilesDir(getApplicationContext().getResources().getString(R.string.app_name)).toString());
                        if (!folder.exists())
                        {
                            folder.mkdirs();
                        }

                        // The name is taken from the text field as typed, with ".mp3" appended.
                        File f = new File(folder, txtOutputName.getText().toString() + ".mp3");
                        String outPath = f.getAbsolutePath();
                        // Duration metadata is a millisecond count in text, e.g. "125000" for a
                        // 2:05 clip. Without one the conversion is not started.
                        String duration = getDuration(new File(vPath));
                        if (TextUtils.isEmpty(duration))
                        {
                            Toast.makeText(VideoToAudioActivity.this, "Can't read this video", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // For example, "125000" parses to 125000.0.
                        float totDur = Float.parseFloat(duration);

                        // The input path is passed through progressDialog.getNewPath before it
                        // goes into the argument array, and outPath is the last element.
                        String cmd[] = {"-y", "-i", progressDialog.getNewPath(vPath), "-b:a", "192K", "-vn", outPath};
                        progressDialog.CommandDialog(cmd,"Audio", totDur, outPath);

                    }
                });
            }
        });
    }

    // Updates the seek bar with the playback position once a second while playing
    private Runnable onEverySecond = new Runnable()
    {
        @Override
        public void run()
        {
            // Reschedules with a one-second delay only while the video plays, so pausing ends the
            // update chain.
            if(seekBar != null)
            {
                seekBar.setProgress(videoView.getCurrentPosition());
            }

            if(videoView.isPlaying())
            {
                seekBar.postDelayed(onEverySecond, 1000);
            }

        }
    };

    /**
     * Returns the duration metadata as text. The result is "" when the source cannot be read and
     * may be null when the key is absent; the caller's TextUtils.isEmpty covers both. The
     * retriever is released in every case.
     */
    public String getDuration(File file)
    {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try
        {
            mediaMetadataRetriever.setDataSource(file.getPath());
            return mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }
        catch (Exception e)
        {
            return "";
        }
        finally
        {
            try
            {
                mediaMetadataRetriever.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public String getnerateName()
    {
        // Builds "VIDEO_TO_AUDIO_" followed by the current millisecond count.
        return "VIDEO_TO_AUDIO_"+System.currentTimeMillis();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_to_audio);

        // The ad helper is told the stored remove-ads status from AppPref.
        admobAds = new AdmobAds(this,new AppPref(this).getRemoveAdsStatus());

        // vPath must be set before initView, which loads it into the video view.
        vPath = getIntent().getStringExtra("iPath");
        // progressDialog is created before setOnClick, whose convert path uses it.
        progressDialog = new ProgressDialog(this);

        initView();
        setOnClick();
    }
    @Override
    public void onResume()
    {
        // Runs on every resume, including the first after onCreate, and moves playback to 1 ms
        // before the superclass call.
        videoView.seekTo(1);
        super.onResume();
    }

    /**
     * Opens a bottom sheet for a new output name. Save applies the text only when it is not blank
     * after trimming, and stores it untrimmed. Both buttons close the sheet.
     */
    public void showRenameDialog() {
        @SuppressLint("InflateParams")
        View inflate = LayoutInflater.from(this).inflate(R.layout.bottom_text_rename_dialog, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.MyBottomSheetDialogTheme);
        dialog.setContentView(inflate);
        EditText ed_edit = inflate.findViewById(R.id.edRename);
        MaterialCardView lcancel = inflate.findViewById(R.id.lcancelRename);
        MaterialCardView lsave = inflate.findViewById(R.id.lSaveRename);
        lcancel.setOnClickListener(view -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        lsave.setOnClickListener(view -> {
            String text = ed_edit.getText().toString();
            if (!text.trim().isEmpty()) {
                txtOutputName.setText(text);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
