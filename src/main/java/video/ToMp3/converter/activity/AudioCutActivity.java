/*
 * Cuts a range out of an audio file with ffmpeg. The MediaPlayer is prepared in initView so that
 * setOnClick can size the range bar from its duration, which means initView must run first. The
 * bar's listener keeps startSecond and endSecond and moves the preview to the range start. The
 * format and bitrate lists report picks through onAudioCut into their labels. After the AdmobAds
 * next() callback, the cut button reads those labels and the editable name to build the command.
 * onDestroy releases the player.
 */
package video.ToMp3.converter.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.io.IOException;

import video.ToMp3.converter.Custom.ProgressDialog;
import video.ToMp3.converter.Interface.onAudioCut;
import video.ToMp3.converter.R;
import video.ToMp3.converter.TrimmerUtil.TrimmerUtils;
import video.ToMp3.converter.adapter.AudioBitrateAdapter;
import video.ToMp3.converter.adapter.AudioFormatAdapter;
import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.function.AppPref;

/**
 * Plays the track whose path arrives as the "iPath" extra, and cuts the range chosen on the range
 * bar (in seconds) into the picked format and bitrate, in this app's external files folder.
 */
public class AudioCutActivity extends AppCompatActivity implements onAudioCut {
    private MaterialCardView backPress, btnCut;
    private ImageView ivPlay, editNameIcon;
    private TextView txtSongName, txtStartDuration, txtEndDuration, txtFormat, txtBitrate;
    private EditText txtOutputName;
    private CrystalRangeSeekbar seekbar;
    private RecyclerView rvFormat, rvBitrate;
    public AudioFormatAdapter formatAdapter;
    public AudioBitrateAdapter bitrateAdapter;
    public MediaPlayer mediaPlayer;
    public ProgressDialog progressDialog;
    public AdmobAds admobAds;

    private String aPath;
    /**
     * Range ends in whole seconds, 0 until the range bar's listener sets them.
     */
    private long startSecond, endSecond;
    /**
     * The chosen entry becomes the output file's extension, and ffmpeg chooses the encoder from
     * that extension.
     */
    private final String[] formats = {"mp3", "m4a", "aac", "wav"};
    /**
     * Passed as written to -b:a; ffmpeg reads K as thousands, so 128K means 128 kbit/s.
     */
    private final String[] bitrates = {"64K", "128K", "192K", "256K", "320K"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cut);

        admobAds = new AdmobAds(this, new AppPref(this).getRemoveAdsStatus());
        aPath = getIntent().getStringExtra("iPath");
        progressDialog = new ProgressDialog(this);

