/*
 * Plays a local video, lets the user pick a time range on a range seek bar and a region on a crop
 * view, and turns both into an FFmpeg-style argument array handed to ProgressDialog.CommandDialog,
 * which either crops the video to that region or blurs the region in place. onCreate reads the
 * extras, binds views, builds the player and crop bounds, then setDataInView fills duration, trim
 * settings, thumbnails and seek bars on the UI thread. The range chosen on the seek bar is held in
 * lastMinValue and lastMaxValue, and both done buttons read it when building the command. initView
 * must run before initPlayer, because initPlayer hands the player to cropVideoView.
 */
package video.ToMp3.converter.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import video.ToMp3.converter.CropModule.CropVideoView;
import video.ToMp3.converter.Custom.ProgressDialog;
import video.ToMp3.converter.Player.VideoPlayer;
import video.ToMp3.converter.Player.VideoSliceSeekBarH;
import video.ToMp3.converter.R;
import video.ToMp3.converter.TrimmerUtil.CompressOption;
import video.ToMp3.converter.TrimmerUtil.LogMessage;
import video.ToMp3.converter.TrimmerUtil.TrimVideoOptions;
import video.ToMp3.converter.TrimmerUtil.TrimmerUtils;
import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.function.AppPref;

public class CropVideoActivity extends AppCompatActivity implements VideoPlayer.OnProgressUpdateListener, VideoSliceSeekBarH.SeekBarChangeListener {
    private Uri uri;
    public MaterialCardView cropButton;
    public VideoPlayer videoPlayer;
    private CrystalSeekbar seekbarController;
    private String vPath;
    /**
     * Start of the selected range in seconds; seekTo multiplies it by 1000 for the player, and the
     * click handlers pass it as the -ss value.
     */
    private long lastMinValue = 0;
    public CropVideoView cropVideoView;
    /**
     * End of the selected range in seconds; the click handlers subtract lastMinValue from it to
     * get the -t length.
     */
    private long lastMaxValue = 0;
    private ImageView[] imageViews;
    /**
     * Same unit as totalDuration, which the code treats as seconds; initTrimData replaces any zero
     * read from the options with totalDuration.
     */
    private long minFromGap, maxToGap, fixedGap, minGap, totalDuration;
    /**
     * Value from TrimmerUtils.getTrimType; setUpSeekBar gives 1, 2 and 3 their own gap rules and
     * treats every other value as a plain 2-unit gap.
     */
    private int trimType;
    private CrystalRangeSeekbar seekbar;
    private TextView txtStartDuration, txtEndDuration;
    /**
     * isVideoPlaying is written only by playPause, so the autoplay started in initPlayer leaves it
     * false; hidePlayerSeek is set to true in initTrimData.
     */
    private boolean hidePlayerSeek, isAccurateCut, showFileLocationAlert, isVideoPlaying = false;
    /**
     * which comes from the "from" extra; an exact "crop" selects cropping, and any other value
     * selects the blur mask.
     */
    private String fileName, local, which;
    private TrimVideoOptions trimVideoOptions;
    private CompressOption compressOption;
    private Handler seekHandler;
    private MaterialCardView backPress;
    private MaterialCardView ivCropDone;
    private ImageView imagePlayPause;
    private TextView txtToolBar;
    public ProgressDialog progressDialog;
    public AdmobAds admobAds;
    /**
     * Shared by both done buttons, so a tap on either blocks taps on both for one second.
     */
    private long mLastClickTime=0;


    /**
     * Left empty; range changes arrive through the listeners registered in setUpSeekBar instead.
     */
    @Override
    public void seekBarValueChanged(long leftThumb, long rightThumb) {
    }

    /**
     * Empty, so player progress does not move either seek bar.
     */
    @Override
    public void onProgressUpdate(long currentPosition, long duration, long bufferedPosition) {
    }

    @Override
    public void onFirstTimeUpdate(long currentPosition, long duration) {
    }

