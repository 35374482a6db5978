/*
 * Shows the user's saved output in four tabs, videos, music, images and GIFs, each backed by one
 * fragment in a ViewPager, and loads a native ad into the ad_view slot. The fragment list is built
 * in onCreate before setOnClick attaches the adapter that reads it. Tab i matches fragment i, and
 * two listeners keep the selected tab and the shown page in step in both directions.
 */
package video.ToMp3.converter.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.R;
import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.admobads.TemplateView;
import video.ToMp3.converter.fragment.GIFFragment;
import video.ToMp3.converter.fragment.ImageFragment;
import video.ToMp3.converter.fragment.MusicFragment;
import video.ToMp3.converter.fragment.VideoFragment;
import video.ToMp3.converter.function.AppPref;

public class MyCreationActivity extends AppCompatActivity {

    public MaterialCardView backPressButton;
    private ViewPager viewPager;
    private TabLayout tabs;

    public static ArrayList<VideoModel> videoList = new ArrayList<>();

    /**
     * The order of this list must match the order in which the tabs are added in setOnClick.
     */
    private ArrayList<Fragment> fragments;
    public AdmobAds admobAds;
    public TemplateView adView;

    private void initView() {

        backPressButton = findViewById(R.id.backPress);

        viewPager = findViewById(R.id.viewPager);
        tabs = findViewById(R.id.tabs);
    }

    private void setOnClick() {
        backPressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The adapter reads the field each time it is asked, so fragments must not be null by the
        // time the pager first lays out.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }
        });

        // The tab order follows fragments: videos, music, image, gif. Adding a tab without a
        // matching fragment would leave that tab with no page.
        tabs.addTab(tabs.newTab().setText(R.string.videos));
        tabs.addTab(tabs.newTab().setText(R.string.music));
        tabs.addTab(tabs.newTab().setText(R.string.image));
        tabs.addTab(tabs.newTab().setText(R.string.gif));

        // ViewPager treats any value below 1 as 1, so one page on each side of the current page is
        // still kept alive.
        viewPager.setOffscreenPageLimit(0);

        // The base class moves the pager to the page whose index matches the tapped tab; these
        // overrides only call it.
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }
        });

        // The base class moves the tab indicator and selection to follow swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs) {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        tabs.setTabRippleColor(null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        admobAds = new AdmobAds(this, new AppPref(this).getRemoveAdsStatus());
        adView = findViewById(R.id.ad_view);
        admobAds.nativeAdsLoadAdvanceMultipleQueueAds(2, null, adView);

        // Built before initView and setOnClick, since the pager adapter set there reads this list.
        fragments = new ArrayList<>();
        fragments.add(new VideoFragment());
        fragments.add(new MusicFragment());
        fragments.add(new ImageFragment());
        fragments.add(new GIFFragment());

        initView();
        setOnClick();
    }

}
