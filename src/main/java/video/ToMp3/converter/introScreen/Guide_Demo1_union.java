/*
 * First intro guide screen: tapping the guide1 card opens Guide_Demo2_union and finishes this
 * activity.
 */
package video.ToMp3.converter.introScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;

import video.ToMp3.converter.R;

public class Guide_Demo1_union extends AppCompatActivity {

    public MaterialCardView guideCard;

    @Override
    public void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        setContentView(R.layout.activity_guide_demo1_union);

        guideCard = findViewById(R.id.guide1);

        guideCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Guide_Demo1_union.this, Guide_Demo2_union.class));
                // Finishing here leaves nothing beneath the second screen, which is why
                // Guide_Demo2_union recreates this screen itself on Back.
                finish();
            }
        });

    }

}
