/*
 * Keeps an ordered list of selected audio tracks that the user can reorder by drag, delete one at
 * a time or clear, and merges them into one MP3 with an ffmpeg concat filter. After the first
 * resume, the list is the static AudioListActivity.musicSelected itself. Each onResume re-reads it
 * and rebuilds the adapter and drag helper, so tracks picked in AudioListActivity show on return,
 * and removals here change that shared list too. The merge button first rejects an empty list. It
 * then goes through the interstitial ad step, builds the argument array and passes it with the
 * target path to ProgressDialog.CommandDialog.
 */
package video.ToMp3.converter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import video.ToMp3.converter.Custom.ProgressDialog;
import video.ToMp3.converter.Interface.StartDragListener;
import video.ToMp3.converter.Model.MusicData;
import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.Other.ItemMoveCallback;
import video.ToMp3.converter.R;
import video.ToMp3.converter.adapter.SubMusicListAdapter;
import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.function.AppPref;

public class AudioMergerActivity extends AppCompatActivity implements StartDragListener {

    /**
     * Empty until the first onResume, after which it refers to the same list object as
     * AudioListActivity.musicSelected.
     */
    public ArrayList<MusicData> mp3List = new ArrayList<>();

    private RecyclerView rvMusicSubList;
    public SubMusicListAdapter subMusicAdapter;
    private MaterialCardView lAddList, lClearList, btnMerge, backPress;
    public AdmobAds admobAds;

    public ProgressDialog progressDialog;
    public ItemTouchHelper itemTouchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_merger);

        admobAds = new AdmobAds(this, new AppPref(this).getRemoveAdsStatus());
        progressDialog = new ProgressDialog(this);

        initView();
        // Listeners are attached here, but subMusicAdapter only exists after onResume; taps can't
        // arrive before the activity is resumed, so the clear and delete handlers find it set.
        setOnClick();

    }

    // Writes an ffmpeg concat list file and returns its path, or "/" on failure
    private static String generateList(ArrayList<String> videos) {
        File listFile = new File(Environment.getExternalStorageDirectory() + "/.ffmpg1.txt");

        Writer out = null;
        try {
            // Each entry is written as file '<path>' on its own line, the concat demuxer's list
            // syntax; FileOutputStream truncates the file, so earlier contents are replaced.
            listFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile)));
            for (String path : videos) {
                out.write("file '" + path + "'\n");
            }
            return listFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "/";
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }


    private void initView() {
        rvMusicSubList = findViewById(R.id.rvMusicSubList);
        backPress = findViewById(R.id.backPress);
        lAddList = findViewById(R.id.lAddList);
        lClearList = findViewById(R.id.lClearList);
        btnMerge = findViewById(R.id.btnMerge);
    }

    private void setArrayData() {
        mp3List = AudioListActivity.musicSelected;
        // A new adapter on every resume picks up tracks added while AudioListActivity was in
        // front; this activity is passed as the StartDragListener, so row drag handles reach
        // requestDrag.
        subMusicAdapter = new SubMusicListAdapter(getApplicationContext(), mp3List, this);

        ItemMoveCallback callback = new ItemMoveCallback(subMusicAdapter);
        // The previous resume's helper is detached first, so only one handles the list.
        if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvMusicSubList);

        rvMusicSubList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvMusicSubList.setAdapter(subMusicAdapter);
    }

    private void setOnClick() {
        lAddList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the track picker with the extra from=Merge; whatever it adds reaches this
                // screen through the shared static list on the next onResume.
                Intent intent = new Intent(getApplicationContext(), AudioListActivity.class);
                intent.putExtra("from", "Merge");
                startActivity(intent);
            }
        });

        lClearList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp3List.clear();
                // Clearing both lists keeps them empty even before the first resume, when mp3List
                // is still its own list.
                AudioListActivity.musicSelected.clear();
                subMusicAdapter.notifyDataSetChanged();
            }
        });

        btnMerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A concat of no tracks can't run.
                if (mp3List.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please select audio", Toast.LENGTH_SHORT).show();
                    return;
                }

                admobAds.showInterstitialAdsWithNext(AudioMergerActivity.this, AudioMergerActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {
                        // Merges accepted within 1000 ms of the last one are dropped, so a double
                        // tap can't start two ffmpeg runs.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // Output goes into the app-specific external files folder named by the app
                        // name string, created if missing.
                        File soundDirectory = new File(getExternalFilesDir(getApplicationContext().getResources().getString(R.string.app_name)).toString());
                        if (!soundDirectory.exists()) soundDirectory.mkdirs();

                        // A millisecond timestamp in the name gives each merge a new file.
                        File soundFile = new File(soundDirectory, generateName() + ".mp3");
                        String targetFilePath = soundFile.getAbsolutePath();

                        // One "-i" input per selected track
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < mp3List.size(); i++) {
                            stringBuilder.append("-i ").append(progressDialog.getNewMusicPath(mp3List.get(i).getTrack_data())).append(" ");
                        }
                        stringBuilder.append("-filter_complex ");

                        // Concatenate the audio streams of all inputs into one output
                        StringBuilder merge = new StringBuilder();
                        for (int i = 0; i < mp3List.size(); i++) {
                            // Traced with two tracks, this gives [0:0][1:0]concat=n=2:v=0:a=1[out]
                            // -map [out] <target>. Stream 0 of each input is joined in list order
                            // into zero video and one audio stream, and -map sends that stream to
                            // the file.
                            merge.append("[").append(i).append(":0").append("]");
                        }
                        merge.append("concat=n=").append(mp3List.size()).append(":v=0:a=1[out] -map [out] ").append(targetFilePath);
                        // The whole command is split on single spaces, so each token becomes one
                        // array element for CommandDialog.
                        String[] commands = (stringBuilder.toString() + merge.toString()).split(" ");

                        progressDialog.CommandDialog(commands, "Audio", 300000.0F, targetFilePath);

                    }
                });


            }
        });

        backPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    public String generateName() {
        return "MERGE_AUDIO_" + System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        setArrayData();
        super.onResume();
    }


    /**
     * Time of the last accepted merge, from elapsedRealtime; starts at 0, so the first merge
     * passes the 1000 ms check.
     */
    private long mLastClickTime = 0;

    @Override
    public void onDeleteClick(VideoModel video, int position) {

    }

    @Override
    public void onDeleteMusicClick(MusicData musicData, int position) {
        // Removes by adapter position from the shared list, then redraws the whole list.
        mp3List.remove(position);
        subMusicAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the touched row to the helper built in setArrayData, which starts a drag handled
        // through ItemMoveCallback.
        itemTouchHelper.startDrag(viewHolder);
    }
}
