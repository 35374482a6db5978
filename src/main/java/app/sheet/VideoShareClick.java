/*
 * Click handler for the share action in a video item's bottom sheet: it closes the sheet if
 * present and showing, then passes the captured video to the video fragment's share method.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.fragment.VideoFragment;

public final class VideoShareClick implements View.OnClickListener {
    public final VideoFragment fragment;
    public final BottomSheetDialog dialog;
    public final VideoModel video;

    /**
     * No Activity is captured, since sharing needs only the fragment and video.
     */
    public VideoShareClick(VideoFragment fragment, BottomSheetDialog dialog, VideoModel video) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.video = video;
    }

    @Override
    public final void onClick(View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        fragment.shareVideo(video);
    }
}