    private Bundle bundle;

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Reads width, height and rotation from the file's metadata and passes them to
     * cropVideoView.initBounds, which sets up the crop area for that frame size. Integer.valueOf
     * throws if a key has no value. The release call is wrapped so that a failing release does not
     * stop initBounds from running.
     */
    private void fetchVideoInfo(String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(new File(videoUrl).getAbsolutePath());
        int videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int orientation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cropVideoView.initBounds(videoWidth, videoHeight, orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_video);
        admobAds=new AdmobAds(this,new AppPref(this).getRemoveAdsStatus());
        progressDialog=new ProgressDialog(this);
        Intent intent = getIntent();
        // vPath is a file path, not a content Uri: initPlayer and fetchVideoInfo both open it with
        // new File.
        bundle = getIntent().getExtras();
        vPath = bundle.getString("trim_video_uri");
        which = bundle.getString("from");
        // The options arrive as a JSON string and are parsed by Gson; initTrimData reads its
        // fields later, once totalDuration is known.
        trimVideoOptions = new Gson().fromJson(intent.getStringExtra("trim_video_option"), TrimVideoOptions.class);
        initView();
        initPlayer(vPath);
        // initPlayer leaves videoPlayer null when the file is missing, so the data and click setup
        // that would use it are skipped.
        if (videoPlayer == null) return;
        setDataInView();
        setOnClick();
    }


