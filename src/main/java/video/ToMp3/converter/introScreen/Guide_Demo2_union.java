/*
 * Second intro guide screen, in the middle of the chain: tapping the guide2 card moves on to
 * Guide_Demo3_union, and Back recreates Guide_Demo1_union, each time finishing this activity.
 */
package video.ToMp3.converter.introScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;

import video.ToMp3.converter.R;

public class Guide_Demo2_union extends AppCompatActivity {

    public MaterialCardView guideCard;

    @Override
    public void onBackPressed() {
        // The first screen finished itself on the way here, so Back must start it again rather
        // than rely on the back stack.
        startActivity(new Intent(Guide_Demo2_union.this, Guide_Demo1_union.class));
        finish();
    }

    @Override
    public void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        setContentView(R.layout.activity_guide_demo2_union);

        guideCard = findViewById(R.id.guide2);

        guideCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Guide_Demo2_union.this, Guide_Demo3_union.class));
                finish();
            }
        });

    }

}
