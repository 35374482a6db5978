package video.ToMp3.converter.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.function.AppPref;
import video.ToMp3.converter.introScreen.Guide_Demo1_union;

/**
 * Launcher: opens the main screen once the intro was seen, the first guide screen before that.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * The device's videos, filled by MainActivity and VideoListActivity and shared by both.
     */
    public static ArrayList<VideoModel> videoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new AppPref(this).getIntroView()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, Guide_Demo1_union.class));
        }
        finish();
    }
}