    /**
     * On a missing file it reports RESULT_CANCELED and closes the screen. Otherwise it creates the
     * player, shares it with the crop view, starts playback and reads the frame bounds.
     */
    private void initPlayer(String uri) {
        {
            File file = new File(uri);
            // finish() does not stop onCreate, so onCreate returns by itself when videoPlayer is left
            // null.
            if (!file.exists()) {
                Toast.makeText(CropVideoActivity.this, "File doesn't exists", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            } else {
                videoPlayer = new VideoPlayer(this);
                cropVideoView.setPlayer(videoPlayer.getPlayer());
                videoPlayer.initMediaSource(CropVideoActivity.this, uri);
                videoPlayer.setUpdateListener(this);
                videoPlayer.play(true);
                fetchVideoInfo(uri);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // isVideoPlaying becomes true only after the user taps play, so the video resumes here
        // only in that case; it also stays false when the player was never created.
        if (isVideoPlaying) videoPlayer.play(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoPlayer != null) videoPlayer.play(false);
    }

    @Override
    public void onDestroy() {
        // the player is never created when the file is missing
        if (videoPlayer != null) videoPlayer.release();
        super.onDestroy();
    }

    /**
     * Must run after totalDuration is set, because every zero gap falls back to it. For example,
     * fixedDuration 0 with a 45-second video gives fixedGap 45, so a fixed-gap range starts out
     * covering the whole clip.
     */
    private void initTrimData() {
        try {
            trimType = TrimmerUtils.getTrimType(trimVideoOptions.trimType);
            fileName = trimVideoOptions.fileName;
            hidePlayerSeek = true;
            isAccurateCut = trimVideoOptions.accurateCut;
            local = trimVideoOptions.local;
            compressOption = trimVideoOptions.compressOption;
            showFileLocationAlert = trimVideoOptions.showFileLocationAlert;
            //seek gap and duration
            fixedGap = trimVideoOptions.fixedDuration;
            fixedGap = fixedGap == 0 ? totalDuration : fixedGap;
            minGap = trimVideoOptions.minDuration;
            minGap = minGap == 0 ? totalDuration : minGap;
            // for from to gap
            if (trimType == 3) {
                minFromGap = trimVideoOptions.minToMax[0];
                maxToGap = trimVideoOptions.minToMax[1];
                minFromGap = minFromGap == 0 ? totalDuration : minFromGap;
                maxToGap = maxToGap == 0 ? totalDuration : maxToGap;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * which must already be set, since its matches call would throw on null. matches is a full
     * regex match, so only the exact text "crop" gives the crop title.
     */
    private void initView() {
        backPress = findViewById(R.id.backPress);
        imagePlayPause = findViewById(R.id.ivPlay);
        ivCropDone = findViewById(R.id.ivCropDone);
        seekbar = findViewById(R.id.range_seek_bar);
        txtStartDuration = findViewById(R.id.txt_start_duration);
        txtEndDuration = findViewById(R.id.txt_end_duration);
        seekbarController = findViewById(R.id.seekbar_controller);
        txtToolBar = findViewById(R.id.txtToolBar);
        cropButton = findViewById(R.id.btnCropVideo);
        cropVideoView = findViewById(R.id.cropVideoView);
        imageViews = new ImageView[8];
        imageViews[0] = findViewById(R.id.image_one);
        imageViews[1] = findViewById(R.id.image_two);
        imageViews[2] = findViewById(R.id.image_three);
        imageViews[3] = findViewById(R.id.image_four);
        imageViews[4] = findViewById(R.id.image_five);
        imageViews[5] = findViewById(R.id.image_six);
        imageViews[6] = findViewById(R.id.image_seven);
        imageViews[7] = findViewById(R.id.image_eight);
        seekHandler = new Handler();
        if (which.matches("crop")) {
            txtToolBar.setText("Crop Video");
        } else {
            txtToolBar.setText("Blur Mask Video");
        }
    }

    /**
     * Spreads the eight thumbnails evenly. Glide's frame option takes microseconds, hence the two
     * factors of 1000 on the seconds value. With an 80-second video, frameThumb is 10 and the
     * frames come from 10, 20 and so on up to 80 seconds. With a 5-second video, integer division
     * gives 0, so all eight show the first frame.
     */
    private void loadThumbnails() {
        try {
            long frameThumb = totalDuration / 8;
            int count = 1;

            for (ImageView thumb : imageViews) {

                RequestOptions options = new RequestOptions().frame((count * frameThumb) * 1000 * 1000);
                Glide.with(this).load(vPath).apply(options).transition(DrawableTransitionOptions.withCrossFade(300)).into(thumb);
                // count only stops rising once it reaches totalDuration; for clips of eight
                // seconds or more it runs from 1 to 8.
                if (count < totalDuration) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playPause() {
        // Stores the state after the toggle before calling play, so onStart resumes only when the
        // last tap started playback.
        isVideoPlaying = !videoPlayer.isPlaying();
        if (videoPlayer.isPlaying()) {
            videoPlayer.play(!videoPlayer.isPlaying());
            imagePlayPause.setImageDrawable(getResources().getDrawable(R.drawable.play));
        } else {
            videoPlayer.play(!videoPlayer.isPlaying());
            imagePlayPause.setImageDrawable(getResources().getDrawable(R.drawable.pause));
        }

    }

    private void seekTo(long sec) {
        // Converts seconds to milliseconds; the result is cast to int before it reaches the
        // player.
        if (videoPlayer != null) videoPlayer.seekTo((int) (sec * 1000L));
    }

    private void setDataInView() {
        try {
            // The worker thread only parses the path into a Uri. Duration, trim data, thumbnails
            // and seek bar touch views, so they are posted back to the UI thread in this order.
            Runnable runnable = () -> {
                uri = Uri.parse(vPath);
                runOnUiThread(() -> {
                    LogMessage.v("VideoUri:: " + uri);
                    totalDuration = TrimmerUtils.getDuration(CropVideoActivity.this, uri);
                    initTrimData();
                    loadThumbnails();
                    setUpSeekBar();
                });
            };
            // shutdown lets the one task run, then ends the executor's thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(runnable);
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both done buttons run the same debounce, pause, interstitial and command steps, so a change
     * to one handler's next() has to be made in the other too.
     */
    private void setOnClick() {

        backPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imagePlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPause();
            }
        });

        ivCropDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Pauses playback before the interstitial; nothing in this handler restarts it.
                videoPlayer.play(false);
                admobAds.showInterstitialAdsWithNext(CropVideoActivity.this, CropVideoActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {
                        String mDestFileName = null;
                        // The range is read when the ad flow calls next(), not at tap time. With
                        // min 12 and max 30 the command gets "-ss 12" and "-t 18", and
                        // CommandDialog receives 18 × 1000 = 18000.
                        long max = lastMaxValue;
                        long min = lastMinValue;
                        String mTIME = String.valueOf(min);
                        String mTIMEDURATION = String.valueOf((int) (max - min));
                        float timeDuration = Float.parseFloat(mTIMEDURATION) * 1000;
                        String commandToExecute;
                        if (which.matches("crop")) {
                            // Output goes to an app-specific external files subfolder named after
                            // the app_name string, and the folder is created if needed.
                            final File root = new File(CropVideoActivity.this.getExternalFilesDir(CropVideoActivity.this.getApplicationContext().getResources().getString(R.string.app_name)).toString());
                            if (!root.exists()) root.mkdirs();
                            mDestFileName = new File(root, generateName() + ".mp4").getAbsolutePath();
                            android.graphics.Rect r = cropVideoView.getCropRect();
                            // FFmpeg's crop filter takes width:height:x:y, so r.right and r.bottom
                            // fill the width and height slots and r.left and r.top give the
                            // offset.
                            commandToExecute = String.format("crop=%d:%d:%d:%d", r.right, r.bottom, r.left, r.top);
                            // Putting -ss before -i makes the seek apply to the input, -t limits
                            // the output length, and -y overwrites an existing file of the same
                            // name.
                            String[] complexCommand = {"-y", "-ss", mTIME, "-i", progressDialog.getNewPath(vPath), "-t", mTIMEDURATION, "-filter_complex", commandToExecute, "-b:v", "8000k", mDestFileName};
                            progressDialog.CommandDialog(complexCommand, "CropVideo", timeDuration, mDestFileName);
                        } else {
                            final File root = new File(CropVideoActivity.this.getExternalFilesDir(CropVideoActivity.this.getApplicationContext().getResources().getString(R.string.app_name)).toString());
                            if (!root.exists()) root.mkdirs();
                            mDestFileName = new File(root, generatBlureName() + ".mp4").getAbsolutePath();
                            android.graphics.Rect r = cropVideoView.getCropRect();
                            // The region is cropped from the first video stream, blurred with
                            // gblur at strength 30 and overlaid back at the same left and top
                            // offset on the full frame. The "0:a?" map copies audio when it exists
                            // and does not fail when it is absent.
                            String[] complexCommand = {"-y", "-ss", mTIME, "-i", progressDialog.getNewPath(vPath), "-t", mTIMEDURATION, "-filter_complex", "[0:v]crop=" + r.right + ":" + r.bottom + ":" + r.left + ":" + r.top +
                                    ",gblur=30[blurred];[0:v][blurred]overlay=" + r.left + ":" + r.top + "[v]","-map", "[v]", "-map", "0:a?", "-c:a", "copy", "-crf", "25", "-b:v", "8000k", "-preset", "ultrafast" ,mDestFileName,"-hide_banner"};
                            progressDialog.CommandDialog(complexCommand, "CropVideo", timeDuration, mDestFileName);
                        }
                    }
                });

            }
        });
        // Same behavior as ivCropDone; either button starts the export.
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                videoPlayer.play(false);
                admobAds.showInterstitialAdsWithNext(CropVideoActivity.this, CropVideoActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {
                        String mDestFileName = null;
                        long max = lastMaxValue;
                        long min = lastMinValue;
                        String mTIME = String.valueOf(min);
                        String mTIMEDURATION = String.valueOf((int) (max - min));
                        float timeDuration = Float.parseFloat(mTIMEDURATION) * 1000;
                        String commandToExecute;
                        if (which.matches("crop")) {
                            final File root = new File(CropVideoActivity.this.getExternalFilesDir(CropVideoActivity.this.getApplicationContext().getResources().getString(R.string.app_name)).toString());
                            if (!root.exists()) root.mkdirs();
                            mDestFileName = new File(root, generateName() + ".mp4").getAbsolutePath();
                            android.graphics.Rect r = cropVideoView.getCropRect();
                            commandToExecute = String.format("crop=%d:%d:%d:%d", r.right, r.bottom, r.left, r.top);
                            String[] complexCommand = {"-y", "-ss", mTIME, "-i", progressDialog.getNewPath(vPath), "-t", mTIMEDURATION, "-filter_complex", commandToExecute, "-b:v", "8000k", mDestFileName};
                            progressDialog.CommandDialog(complexCommand, "CropVideo", timeDuration, mDestFileName);
                        } else {
                            final File root = new File(CropVideoActivity.this.getExternalFilesDir(CropVideoActivity.this.getApplicationContext().getResources().getString(R.string.app_name)).toString());
                            if (!root.exists()) root.mkdirs();
                            mDestFileName = new File(root, generatBlureName() + ".mp4").getAbsolutePath();
                            android.graphics.Rect r = cropVideoView.getCropRect();
                            String[] complexCommand = {"-y", "-ss", mTIME, "-i", progressDialog.getNewPath(vPath), "-t", mTIMEDURATION, "-filter_complex", "[0:v]crop=" + r.right + ":" + r.bottom + ":" + r.left + ":" + r.top +
                                    ",gblur=30[blurred];[0:v][blurred]overlay=" + r.left + ":" + r.top + "[v]","-map", "[v]", "-map", "0:a?", "-c:a", "copy", "-crf", "25", "-b:v", "8000k", "-preset", "ultrafast" ,mDestFileName,"-hide_banner"};
                            progressDialog.CommandDialog(complexCommand, "CropVideo", timeDuration, mDestFileName);
                        }
                    }
                });


            }
        });
    }

