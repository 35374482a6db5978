/*
 * Full-screen preview of one image whose path arrives in the ivPath extra, with a back button and
 * a share button. Glide loads it with both memory and disk caching off, so a file rewritten at the
 * same path is read fresh each time. Sharing first goes through
 * AdmobAds.showInterstitialAdsWithNext and, in its next callback, sends the file as image/jpeg
 * through a FileProvider content URI.
 */
package video.ToMp3.converter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.card.MaterialCardView;

import java.io.File;

import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.function.AppPref;

public class ImageViewActivity extends AppCompatActivity {

    private String pathOfImage;
    private ImageView ivImagePreview;
    public MaterialCardView backPressCard, shareCard;
    public AdmobAds admobAds;


    private void initView() {
        backPressCard = findViewById(R.id.backPress);
        shareCard = findViewById(R.id.ivShare);
        ivImagePreview = findViewById(R.id.ivImagePreview);

    }

    private void setOnClick() {
        Glide.with(ImageViewActivity.this)
                .load(pathOfImage)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(ivImagePreview);

        backPressCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admobAds.showInterstitialAdsWithNext(ImageViewActivity.this, ImageViewActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {
                        // The authority is the package name plus .fileprovider, which must match a
                        // provider declared for this app; getUriForFile throws
                        // IllegalArgumentException if the file lies outside that provider's
                        // configured paths.
                        Uri mUri = FileProvider.getUriForFile(ImageViewActivity.this,
                                getPackageName() + ".fileprovider", new File(pathOfImage));
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Create By : Video to MP3 converter " + "\n\n " + "https://play.google.com/store/apps/details?id=" + getPackageName());
                        shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
                        startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    }
                });

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // The ads helper and the image path are set before initView and setOnClick because the
        // Glide load and the share callback read them.
        admobAds = new AdmobAds(this, new AppPref(this).getRemoveAdsStatus());
        pathOfImage = getIntent().getStringExtra("ivPath");
        initView();
        setOnClick();

    }
}
