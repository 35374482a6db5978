/*
 * Lets the user preview a video, turn it in quarter steps, and then pass an argument list to the
 * progress dialog, which writes an .mp4 copy. onCreate takes the source path from the "iPath"
 * intent extra, initView binds the views and sets a default output name, and setOnClick starts
 * playback and wires the controls. The two rotate buttons keep the rotation field, the preview
 * image's angle and the video view's angle equal. The rotate button reads that angle back and
 * picks either a transpose filter or an unfiltered command.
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
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.io.File;

import video.ToMp3.converter.Custom.ProgressDialog;
import video.ToMp3.converter.R;

public class RotateVideoActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;
    public EditText outputName;
    /**
     * Current preview angle in degrees, starting at 0 and changed only in steps of 90 within 0 to
     * 360 by the rotate buttons.
     */
    public float rotation;
    public ImageView previewImage;
    public SeekBar seekBar;
    public ImageView renameIcon;
    public String videoPath;
    private VideoView videoView;
    private ImageView ivPlay;
    private MaterialCardView lRotateClock, lRotateAnti;
    private MaterialCardView backPress;
    private MaterialCardView btnRotate;
    private MaterialCardView btnCancel;
    private long mLastClickTime = 0L;
    /**
     * Filter string chosen from the preview angle each time the rotate button is pressed.
     */
    public String transposeFilter;
    /**
     * Copies the playback position into the slider and posts itself again one second later only
     * while the video is playing; the play button calls run() to restart it after a pause.
     */
    private Runnable onEverySecond = new Runnable() {
        public void run() {
            if (seekBar != null) {
                seekBar.setProgress(RotateVideoActivity.this.videoView.getCurrentPosition());
            }

            if (RotateVideoActivity.this.videoView.isPlaying()) {
                seekBar.postDelayed(onEverySecond, 1000);
            }

        }
    };

    private void initView() {
        backPress = findViewById(R.id.backPress);
        videoView = findViewById(R.id.videoView);
        ivPlay = findViewById(R.id.ivPlay);
        seekBar = findViewById(R.id.seekBar);
        btnCancel = findViewById(R.id.btnCancel);
        renameIcon = findViewById(R.id.ivEditName);
        btnRotate = findViewById(R.id.btnRotate);
        outputName = findViewById(R.id.txtOutputName);
        lRotateClock = findViewById(R.id.lRotateClock);
        lRotateAnti = findViewById(R.id.lRotateAnticlock);
        previewImage = findViewById(R.id.ivImageView);
        // The default name carries a millisecond timestamp, so it differs from earlier runs.
        outputName.setText(getnerateName());
    }

    private void setOnClick() {

        if (this.videoPath != null) {
            this.videoView.setVideoURI(Uri.parse(this.videoPath));
        }
        this.videoView.start();
        // Once the player is prepared, playback loops and the slider's maximum becomes the
        // duration in milliseconds, matching getCurrentPosition and seekTo.
        this.videoView.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                RotateVideoActivity.this.seekBar.setMax(RotateVideoActivity.this.videoView.getDuration());
                RotateVideoActivity.this.seekBar.postDelayed(RotateVideoActivity.this.onEverySecond, 1000);
            }
        });
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set by the runnable has fromUser false.
                if (fromUser) {
                    RotateVideoActivity.this.videoView.seekTo(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        this.ivPlay.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Toggles playback and swaps the icon; resuming also restarts the slider updates.
                if (RotateVideoActivity.this.videoView.isPlaying()) {
                    RotateVideoActivity.this.ivPlay.setImageDrawable(RotateVideoActivity.this.getResources().getDrawable(R.drawable.exo_icon_play));
                    RotateVideoActivity.this.videoView.pause();
                    return;
                }
                RotateVideoActivity.this.ivPlay.setImageDrawable(RotateVideoActivity.this.getResources().getDrawable(R.drawable.exo_icon_pause));
                RotateVideoActivity.this.videoView.start();
                RotateVideoActivity.this.onEverySecond.run();
            }
        });
        renameIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showRenameDialog();
            }
        });

        this.btnRotate.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Taps less than 1000 ms after the last accepted one are ignored, so a quick
                // double tap starts only one conversion.
                if (SystemClock.elapsedRealtime() - RotateVideoActivity.this.mLastClickTime >= 1000) {
                    RotateVideoActivity.this.mLastClickTime = SystemClock.elapsedRealtime();
                    videoView.pause();
                    // True when the preview is not rotated, so no transpose filter is applied
                    boolean unrotated;
                    // The angle is read from the preview image, which the rotate buttons always
                    // set equal to rotation: 90 gives "transpose=1", 180 gives "transpose=2"
                    // applied twice, and 270 gives "transpose=2".
                    if (RotateVideoActivity.this.previewImage.getRotation() == 90.0f) {
                        RotateVideoActivity.this.transposeFilter = "transpose=1";
                        unrotated = false;
                    } else if (RotateVideoActivity.this.previewImage.getRotation() == 180.0f) {
                        RotateVideoActivity.this.transposeFilter = "transpose=2,transpose=2";
                        unrotated = false;
                    } else if (RotateVideoActivity.this.previewImage.getRotation() == 270.0f) {
                        RotateVideoActivity.this.transposeFilter = "transpose=2";
                        unrotated = false;
                    } else {
                        RotateVideoActivity.this.transposeFilter = "transpose=1";
                        unrotated = true;
                    }

                    // Output goes to a folder named by the app_name string inside the app's
                    // external files directory, created on first use.
                    File file = new File(RotateVideoActivity.this.getExternalFilesDir(RotateVideoActivity.this.getApplicationContext().getResources().getString(R.string.app_name)).toString());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The typed output name gets ".mp4" appended.
                    String absolutePath = new File(file, RotateVideoActivity.this.outputName.getText().toString() + ".mp4").getAbsolutePath();
                    String duration = RotateVideoActivity.this.getDuration(new File(RotateVideoActivity.this.videoPath));
                    // A video whose duration can't be read is not rotated.
                    if (TextUtils.isEmpty(duration)) {
                        Toast.makeText(RotateVideoActivity.this, "Can't read this video", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The metadata duration is a millisecond count in text form and is passed to
                    // the dialog with the "Rotate" label and the output path.
                    float durationMs = Float.parseFloat(duration);
                    String[] command;
                    // With no turn, the command has no "-vf" filter and passes "-c:a copy" along
                    // with the 8000k video bitrate, then returns so the filtered command below is
                    // not built.
                    if (unrotated) {
                        command = new String[]{"-i", RotateVideoActivity.this.progressDialog.getNewPath(RotateVideoActivity.this.videoPath), "-c:a", "copy", "-b:v", "8000k", absolutePath};
                        RotateVideoActivity.this.progressDialog.CommandDialog(command, "Rotate", durationMs, absolutePath);
                        return;
                    }
                    // For 90, 180 or 270, the chosen transpose string is passed as the "-vf"
                    // value.
                    command = new String[]{"-i", RotateVideoActivity.this.progressDialog.getNewPath(RotateVideoActivity.this.videoPath), "-vf", RotateVideoActivity.this.transposeFilter, "-b:v", "8000k", absolutePath};
                    RotateVideoActivity.this.progressDialog.CommandDialog(command, "Rotate", durationMs, absolutePath);
                }
            }
        });
        this.lRotateClock.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Clockwise steps stop once rotation reaches 360: from 270 one more tap gives 360,
                // and further taps do nothing.
                if (RotateVideoActivity.this.rotation < 360.0f) {
                    RotateVideoActivity.this.rotation = RotateVideoActivity.this.rotation + 90.0f;
                    RotateVideoActivity.this.previewImage.setRotation(RotateVideoActivity.this.rotation);
                    RotateVideoActivity.this.videoView.setRotation(RotateVideoActivity.this.rotation);
                }
            }
        });
        this.lRotateAnti.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Anticlockwise steps stop at 0, so from 360 four taps return to 0 and a fifth
                // does nothing.
                if (RotateVideoActivity.this.rotation > 0.0f) {
                    RotateVideoActivity.this.rotation = RotateVideoActivity.this.rotation - 90.0f;
                    RotateVideoActivity.this.previewImage.setRotation(RotateVideoActivity.this.rotation);
                    RotateVideoActivity.this.videoView.setRotation(RotateVideoActivity.this.rotation);
                }
            }
        });
        // Back and Cancel both close the screen.
        OnClickListener close = new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        this.backPress.setOnClickListener(close);
        this.btnCancel.setOnClickListener(close);
    }

    /**
     * Returns the duration in milliseconds as text, or "" if the file can't be opened; the
     * retriever is released on every path.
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

    public String getnerateName() {
        return "VIDEO_ROTATE_" + System.currentTimeMillis();
    }

    public void onBackPressed() {
        finish();
    }

    /**
     * The path must be set before setOnClick, which loads it into the video view; initView must
     * run first so that the views exist.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_rotate_video);
        this.progressDialog = new ProgressDialog(this);
        this.videoPath = getIntent().getStringExtra("iPath");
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
                // A name that is empty or only whitespace is ignored; otherwise the text is stored
                // untrimmed, and the sheet closes in both cases.
                if (!name.trim().isEmpty()) {
                    RotateVideoActivity.this.outputName.setText(name);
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