    /**
     * Both bars use totalDuration as their maximum. Type 1 locks the range to fixedGap. Type 2
     * starts the end thumb at minGap and enforces minGap as the smallest range. Type 3 starts the
     * end at maxToGap, stores it as lastMaxValue and enforces minFromGap. Any other type allows
     * any range of at least 2.
     */
    private void setUpSeekBar() {
        seekbar.setVisibility(View.VISIBLE);
        txtStartDuration.setVisibility(View.VISIBLE);
        txtEndDuration.setVisibility(View.VISIBLE);
        seekbarController.setMaxValue(totalDuration).apply();

        seekbar.setMaxValue(totalDuration).apply();
        seekbar.setMaxStartValue(totalDuration).apply();
        if (trimType == 1) {
            seekbar.setFixGap(fixedGap).apply();
            lastMaxValue = totalDuration;
        } else if (trimType == 2) {
            seekbar.setMaxStartValue(minGap);
            seekbar.setGap(minGap).apply();
            lastMaxValue = totalDuration;
        } else if (trimType == 3) {
            seekbar.setMaxStartValue(maxToGap);
            lastMaxValue = maxToGap;
            seekbar.setGap(minFromGap).apply();
        } else {
            seekbar.setGap(2).apply();
            lastMaxValue = totalDuration;
        }

        // initTrimData always sets hidePlayerSeek to true before this runs, so the position bar
        // stays hidden and the visibility changes in the listeners below are skipped.
        if (hidePlayerSeek) seekbarController.setVisibility(View.GONE);
        seekbar.setOnRangeSeekbarFinalValueListener((minValue, maxValue) -> {
            if (!hidePlayerSeek) seekbarController.setVisibility(View.VISIBLE);
        });
        // Keeps lastMinValue and lastMaxValue in step with the thumbs, which the export reads, and
        // seeks the player to the range start so the preview begins where the cut will.
        seekbar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
            if (lastMinValue != (long) minValue) {
                seekTo((long) minValue);
                if (!hidePlayerSeek) seekbarController.setVisibility(View.INVISIBLE);

            }
            lastMinValue = (long) minValue;
            lastMaxValue = (long) maxValue;
            txtStartDuration.setText(TrimmerUtils.formatSeconds((long) minValue));
            txtEndDuration.setText(TrimmerUtils.formatSeconds((long) maxValue));
            seekTo((long) minValue);
        });

        // Clamps the position bar into the chosen range. With a range of 10 to 30, releasing at 35
        // snaps the bar back to 30, and releasing at 5 snaps it to 10 and seeks there if playing.
        // A value equal to either end does nothing.
        seekbarController.setOnSeekbarFinalValueListener(value -> {
            if ((long) value < lastMaxValue && (long) value > lastMinValue) {
                seekTo((long) value);
            } else {
                if ((long) value > lastMaxValue) {
                    seekbarController.setMinStartValue((int) lastMaxValue).apply();

                } else if ((long) value < lastMinValue) {
                    seekbarController.setMinStartValue((int) lastMinValue).apply();
                    if (videoPlayer.isPlaying()) {
                        seekTo(lastMinValue);
                    }
                }
            }
        });

    }

    /**
     * The name depends only on the current millisecond, so two exports started in the same
     * millisecond would get the same file name; -y would then overwrite the first.
     */
    public String generatBlureName() {
        return "VIDEO_BLUR_" + System.currentTimeMillis();
    }

    /**
     * Crop output name; same millisecond timestamp scheme as the blur name.
     */
    public String generateName() {
        return "VIDEO_CROP_" + System.currentTimeMillis();
    }
}
