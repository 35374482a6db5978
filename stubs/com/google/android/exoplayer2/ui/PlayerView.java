// Stand-in for ExoPlayer's com.google.android.exoplayer2.ui.PlayerView (ExoPlayer is not served):
// a FrameLayout holding a platform VideoView, centred, that ExoPlayerHelper plays into.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class PlayerView extends FrameLayout {
    private final VideoView videoView;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public VideoView getVideoView() {
        return videoView;
    }
}
