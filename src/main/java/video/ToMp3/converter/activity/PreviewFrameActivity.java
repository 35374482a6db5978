/*
 * Collects every entry of the folder named by the "pathOfFolder" extra, sorts the absolute paths
 * as strings and shows them in a two-column grid through FrameAdapter; the back card closes the
 * screen. initView must run before setOnClick, which uses the views it finds.
 */
package video.ToMp3.converter.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import video.ToMp3.converter.R;
import video.ToMp3.converter.adapter.FrameAdapter;

/**
 * Shows the images of the folder given as the "pathOfFolder" extra in a grid, in name order.
 */
public class PreviewFrameActivity extends AppCompatActivity {
    public ArrayList<String> frameList = new ArrayList<>();
    public RecyclerView rvFrameList;
    private MaterialCardView backPress;

    private void initView() {
        backPress = findViewById(R.id.backPress);
        rvFrameList = findViewById(R.id.rvFrameList);
    }

    private void setOnClick() {
        // listFiles is not recursive and filters nothing: subfolders appear as their own paths,
        // and files of any type are added.
        File[] listFiles = new File(getIntent().getStringExtra("pathOfFolder")).listFiles();
        for (File file : listFiles) {
            frameList.add(file.getAbsolutePath());
        }
        // Plain string order, so names without zero padding sort as frame1, frame10, frame2.
        Collections.sort(frameList);
        rvFrameList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        rvFrameList.setAdapter(new FrameAdapter(this, frameList));
        backPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_frame);
        initView();
        setOnClick();
    }
}