        initView();
        setOnClick();
    }

    private void initView() {
        backPress = findViewById(R.id.backPress);
        btnCut = findViewById(R.id.btnCut);
        ivPlay = findViewById(R.id.ivPlay);
        editNameIcon = findViewById(R.id.ivEditName);
        txtSongName = findViewById(R.id.txtSongName);
        txtStartDuration = findViewById(R.id.txt_start_duration);
        txtEndDuration = findViewById(R.id.txt_end_duration);
        txtFormat = findViewById(R.id.txtFormat);
        txtBitrate = findViewById(R.id.txtBitrate);
        txtOutputName = findViewById(R.id.txtOutputName);
        seekbar = findViewById(R.id.range_seek_bar);
        rvFormat = findViewById(R.id.rvFormat);
        rvBitrate = findViewById(R.id.rvBitrate);

        txtSongName.setText(new File(aPath).getName());
        // Default output name is AUDIO_CUT_ plus epoch milliseconds; the user can edit it directly
        // or through the rename sheet.
        txtOutputName.setText(generateName());

        // Each adapter gets the label TextView and this activity as its onAudioCut listener, so a
        // tap can update the label and report back.
        formatAdapter = new AudioFormatAdapter(this, formats, txtFormat, this);
        rvFormat.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvFormat.setAdapter(formatAdapter);
        bitrateAdapter = new AudioBitrateAdapter(this, bitrates, txtBitrate, this);
        rvBitrate.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvBitrate.setAdapter(bitrateAdapter);

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(aPath);
            // prepare() blocks until the file is ready, which getDuration in setOnClick relies on.
            // On IOException the error is only printed and the player stays unprepared.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setOnClick() {
        seekbar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
            startSecond = minValue.longValue();
            endSecond = maxValue.longValue();
            txtStartDuration.setText(TrimmerUtils.formatSeconds(startSecond));
            txtEndDuration.setText(TrimmerUtils.formatSeconds(endSecond));
            // Moves the preview to the new start so playback begins at the cut; a range of 30 to
            // 45 seeks to 30,000 ms.
            mediaPlayer.seekTo((int) startSecond * 1000);
        });
        // The bar's maximum is the length in whole seconds; a 187,500 ms track gives 187.
        seekbar.setMaxValue(mediaPlayer.getDuration() / 1000).setGap(1).apply();

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    ivPlay.setImageResource(R.drawable.exo_icon_play);
                    mediaPlayer.pause();
                } else {
                    ivPlay.setImageResource(R.drawable.exo_icon_pause);
                    mediaPlayer.start();
                }
            }
        });

        editNameIcon.setOnClickListener(v -> showRenameDialog());
        backPress.setOnClickListener(v -> finish());

        btnCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs the play button's own handler, so the icon and the player are
                // paused together.
                if (mediaPlayer.isPlaying()) ivPlay.performClick();

                admobAds.showInterstitialAdsWithNext(AudioCutActivity.this, AudioCutActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {
                        File folder = new File(getExternalFilesDir(getApplicationContext().getResources().getString(R.string.app_name)).toString());
                        if (!folder.exists()) folder.mkdirs();

                        // The edited name, a dot and the format label's text form the file name,
                        // e.g. AUDIO_CUT_ plus a timestamp and .mp3.
                        File f = new File(folder, txtOutputName.getText().toString() + "." + txtFormat.getText().toString());
                        String outPath = f.getAbsolutePath();
                        // -ss and -to give the start and end in seconds, and -vn drops any video
                        // stream such as embedded cover art.
                        String[] cmd = {"-y", "-i", aPath, "-ss", String.valueOf(startSecond), "-to", String.valueOf(endSecond),
                                "-b:a", txtBitrate.getText().toString(), "-vn", outPath};
                        // The span is passed in milliseconds; a 30 to 45 s range gives 15,000.
                        progressDialog.CommandDialog(cmd, "Audio", (endSecond - startSecond) * 1000, outPath);
                    }
                });
            }
        });
    }

    @Override
    public void onFormatClick(String format) {
        txtFormat.setText(format);
        // Redraws the list so its rows can reflect the new pick.
        formatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBitrateClick(String bitrate) {
        txtBitrate.setText(bitrate);
        // Same pattern as the format pick: the label holds the value, and the list is redrawn.
        bitrateAdapter.notifyDataSetChanged();
    }

    public String generateName() {
        return "AUDIO_CUT_" + System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        // The preview player is released before the activity is torn down.
        mediaPlayer.release();
        super.onDestroy();
    }

    public void showRenameDialog() {
        @SuppressLint("InflateParams")
        View inflate = LayoutInflater.from(this).inflate(R.layout.bottom_text_rename_dialog, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.MyBottomSheetDialogTheme);
        dialog.setContentView(inflate);
        EditText ed_edit = inflate.findViewById(R.id.edRename);
        inflate.findViewById(R.id.lcancelRename).setOnClickListener(view -> dialog.dismiss());
        inflate.findViewById(R.id.lSaveRename).setOnClickListener(view -> {
            String text = ed_edit.getText().toString();
            // Blank or whitespace-only input keeps the previous name; any other text is used as
            // typed, spaces included.
            if (!text.trim().isEmpty()) {
                txtOutputName.setText(text);
            }
            dialog.dismiss();
        });
        dialog.show();
    }
}
