package video.ToMp3.converter.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Placeholder so callers compile; a later issue writes this screen.
 */
public class AddAudioActivity extends AppCompatActivity {
}
