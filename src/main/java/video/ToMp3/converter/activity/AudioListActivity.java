/*
 * Reads every audio track from the shared media store into musicList once, then binds it to a list
 * whose adapter depends on the "from" extra: a multi-select adapter for "Merge", otherwise a
 * single-tap adapter that also backs the search box. onCreate must read "from" before setOnClick,
 * which branches on it. loadMusic must fill musicList before setOnClick, so the empty-state view
 * and the adapters see the whole list. Taps arrive through onMusicClick, while the Done button
 * appends the multi-select picks to the static musicSelected, which outlives this screen.
 */
package video.ToMp3.converter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import video.ToMp3.converter.Model.MusicData;
import video.ToMp3.converter.R;
import video.ToMp3.converter.adapter.MusicAdapter;
import video.ToMp3.converter.adapter.MusicMultiAdapter;

/**
 * Lists the device's audio tracks. With "from" AUDIOCUT a tap opens the audio cut screen, with
 * "Merge" several tracks can be picked and Done adds them to musicSelected; any other caller gets
 * the tapped track's path back as the "iPath" result.
 */
public class AudioListActivity extends AppCompatActivity implements MusicAdapter.ItemClickListener, MusicMultiAdapter.ItemClickListener {
    /**
     * Tracks picked for the audio merge; AudioMergerActivity shows and reorders this same list.
     */
    public static ArrayList<MusicData> musicSelected = new ArrayList<>();
    private MaterialCardView backPress, ivDone, ivSearch;
    public RecyclerView recyclerView;
    public SearchView searchView;
    public MaterialCardView searchBg;
    public LinearLayout llNoAudio;
    public MusicAdapter adapter;
    public MusicMultiAdapter multiAdapter;
    /**
     * Filled once by loadMusic and never changed afterwards; every adapter, including each one
     * built for a search, wraps this full list.
     */
    public ArrayList<MusicData> musicList = new ArrayList<>();
    /**
     * Compared with String.matches, which must match the whole string; "Merge" and "AUDIOCUT" hold
     * no regex characters, so it acts as an exact equality test.
     */
    public String from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        from = getIntent().getStringExtra("from");
        initView();
        loadMusic();
        setOnClick();
    }

    private void initView() {
        backPress = findViewById(R.id.backPress);
        recyclerView = findViewById(R.id.audio_recycler);
        ivDone = findViewById(R.id.ivDone);
        ivSearch = findViewById(R.id.ivSearch);
        llNoAudio = findViewById(R.id.llNoAudio);
        searchView = findViewById(R.id.searchView);
        searchBg = findViewById(R.id.search_bg);
    }

    @SuppressLint("Range")
    private void loadMusic() {
        // A null projection, selection and sort order ask for every column of every external audio
        // row, in the provider's default order.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // moveToFirst is false for an empty result, so no rows leaves musicList empty and the
        // no-audio view visible.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                MusicData musicData = new MusicData();
                // The column index is looked up again for every row; the Range lint check is
                // suppressed because getColumnIndex returns -1 for a missing column.
                musicData.setTrack_data(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                musicData.setTrack_displayName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                musicData.setTrack_duration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                musicList.add(musicData);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
    }

    private void setOnClick() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Set once from the loaded list; later search filtering does not change it.
        llNoAudio.setVisibility(musicList.isEmpty() ? View.VISIBLE : View.GONE);

        // multiAdapter is assigned only in this branch, and it is the adapter the Done listener
        // reads.
        if (from.matches("Merge")) {
            ivSearch.setVisibility(View.GONE);
            ivDone.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(multiAdapter = new MusicMultiAdapter(this, musicList, this));
        } else {
            ivDone.setVisibility(View.GONE);
            recyclerView.setAdapter(adapter = new MusicAdapter(getApplicationContext(), musicList, this));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each query filters a new adapter over the full list.
                adapter = new MusicAdapter(getApplicationContext(), musicList, AudioListActivity.this);
                adapter.getFilter().filter(newText);
                recyclerView.setAdapter(adapter);
                return false;
            }
        });

        ivSearch.setOnClickListener(view -> {
            searchBg.setVisibility(View.VISIBLE);
            // setIconified(false) expands the search field, and requestFocusFromTouch focuses it
            // so typing can start at once.
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
        });
        ivDone.setOnClickListener(view -> {
            // addAll appends to the static list, so picks from an earlier visit stay in it and new
            // ones follow them.
            musicSelected.addAll(multiAdapter.getSelectedData());
            finish();
        });
        backPress.setOnClickListener(view -> finish());
    }

    @Override
    public void onMusicClick(MusicData musicData, int i) {
        // For AUDIOCUT the cut screen opens on the track's file path and this list stays open
        // beneath it; any other caller gets the path back as the "iPath" result and the list
        // closes.
        if (from.matches("AUDIOCUT")) {
            Intent intent = new Intent(getApplicationContext(), AudioCutActivity.class);
            intent.putExtra("iPath", musicData.getTrack_data());
            startActivity(intent);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("iPath", musicData.getTrack_data()));
            finish();
        }
    }
}
