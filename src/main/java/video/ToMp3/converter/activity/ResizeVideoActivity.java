/*
 * Lets the user preview a video, choose a smaller frame size for it, and then pass a scaling
 * argument list to the progress dialog, which writes an .mp4 copy. onCreate reads the source path
 * from the "iPath" intent extra. initView then reads the source's pixel size and binds the views,
 * and setOnClick seeds the size sliders from that size and wires every control. The chosen width
 * and height are kept in the two text views, and the resize button reads them back from there. A
 * self-rescheduling runnable keeps the playback slider in step with the video.
 */
package video.ToMp3.converter.activity;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public class ResizeVideoActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    public AdmobAds admobAds;
    public ProgressDialog progressDialog;
    public ImageView renameIcon;
    /**
     * Source frame size as read from the file's metadata; it sets both the upper bound and the
     * starting value of the two size sliders.
     */
    public String videoHeight;
    public String videoWidth;

    /**
     * Time of the last accepted resize tap, in elapsed-realtime milliseconds, used to drop repeat
     * taps.
     */
    private long mLastClickTime = 0L;
    private MaterialCardView backPress;
    private MaterialCardView btnResize;
    private ImageView ivPlay;
    private SeekBar seekBar, seekWidth, seekHeight;
    private EditText txtOutputName;
    private TextView txtWidth, txtHeight;
    private String vPath;
    /**
     * Copies the playback position into the slider and posts itself again one second later only
     * while the video is playing, so pausing ends the loop and the play button has to call run()
     * to restart it.
     */
    private Runnable onEverySecond = new Runnable() {
        public void run() {
            if (seekBar != null) {
                seekBar.setProgress(ResizeVideoActivity.this.videoView.getCurrentPosition());
            }

            if (ResizeVideoActivity.this.videoView.isPlaying()) {
                seekBar.postDelayed(onEverySecond, 1000);
            }

        }
    };
    private VideoView videoView;

    private void initView() {
        // The pixel size is read before any view is bound, because setOnClick parses both strings
        // straight away.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(this.vPath);
        // Both come back as decimal strings of pixels, or null if the source reports none.
        this.videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        this.videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        backPress = findViewById(R.id.backPress);
        videoView = findViewById(R.id.videoView);
        ivPlay = findViewById(R.id.ivPlay);
        seekBar = findViewById(R.id.seekBar);
        seekWidth = findViewById(R.id.seekWidth);
        seekHeight = findViewById(R.id.seekHeight);
        renameIcon = findViewById(R.id.ivEditName);
        btnResize = findViewById(R.id.btnResize);
        txtOutputName = findViewById(R.id.txtOutputName);
        txtWidth = findViewById(R.id.txtWidth);
        txtHeight = findViewById(R.id.txtHeight);
    }

    private void setOnClick() {
        this.txtWidth.setText(this.videoWidth);
        this.txtHeight.setText(this.videoHeight);
        // Both sliders run from 0 up to the source size and start at it, so a 1920x1080 source
        // begins at 1920 and 1080 and can only be kept or scaled down.
        this.seekWidth.setMax(Integer.valueOf(this.videoWidth).intValue());
        this.seekHeight.setMax(Integer.valueOf(this.videoHeight).intValue());
        this.seekWidth.setProgress(Integer.valueOf(this.videoWidth).intValue());
        this.seekHeight.setProgress(Integer.valueOf(this.videoHeight).intValue());
        this.txtOutputName.setText(getnerateName());
        if (this.vPath != null) {
            // Without a path, no source is set, although start() is still called below.
            this.videoView.setVideoURI(Uri.parse(this.vPath));
        }
        this.videoView.start();
        // Once the player is prepared, playback loops and the slider's maximum becomes the
        // duration in milliseconds, the same unit used by getCurrentPosition and seekTo; the first
        // tick is then queued one second later.
        this.videoView.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                ResizeVideoActivity.this.seekBar.setMax(ResizeVideoActivity.this.videoView.getDuration());
                ResizeVideoActivity.this.seekBar.postDelayed(ResizeVideoActivity.this.onEverySecond, 1000);
            }
        });
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's drags seek the video; the runnable's own setProgress calls
                // arrive with fromUser false and so cause no seek.
                if (fromUser) {
                    ResizeVideoActivity.this.videoView.seekTo(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.backPress.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ResizeVideoActivity.this.finish();
            }
        });
        this.ivPlay.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Toggles playback and swaps the icon; resuming also restarts the once-a-second
                // slider updates.
                if (ResizeVideoActivity.this.videoView.isPlaying()) {
                    ResizeVideoActivity.this.ivPlay.setImageDrawable(ResizeVideoActivity.this.getResources().getDrawable(video.ToMp3.converter.R.drawable.exo_icon_play));
                    ResizeVideoActivity.this.videoView.pause();
                    return;
                }
                ResizeVideoActivity.this.ivPlay.setImageDrawable(ResizeVideoActivity.this.getResources().getDrawable(video.ToMp3.converter.R.drawable.exo_icon_pause));
                ResizeVideoActivity.this.videoView.start();
                ResizeVideoActivity.this.onEverySecond.run();
            }
        });
        this.renameIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ResizeVideoActivity.this.showRenameDialog();
            }
        });
        this.seekWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The resize reads the width from this text view, not from the slider, and the
                // text only changes on user drags, so it starts out as the metadata string.
                if (fromUser) {
                    ResizeVideoActivity.this.txtWidth.setText(String.valueOf(progress));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.seekHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    ResizeVideoActivity.this.txtHeight.setText(String.valueOf(progress));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.btnResize.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Taps less than 1000 ms after the last accepted one are ignored: after a tap
                // accepted at 5000 ms, a tap at 5600 ms is dropped and one at 6100 ms goes
                // through.
                if (SystemClock.elapsedRealtime() - ResizeVideoActivity.this.mLastClickTime >= 1000) {
                    ResizeVideoActivity.this.mLastClickTime = SystemClock.elapsedRealtime();
                    // The preview is paused, and the conversion is built only inside the next()
                    // callback handed to the ad helper.
                    videoView.pause();
                    admobAds.showInterstitialAdsWithNext(ResizeVideoActivity.this, ResizeVideoActivity.this, new AdmobAds.PerformAction() {
                        @Override
                        public void next() {
                            String width = ResizeVideoActivity.this.txtWidth.getText().toString();
                            String height = ResizeVideoActivity.this.txtHeight.getText().toString();
                            // Output goes to a folder named by the app_name string inside the
                            // app's external files directory, created on first use.
                            File file = new File(getExternalFilesDir(getApplicationContext().getResources().getString(R.string.app_name)).toString());
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // The typed output name gets ".mp4" appended, e.g.
                            // VIDEO_RESIZE_1700000000000.mp4 for the default name.
                            String absolutePath = new File(file, ResizeVideoActivity.this.txtOutputName.getText().toString() + ".mp4").getAbsolutePath();
                            String duration = ResizeVideoActivity.this.getDuration(new File(ResizeVideoActivity.this.vPath));
                            // A video whose duration can't be read is not resized.
                            if (TextUtils.isEmpty(duration)) {
                                Toast.makeText(ResizeVideoActivity.this, "Can't read this video", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The metadata duration is a millisecond count in text form, handed to
                            // the dialog together with the command, the "Resize" label and the
                            // output path.
                            float durationMs = Float.parseFloat(duration);
                            // Width and height are applied as typed, so moving only the width from
                            // 1920 to 1280 on a 1920x1080 source gives "scale=1280:1080" and the
                            // aspect ratio changes.
                            String[] command = new String[]{"-i", ResizeVideoActivity.this.progressDialog.getNewPath(ResizeVideoActivity.this.vPath), "-vf", "scale=" + width + ":" + height, "-b:v", "8000k", absolutePath};
                            ResizeVideoActivity.this.progressDialog.CommandDialog(command, "Resize", durationMs, absolutePath);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the duration in milliseconds as text, or "" if the file can't be opened; the caller
     * treats both "" and a null from extractMetadata as unreadable. The retriever is released on
     * every path.
     */
    public String getDuration(File file) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(file.getPath());
            return mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception unused) {
            return "";
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The millisecond timestamp makes each default name differ from earlier ones.
     */
    public String getnerateName() {
        return "VIDEO_RESIZE_" + System.currentTimeMillis();
    }

    public void onBackPressed() {
        finish();
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    /**
     * The path must be set before initView, which reads metadata from it, and initView must run
     * before setOnClick, which uses the bound views and the size strings.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_resize_video);
        admobAds = new AdmobAds(this, new AppPref(this).getRemoveAdsStatus());
        this.progressDialog = new ProgressDialog(this);
        this.vPath = getIntent().getStringExtra("iPath");
        initView();
        setOnClick();
    }

    /**
     * Moves playback to 1 ms each time the screen resumes, including the first resume after
     * onCreate.
     */
    public void onResume() {
        this.videoView.seekTo(1);
        super.onResume();
    }

    /**
     * Shows a bottom sheet for typing a new output name; Cancel only closes it.
     */
    public void showRenameDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.bottom_text_rename_dialog, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.MyBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(inflate);
        EditText editText = inflate.findViewById(R.id.edRename);
        FrameLayout cancelRenameLayout = inflate.findViewById(R.id.lcancelRename);
        FrameLayout saveRenameLayout = inflate.findViewById(R.id.lSaveRename);
        cancelRenameLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        OnClickListener saveClickListener = new OnClickListener() {
            public void onClick(View view) {
                String name = editText.getText().toString();
                // A name that is empty or only whitespace is ignored and the old name kept;
                // otherwise the text is stored untrimmed, and the sheet closes in both cases.
                if (!name.trim().isEmpty()) {
                    ResizeVideoActivity.this.txtOutputName.setText(name);
                }
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        };
        saveRenameLayout.setOnClickListener(saveClickListener);
        bottomSheetDialog.show();
    }
}
