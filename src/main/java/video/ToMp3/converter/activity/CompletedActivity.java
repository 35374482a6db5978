/*
 * Shows the finished result of a conversion, with the file path taken from the "OutPut" extra and
 * its kind from "Save". initView copies the file into a folder named after the app under public
 * Downloads, asks the media scanner to index the copy, and from then on uses the copy's path. It
 * then previews by kind: "mp4" and "split" play in a VideoView, "GIF" is drawn as an animated
 * drawable, and anything else is treated as audio, with a bottom-sheet player. Share and My
 * Creation taps go through listener objects given this activity, and ShareVideoAction calls
 * shareVideo directly. onDestroy empties the shared handler and releases the shared player.
 */
package video.ToMp3.converter.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.listeners.MediaScanListener;
import app.listeners.VoidSuccessListener;
import app.listeners.StopAndAdClickListener;
import app.listeners.PlaySongClickListener;
import app.listeners.ShowAdClickListener;
import app.listeners.DismissSheetClickListener;
import app.listeners.OpenFileClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import video.ToMp3.converter.R;
import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.function.AppPref;

public class CompletedActivity extends AppCompatActivity {

    /**
     * outputPath starts as the intent's path and is replaced by the Downloads copy's path once
     * copying succeeds. saveType picks the preview and share branches and must not be null, since
     * it is dereferenced with matches.
     */
    public String outputPath, saveType;
    private MaterialCardView backPress;
    private ImageView MyCreation;
    private ImageView shareVideo;
    private TextView txtVideoName, txtDuration;
    public VideoView videoView;
    public CardView videoCard;
    public File videoFile;
    private ImageView playVideo;
    private GifImageView ivGIfView;
    public int reviewCount;
    public ReviewInfo reviewInfo;
    public ReviewManager reviewManager;
    /**
     * Player for the audio sheet, created by showPlaySong; stopped on back and released at
     * destroy.
     */
    public MediaPlayer mediaPlayer;
    /** Runs the player sheet's seek-bar updates; emptied when the sheet closes and at destroy. */
    public final Handler handler = new Handler();
    public AdmobAds admobAds;
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed);

        admobAds = new AdmobAds(this, new AppPref(this).getRemoveAdsStatus());

        Intent intent = getIntent();
        outputPath = intent.getStringExtra("OutPut");
        saveType = intent.getStringExtra("Save");

        initView();
        setOnClick();

    }

    private void initView() {
        backPress = findViewById(R.id.backPress);

        txtVideoName = findViewById(R.id.txtVideoName);
        txtDuration = findViewById(R.id.videoDuration);
        MyCreation = findViewById(R.id.MyCreation);
        shareVideo = findViewById(R.id.ShareVideo);
        playVideo = findViewById(R.id.lPlayVideo);
        videoCard = findViewById(R.id.cardVideoView);
        videoView = findViewById(R.id.exoplayer);
        ivGIfView = findViewById(R.id.ivGIfView);

        File file = new File(outputPath);

        txtVideoName.setText(file.getName());

        // Destination folder under public Downloads, named by the app name string and created if
        // absent.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getResources().getString(R.string.app_name));
        if (!folder.exists()) folder.mkdirs();

        // Copy the result into the public Downloads folder
        File oldFIle = new File(outputPath);
        File newFile = new File(folder, oldFIle.getName());
        // The source file is left in place. From here on, the previews and share use outputPath,
        // which names the copy in Downloads once it is made, and the source when the copy fails.
        if (moveFile(outputPath, newFile.getAbsolutePath())) {
            outputPath = newFile.getAbsolutePath();
        }

        // matches takes a regex, but with these plain words it is an exact whole-string
        // comparison, so a value such as "MP4" falls through to the audio branch.
        if (saveType.matches("mp4")) {
            videoView.setVisibility(View.VISIBLE);
            ivGIfView.setVisibility(View.GONE);
            videoCard.setVisibility(View.VISIBLE);
            txtVideoName.setText(new File(outputPath).getName());
            txtDuration.setVisibility(View.VISIBLE);

            // Duration comes from the file's metadata; for example 95,000 ms is shown as "01:35".
            // The VideoView starts at once with a media controller anchored to it, so the separate
            // play button is hidden.
            videoFile = new File(outputPath);
            txtDuration.setText(getDuration(videoFile));

            videoView.setVideoURI(Uri.fromFile(videoFile));
            MediaController controller = new MediaController(CompletedActivity.this);
            controller.setAnchorView(videoView);
            controller.setMediaPlayer(videoView);
            videoView.setMediaController(controller);
            videoView.start();
            playVideo.setVisibility(View.GONE);

        } else if (saveType.matches("split")) {
            ivGIfView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoCard.setVisibility(View.VISIBLE);
            txtVideoName.setText(new File(outputPath).getName());
            txtDuration.setVisibility(View.VISIBLE);
            txtDuration.setText(getDuration(new File(outputPath)));

            videoFile = new File(outputPath);
            txtDuration.setText(getDuration(videoFile));

            videoView.setVideoURI(Uri.fromFile(videoFile));
            MediaController controller = new MediaController(CompletedActivity.this);
            controller.setAnchorView(videoView);
            controller.setMediaPlayer(videoView);
            videoView.setMediaController(controller);
            videoView.start();

            playVideo.setVisibility(View.GONE);
            playVideo.setOnClickListener(new OpenFileClickListener(this));
        } else if (saveType.matches("GIF")) {
            videoView.setVisibility(View.GONE);
            ivGIfView.setVisibility(View.VISIBLE);
            videoCard.setVisibility(View.GONE);
            File mediaStorageDir = new File(outputPath);

            try {
                // GifDrawable decodes the file; if that throws, the trace is printed, the view
                // gets no background and the name is still set.
                GifDrawable gifDrawable = new GifDrawable(mediaStorageDir);
                ivGIfView.setBackground(gifDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
            txtVideoName.setText(new File(outputPath).getName());
            txtDuration.setVisibility(View.GONE);
        } else {
            ivGIfView.setVisibility(View.GONE);
            videoCard.setVisibility(View.GONE);
            txtDuration.setVisibility(View.VISIBLE);

            // A temporary player only reads the length in ms and is released at once; the value is
            // then shown as hh:mm:ss.
            MediaPlayer durationPlay = MediaPlayer.create(this, Uri.parse(outputPath));
            int duration = durationPlay.getDuration();
            durationPlay.release();

            txtVideoName.setText(new File(outputPath).getName());
            txtDuration.setText(formatDuration(duration));

            playVideo.setOnClickListener(new PlaySongClickListener(this));
        }

        // The counter wraps from 6 to 0, and only at exactly 5 is a review flow requested and the
        // counter moved on to 6. The flow is launched only if the request task succeeds.
        if (reviewCount == 6) {
            reviewCount = 0;
        }
        if (reviewCount == 5) {
            reviewManager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        reviewInfo = task.getResult();
                        Task<Void> flow = reviewManager.launchReviewFlow(CompletedActivity.this, reviewInfo);
                        flow.addOnSuccessListener(VoidSuccessListener.INSTANCE);
                    }
                }
            });
            reviewCount++;
        }
    }

    /**
     * Copies in 1 KB chunks and does not delete the source. On any exception the copy stops, the
     * media scan is skipped and false is returned.
     */
    private boolean moveFile(String inputPath, String outputPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            // The streams are flushed and closed before the scan, so the scanner sees the complete
            // copy; the finally block closes them again, which has no effect on closed streams.
            in.close();
            out.flush();
            out.close();
            scanFile(outputPath);
            return true;

        } catch (Exception ignored) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void scanFile(String path) {
        // With no MIME types given, the scanner infers the type from the file extension;
        // MediaScanListener receives the completion callback.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, MediaScanListener.INSTANCE);
    }

    private void setOnClick() {

        backPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareVideo.setOnClickListener(new ShowAdClickListener(this));
        MyCreation.setOnClickListener(new StopAndAdClickListener(this));
    }

    /**
     * Formats milliseconds as hh:mm:ss with hours not wrapped. For example, 3,725,000 ms gives 1
     * hour, 62 % 60 = 2 minutes and 5000 / 1000 = 5 seconds, so "01:02:05". The int cast limits
     * input to about 24.8 days of milliseconds.
     */
    public String formatDuration(long duration) {
        int milliseconds = (int) duration;
        int hours = (milliseconds / (1000 * 60 * 60));
        int minutes = (milliseconds / (1000 * 60)) % 60;
        int remainingSeconds = (milliseconds % (1000 * 60)) / 1000;
        return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds);
    }

    /**
     * Reads the duration metadata in ms and returns mm:ss, or hh:mm:ss when hours are non-zero,
     * with hours wrapped at 24. For example, 95,000 ms is 95 s, so "01:35". Any failure, including
     * missing metadata making parseLong throw, returns an empty string.
     */
    public String getDuration(File videoFile) {
        String duration = "";
        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(videoFile.getPath());
            String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            metaRetriever.release();
            long dur = Long.parseLong(time);
            long seconds = (dur / 1000) % 60;
            long minutes = ((dur / 1000) / 60) % 60;
            long hours = (((dur / 1000) / 60) / 60) % 24;

            if (hours == 0) {
                duration = String.format("%02d:%02d", minutes, seconds);
            } else {
                duration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
        } catch (Exception e) {
        }
        return duration;
    }

    @Override
    public void onBackPressed() {
        // Only stops playback; the player itself is released in onDestroy.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending seek-bar update, which otherwise reposts itself every second.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Video results ("mp4", "split") and GIF results read the parameter. The audio branch shares
     * the field this.outputPath. The authority must match a FileProvider declared as
     * "<package>.fileprovider".
     */
    public void shareVideo(String outputPath) {

        Uri uri;
        Intent intent;
        String shareName = "";
        // Each branch picks a MIME type and chooser title; all three build a content URI through
        // FileProvider so the receiving app can read the file.
        if (saveType.matches("mp4") || saveType.matches("split")) {
            uri = FileProvider.getUriForFile(CompletedActivity.this, getPackageName() + ".fileprovider", new File(outputPath));
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_TEXT, "Create By : Video to MP3 converter \n\n https://play.google.com/store/apps/details?id=" + getPackageName());
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            shareName = "Share Video";

        } else if (saveType.matches("GIF")) {
            uri = FileProvider.getUriForFile(CompletedActivity.this, getPackageName() + ".fileprovider", new File(outputPath));
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/gif");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            shareName = "Share GIF";

        } else {
            uri = FileProvider.getUriForFile(CompletedActivity.this, getPackageName() + ".fileprovider", new File(this.outputPath));
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_TEXT, "Create By : Video to MP3 converter \n\n https://play.google.com/store/apps/details?id=" + getPackageName());
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            shareName = "Share Audio";
        }
        // The chooser makes the user pick the receiving app on each share.
        startActivity(Intent.createChooser(intent, shareName));
    }


    /**
     * Prepares trackData into mediaPlayer and shows a non-cancelable player sheet for the result
     * file. Any failure shows a short message instead.
     */
    public void showPlaySong(Activity activity, String trackData) {

        try {
            // A player from an earlier opening of the sheet is released before it is replaced.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(trackData);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);

            View MusicDialogView = LayoutInflater.from(this).inflate(R.layout.music_play_dialog, null);
            BottomSheetDialog dialogView = new BottomSheetDialog(this, R.style.MyBottomSheetDialogTheme);
            dialogView.setContentView(MusicDialogView);
            // Back presses and taps outside the sheet don't dismiss it.
            dialogView.setCancelable(false);

            TextView btnCancelMusic = MusicDialogView.findViewById(R.id.btnCancelMusic);
            TextView DialogsongName = MusicDialogView.findViewById(R.id.DialogsongName);
            TextView DialogsongDuration = MusicDialogView.findViewById(R.id.DialogsongDuration);
            ImageView ivPlayDialogMusic = MusicDialogView.findViewById(R.id.ivPlayDialogMusic);
            SeekBar seekBarMusic = MusicDialogView.findViewById(R.id.seekBarMusic);

            // The length shown comes from outputPath through a temporary player, not from
            // trackData. The seek bar runs in whole seconds, so a 185,000 ms file gets a max of
            // 185.
            MediaPlayer durationPlay = MediaPlayer.create(this, Uri.parse(outputPath));
            int duration = durationPlay.getDuration();
            durationPlay.release();

            // The sheet shows the full absolute path of the result, not only its file name.
            DialogsongName.setText(new File(outputPath).getAbsolutePath());
            DialogsongDuration.setText(formatDuration(duration));
            seekBarMusic.setMax(duration / 1000);

            btnCancelMusic.setOnClickListener(new DismissSheetClickListener(this, dialogView));
            ivPlayDialogMusic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles playback: while playing, it pauses and shows the play icon;
                    // otherwise the player resumes from its own position and the pause icon shows.
                    if (mediaPlayer.isPlaying()) {
                        ivPlayDialogMusic.setImageResource(R.drawable.play);
                        mediaPlayer.pause();
                    } else {
                        // The bar jumps to 0 on each start; the update posted just below runs
                        // straight away on the UI thread and moves it to the real position.
                        seekBarMusic.setProgress(0);

                        ivPlayDialogMusic.setImageResource(R.drawable.pause);
                        mediaPlayer.start();
                        // Update the seek bar once per second while playing; an earlier tap's
                        // updates are dropped first, so only one loop runs.
                        handler.removeCallbacksAndMessages(null);
                        CompletedActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    // The position is converted from ms to seconds to match the
                                    // bar's max; for example, 42,500 ms shows as 42.
                                    int mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000;
                                    seekBarMusic.setProgress(mCurrentPosition);
                                }
                                // Reposts itself whether or not playback continues, so the loop
                                // runs until the handler is emptied by the next start or by
                                // onDestroy.
                                handler.postDelayed(this, 1000);
                            }
                        });
                    }
                }
            });
            seekBarMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek, converting seconds back to ms (42 becomes 42,000);
                    // updates from the loop have fromUser false and don't seek.
                    if (mediaPlayer != null && fromUser) {
                        mediaPlayer.seekTo(progress * 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            dialogView.show();

        } catch (Exception ignored) {
            // Failures in setting the source, preparing or inflating all end here; a player
            // created before the failure stays in mediaPlayer for onDestroy to release.
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
        }

    }


}
