package video.ToMp3.converter.activity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import video.ToMp3.converter.Model.MusicData;

/**
 * Placeholder so callers compile; a later issue writes this screen.
 */
public class AudioListActivity extends AppCompatActivity {
    /**
     * Tracks picked for the audio merge; AudioMergerActivity shows and reorders this same list.
     */
    public static ArrayList<MusicData> musicSelected = new ArrayList<>();
}
