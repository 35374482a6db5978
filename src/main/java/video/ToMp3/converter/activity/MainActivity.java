/*
 * Main menu screen of a video and audio tool app. onCreate loads preferences, requests three
 * native ads, starts a MediaStore video query that fills the shared SplashActivity.videoList, and
 * starts a recursive scan of external storage that fills the static GIFList; onResume repeats
 * these loads when the lists are still empty. Each tool tile first goes through
 * admobAds.showInterstitialAdsWithNext, and its callback opens a list screen whose extras name the
 * chosen tool. A static queue drained by a self-reposting handler every 250 ms runs Callable
 * actions that any thread can add. asyncTask must be assigned before initView runs, because
 * initView and onResume read its status.
 */
package video.ToMp3.converter.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.arthenica.smartexception.java.Exceptions;
import com.google.android.material.card.MaterialCardView;

import app.tools.ui.listeners.MoreAppsClickListener;
import app.listeners.RateUsClickListener;
import app.listeners.ShareClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.Other.MediaUtils;
import video.ToMp3.converter.R;
import video.ToMp3.converter.admobads.AdmobAds;
import video.ToMp3.converter.admobads.TemplateView;
import video.ToMp3.converter.function.AppPref;

/**
 * Activity that owns the menu views, the background loaders and the exit dialog; the view fields
 * are public and are assigned in initView.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set to the running instance in onCreate so other code can reach this screen statically; it
     * keeps pointing at the last created instance.
     */
    public static MainActivity activity;
    public LinearLayout addAudioLayout;
    public AdmobAds admobAds;
    public TemplateView adViewTemplate;
    public TemplateView adView2Template;
    public TemplateView adView3Template;
    public LinearLayout audioCutLayout;
    public LinearLayout audioMergeLayout;
    public LinearLayout blurMaskLayout;
    public MaterialCardView drawerMenuCard;
    public DrawerLayout drawerLayout;
    public LinearLayout cropVideoLayout;
    public LinearLayout cutVideoLayout;
    public LinearLayout extractImgLayout;
    public LinearLayout gifToVideoLayout;
    public LinearLayout mergeVideoLayout;
    public LinearLayout mirrorVideoLayout;
    public AppPref appPref;
    public LinearLayout motionVideoLayout;
    public LinearLayout muteVideoLayout;
    public LinearLayout resizeVideoLayout;
    public MaterialCardView rateUsCard;
    public MaterialCardView privacyCard;
    public MaterialCardView termsCard;
    public LinearLayout rotateVideoLayout;
    public MaterialCardView shareAppsCard;
    public MaterialCardView myCreationCard;
    public LinearLayout splitVideoLayout;
    public MaterialCardView moreAppsCard;
    public MaterialCardView aboutCard;
    public LinearLayout videoToAudioLayout;
    public LinearLayout videoToGifLayout;

    /**
     * Gif files found by AsyncTaskGif; the task replaces the reference rather than filling the
     * list in place.
     */
    public static ArrayList<VideoModel> GIFList = new ArrayList<>();

    /**
     * The first video load started in onCreate; initView, onResume and onBackPressed check its
     * status, while later reloads are not stored here.
     */
    public AsyncTaskVideo asyncTask;


    /**
     * Concurrent queue, so any thread may add actions while the handler's runnable polls them on
     * the handler's thread.
     */
    public static final Queue<Callable<Object>> uiActionQueue = new ConcurrentLinkedQueue<>();

    /**
     * Queues an action to run on the next drain; actions run in the order they were added, at most
     * 250 ms later while the loop is active.
     */
    public static void addUIAction(Callable<Object> action) {
        uiActionQueue.add(action);
    }

    /**
     * Static handler shared by every instance of this screen; waitForUIAction and onDestroy post
     * and remove the same runnable on it.
     */
    public static final Handler handler = new Handler();

    /**
     * Drains the whole queue on each pass, then schedules itself again, forming a loop that lasts
     * until its callbacks are removed from the handler.
     */
    public static final Runnable runnable = new Runnable() {
        public void run() {
            Callable<Object> action;
            // poll returns null once the queue is empty, which ends this pass; actions added
            // during the pass still run in it.
            while ((action = uiActionQueue.poll()) != null) {
                try {
                    action.call();
                } catch (Exception e) {
                    // A failing action is only logged, so it does not stop the remaining queued
                    // actions or the re-posting below.
                    Log.e("ContentValues", String.format("Running UI action received error.%s.", Exceptions.getStackTraceString(e)));
                }
            }

            // Re-posting here keeps the loop alive: each pass schedules the next one 250 ms later.
            handler.postDelayed(this, 250);
        }
    };

    /**
     * Starts the drain loop; the first pass runs after 250 ms, not immediately.
     */
    public static void waitForUIAction() {
        handler.postDelayed(runnable, 250);
    }

    /**
     * Builds the screen in a fixed order: preferences and ads first, then the first video load,
     * then the views, the drain loop and the click handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        // Published before anything else so that queued UI actions and other screens can find this
        // instance.
        activity = this;

        appPref = new AppPref(this);

        // The remove-ads flag from preferences is handed to AdmobAds at construction, so the
        // preference is read once per created screen.
        admobAds = new AdmobAds(this, appPref.getRemoveAdsStatus());

        adViewTemplate = findViewById(R.id.ad_view);
        // Each of the three templates is passed to the same loader call with the same count; the
        // view must be found first because the call receives it.
        admobAds.nativeAdsLoadAdvanceMultipleQueueAds(2, null, adViewTemplate);

        adView2Template = findViewById(R.id.ad_view2);
        admobAds.nativeAdsLoadAdvanceMultipleQueueAds(2, null, adView2Template);

        adView3Template = findViewById(R.id.ad_view3);
        admobAds.nativeAdsLoadAdvanceMultipleQueueAds(2, null, adView3Template);

         // Started before initView on purpose: execute marks the task RUNNING at once, so
         // initView's FINISHED check cannot start a second video load during onCreate.
         asyncTask = new AsyncTaskVideo();
       asyncTask.execute(new String[]{"get"});
        initView();


        // The drain loop starts after the ads and loaders, so actions they queue wait for the
        // first pass 250 ms later.
        waitForUIAction();
        // Listeners are attached after initView, because setOnClick dereferences every view field
        // initView assigned.
        setOnClick();



    }

    /**
     * Looks up every tile and card by id, then starts any list load that is still needed; the gif
     * branch below runs on the first create because GIFList starts empty.
     */
    private void initView() {
        addAudioLayout = findViewById(R.id.add_audio);
        splitVideoLayout = findViewById(R.id.split_video);
        extractImgLayout = findViewById(R.id.extract_img);
        audioCutLayout = findViewById(R.id.audio_cut);
        audioMergeLayout = findViewById(R.id.audio_merge);
        blurMaskLayout = findViewById(R.id.blur_mask);
        cropVideoLayout = findViewById(R.id.crop_video);
        gifToVideoLayout = findViewById(R.id.gif_to_video);
        mergeVideoLayout = findViewById(R.id.merge_video);
        mirrorVideoLayout = findViewById(R.id.mirror_video);
        muteVideoLayout = findViewById(R.id.mute_video);
        resizeVideoLayout = findViewById(R.id.resize_video);
        cutVideoLayout = findViewById(R.id.cut_video);
        motionVideoLayout = findViewById(R.id.motion_video);
        rotateVideoLayout = findViewById(R.id.rotate_video);
        videoToAudioLayout = findViewById(R.id.video_to_audio);
        videoToGifLayout = findViewById(R.id.video_to_gif);
        drawerMenuCard = findViewById(R.id.drawer_menu);
        myCreationCard = findViewById(R.id.my_creation);
        drawerLayout =  findViewById(R.id.drawer_layout);
        shareAppsCard = findViewById(R.id.action_shareApps);
        rateUsCard = findViewById(R.id.action_rateUS);
        termsCard = findViewById(R.id.termsCondition);
        privacyCard = findViewById(R.id.privacyPolicy);
        moreAppsCard = findViewById(R.id.action_moreApps);
        aboutCard = findViewById(R.id.about);

        // Loads only when the shared list is empty and onCreate's task has ended, so the rows are
        // not appended twice. A fresh list is installed before the task
        // starts, because the task appends to whatever SplashActivity.videoList refers to when it
        // ends.
        if (SplashActivity.videoList.size()==0 && asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            SplashActivity.videoList = new ArrayList<>();
            new AsyncTaskVideo().execute(new String[]{"get"});
        }

        // If the scan finds no gif files the list stays empty, so every later onResume starts
        // another full scan.
        if(GIFList.size()==0) {
            GIFList = new ArrayList<>();
            new AsyncTaskGif().execute(new String[]{"get"});
        }



    }

    /**
     * Scans external storage for gif files off the main thread; its result goes straight into
     * GIFList, and the task returns null.
     */
    public class AsyncTaskGif extends AsyncTask {
        private AsyncTaskGif() {
        }

        /**
         * The Bitmap return type carries nothing; the method always returns null and works only
         * through the GIFList assignment.
         */
        public Bitmap loadGifs()
        {
            // The scan starts at the external storage root and descends into every readable
            // directory through getPlayList.
            GIFList = getPlayList(Environment.getExternalStorageDirectory().getAbsolutePath());
            return null;
        }





        /**
         * Runs on the AsyncTask worker thread; the parameters ("get") are not read.
         */
        @Override
        public Object doInBackground(Object[] objects) {
           return loadGifs();
        }



        /**
         * Nothing happens here beyond the base call; GIFList is already assigned on the worker
         * thread.
         */
        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
        }

    }

    /**
     * Queries the video MediaStore off the main thread, one VideoModel per row, and once done
     * appends them on the main thread to SplashActivity.videoList, unless another load (the video
     * list screen's) filled it meanwhile. The task always returns null; its only output is that
     * shared list.
     */
    @SuppressLint("Range")
    public class AsyncTaskVideo extends AsyncTask {
        /**
         * Rows gathered on the worker thread; onPostExecute reads them on the main thread only
         * after doInBackground has returned.
         */
        private final ArrayList<VideoModel> loaded = new ArrayList<>();

        private AsyncTaskVideo() {
        }

        /**
         * Walks the cursor row by row, building a VideoModel from the title and file path, with
         * duration and size read from the file itself rather than from the cursor.
         */
        public Bitmap loadVideos()
        {


            // A null projection requests every column; the column indices below are looked up by
            // name on each row.
            Cursor cursor = MainActivity.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

            // The if governs the whole do-while, so a null cursor or one with no rows skips the
            // loop entirely.
            if ((cursor != null) && (cursor.moveToFirst()))
            do
            {
                @SuppressLint("Range")
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

                // The File is built from the DATA path so that its length and media metadata can
                // be read directly.
                File videoFile = new File(path);
                VideoModel videoModel = new VideoModel();
                videoModel.setVideoName(title);
                videoModel.setVideoPath(path);
                // getDuration returns "" on any failure, for example a file whose metadata cannot
                // be read, and such rows get the fixed value "00:01"; otherwise it is called a
                // second time for the stored value.
                videoModel.setDuration(getDuration(videoFile).isEmpty() ? "00:01" : getDuration(videoFile));
                videoModel.setVideoFile(videoFile);
                // Size comes from File.length(), which is 0 for a file that cannot be read, and is
                // formatted by MediaUtils.
                videoModel.setSize( MediaUtils.formatFileSize(videoFile.length()));
                loaded.add(videoModel);

            }
            while (cursor.moveToNext());
            // The cursor is closed here on every path where it is non-null, including the case
            // with no rows.
            if (cursor != null) cursor.close();


            // Always null; callers rely only on the rows added to loaded.
            return null;
        }







        /**
         * Worker-thread entry; the "get" argument is not read.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            return loadVideos();
        }



        /**
         * Runs on the main thread only if the task was not cancelled, so a task cancelled in
         * onBackPressed adds nothing.
         */
        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The empty check keeps the shared list from receiving two full copies when another
            // load filled it first; a non-empty list wins and these rows are dropped.
            if (SplashActivity.videoList.isEmpty()) SplashActivity.videoList.addAll(loaded);
        }

    }

    /**
     * Attaches every listener; the tool tiles all follow one pattern, an interstitial call whose
     * next() callback starts the target screen with extras naming the tool.
     */
    private void setOnClick() {

        addAudioLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                // Navigation sits inside the PerformAction callback, so the next screen opens only
                // when admobAds calls next(), not directly on click.
                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        // "which" tells VideoListActivity which tool was chosen and "fromWhich"
                        // marks the menu as the caller; the video tiles below differ only in the
                        // which value.
                        intent.putExtra("which", "ADDAUDIO");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });

            }
        });

        splitVideoLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        intent.putExtra("which", "SPLIT");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });


            }
        });

        extractImgLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        intent.putExtra("which", "EXTRACT");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });


            }
        });

        audioCutLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        // Audio cut goes to AudioListActivity with its tool named under the key
                        // "from" instead of "which", and it uses the application context to build
                        // the Intent.
                        Intent intent = new Intent(getApplicationContext(), AudioListActivity.class);
                        intent.putExtra("from", "AUDIOCUT");
                        startActivity(intent);

                    }
                });


            }
        });

        audioMergeLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        // Audio merge opens its screen directly with no extras.
                        Intent intent = new Intent(MainActivity.this, AudioMergerActivity.class);
                        startActivity(intent);

                    }
                });


            }
        });

        blurMaskLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        intent.putExtra("which", "BLUR");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });

            }
        });

        cropVideoLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        intent.putExtra("which", "VIDEOCROP");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });

            }
        });

        gifToVideoLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        // Gif to video opens GifListActivity with no extras; that screen is
                        // separate from the GIFList field kept here.
                        Intent intent = new Intent(MainActivity.this, GifListActivity.class);
                        startActivity(intent);

                    }
                });

            }
        });

        mergeVideoLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
               admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                   @Override
                   public void next() {

                       Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                       intent.putExtra("which", "VIDEOMERGE");
                       intent.putExtra("fromWhich","main");
                       startActivity(intent);

                   }
               });

            }
        });

        mirrorVideoLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        intent.putExtra("which", "MIRROR");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });
            }
        });

        muteVideoLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        intent.putExtra("which", "MUTE");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });
            }
        });

        resizeVideoLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        intent.putExtra("which", "RESIZE");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });
            }
        });

        cutVideoLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        intent.putExtra("which", "VIDEOCUT");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });
            }
        });

        motionVideoLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        intent.putExtra("which", "MOTION");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });


            }
        });

        rotateVideoLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        intent.putExtra("which", "ROTATE");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });


            }
        });

        videoToAudioLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        intent.putExtra("which", "VIDEOTOAUDIO");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });

            }
        });

        videoToGifLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {

                        Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                        intent.putExtra("which", "VIDEOTOGIF");
                        intent.putExtra("fromWhich","main");
                        startActivity(intent);

                    }
                });

            }
        });

        // Tapping the menu card slides the start-side drawer open; closing is handled by the
        // drawer itself, the toolbar toggle and the back button.
        drawerMenuCard.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
              drawerLayout.openDrawer(GravityCompat.START);

            }
        });

        myCreationCard.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                admobAds.showInterstitialAdsWithNext(MainActivity.this, MainActivity.this, new AdmobAds.PerformAction() {
                    @Override
                    public void next() {
                        Intent intent = new Intent(MainActivity.this, MyCreationActivity.class);
                        startActivity(intent);

                    }
                });


            }
        });

        // The anonymous subclass adds nothing; the toggle is only used for its toolbar click hook
        // and state sync.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
        };
        // With the drawer indicator disabled, the toggle hands toolbar navigation clicks to the
        // listener set below instead of handling them itself.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // isDrawerVisible is true even while the drawer is partly open, so a click during
                // the slide closes it.
                if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });


        drawerMenuCard.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);

            }
        });
        // Brings the toggle's state in line with whether the drawer is currently open or closed.
        actionBarDrawerToggle.syncState();
        // Share, more apps and rate use listener classes from the shared app packages, each built
        // with this activity.
        shareAppsCard.setOnClickListener(new ShareClickListener(this));
        moreAppsCard.setOnClickListener(new MoreAppsClickListener(this));
        rateUsCard.setOnClickListener(new RateUsClickListener(this));
        privacyCard.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                // The three info cards open the same web view screen; pageTitle is the displayed
                // title and pageID names an html page for that screen to load.
                Intent intent = new Intent(MainActivity.this, WabViewActivity.class);
                intent.putExtra("pageTitle", "Privacy Policy");
                intent.putExtra("pageID", "privacy_policy.html");
                startActivity(intent);

            }
        });
        termsCard.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, WabViewActivity.class);
                intent.putExtra("pageTitle", "Term Condition");
                intent.putExtra("pageID", "terms_condition.html");
                startActivity(intent);

            }
        });
        aboutCard.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, WabViewActivity.class);
                intent.putExtra("pageTitle", "About & Contact Us");
                intent.putExtra("pageID", "support.html");
                startActivity(intent);

            }
        });
    }


    /**
     * Asks before leaving: the dialog's dismiss frame closes the dialog and finishes this
     * activity, while the stay frame only closes the dialog.
     */
    public void exitApp() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.exit_app);
        // A transparent window background lets the exit_app layout draw its own shape without the
        // default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back presses and taps outside do nothing; one of the two frames must
        // be tapped.
        dialog.setCancelable(false);
        dialog.show();

        FrameLayout dismissView = dialog.findViewById(R.id.dismiss);
        FrameLayout stayView = dialog.findViewById(R.id.stay);


        dismissView.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                // The dialog is dismissed before finish() so it is not left attached to a
                // finishing activity.
                dialog.dismiss();
                MainActivity.this.finish();

            }
        });
        stayView.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                dialog.dismiss();

            }
        });
    }


    /**
     * Reads the duration in milliseconds from the file's metadata and formats it as mm:ss, or
     * hh:mm:ss when there is at least one hour; any exception, such as a missing duration key
     * making parseLong fail, yields "".
     */
    public String getDuration(File file)
    {

        try{
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getPath());
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        retriever.release();
        // Example: 3725000 ms gives 3725 s, so seconds 5, minutes 62 % 60 = 2 and hours 1,
        // formatted as "01:02:05".
        long timeInMilliseconds = Long.parseLong(time);
        long seconds = (timeInMilliseconds / 1000) % 60;
        long minutes = ((timeInMilliseconds / 1000) / 60) % 60;
        long hours = (((timeInMilliseconds / 1000) / 60) / 60) % 24;


        String timeData;
        // Example: 95000 ms gives 95 s, minutes 1 and hours 0, so the short form "01:35" is used.
        if (hours == 0) {
            timeData = String.format("%02d:%02d", minutes, seconds); //mm:ss
        } else {
            timeData = String.format("%02d:%02d:%02d", hours, minutes, seconds); // hh:mm:ss
        }

        return timeData;}
        catch (Exception e) {
            return "";
        }
    }


    /**
     * Recursively collects every file under rootPath whose name ends in ".gif", depth first in
     * listFiles order, as VideoModels holding path, name and formatted size but no duration or
     * File.
     */
    public ArrayList<VideoModel>   getPlayList(String rootPath) {
        ArrayList<VideoModel> fileList = new ArrayList<>();

        try
        {


            File rootFolder = new File(rootPath);
            File[] files =  rootFolder.listFiles(); // may be null; the catch below handles it
            // A null array from listFiles (unreadable folder or not a directory) throws here, and
            // the catch returns whatever has been gathered so far for this level.
            for (File file : files)
            {
                if (file.isDirectory()) {
                    if ( getPlayList(file.getAbsolutePath())!= null)
                    {
                        // The recursive scan runs once for the null check and once more for the
                        // rows added, so each subfolder is listed twice.
                        fileList.addAll(getPlayList(file.getAbsolutePath()));

                    }
                    else {
                        break;
                    }
                }
                else
                {
                    // The match is case sensitive, so a name ending in ".GIF" is not collected.
                    if (file.getName().endsWith(".gif"))
                    {
                        VideoModel model=new VideoModel();
                        model.setVideoPath(file.getAbsolutePath());
                        model.setVideoName(file.getName());
                        long length = file.length();
                        model.setSize(MediaUtils.formatFileSize(length));

                        fileList.add(model);
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
        // Exceptions in one subfolder only end the scan of that folder's level; results already
        // added at this level are still returned.
        return fileList;
    }


    /**
     * Closes the drawer if it is open, otherwise shows the exit dialog; in both cases the first
     * video load is then cancelled if still running.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerVisible(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            exitApp();


        Log.e("Back--)","YEs--)"+asyncTask.getStatus());
        // Cancel(true) may interrupt the worker, and a cancelled task skips onPostExecute, so the
        // shared video list is not filled from this task; onResume can start a fresh load later
        // once this task's status is FINISHED.
        if (asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            asyncTask.cancel(true);
        }
    }

    /**
     * Removes the pending drain pass; since the handler and runnable are static, the loop would
     * otherwise keep re-posting itself after this screen is gone, while the queue keeps any
     * actions not yet run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }
    /**
     * Runs after onCreate too, so on first launch the gif check passes only if the scan started in
     * initView already found nothing.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reloads the shared lists when returning to this screen if they are empty, using the same
        // checks as initView.
        if (SplashActivity.videoList.size()==0 && asyncTask.getStatus() == AsyncTask.Status.FINISHED){
            SplashActivity.videoList = new ArrayList<>();
            new AsyncTaskVideo().execute(new String[]{"get"});
        }  if (GIFList.size()==0){
            GIFList = new ArrayList<>();
            new AsyncTaskGif().execute(new String[]{"get"});
        }
    }


}
