/*
 * Click handler for the delete action in a video item's bottom sheet. It closes the sheet first,
 * then asks the video fragment to show its delete dialog for the captured video, using the
 * captured activity.
 */
package app.sheet;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.fragment.VideoFragment;

public final class VideoDeleteClick implements View.OnClickListener {
    public final VideoFragment fragment;
    public final BottomSheetDialog dialog;
    public final Activity activity;
    public final VideoModel video;

    public VideoDeleteClick(VideoFragment fragment, BottomSheetDialog dialog, Activity activity, VideoModel video) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.activity = activity;
        this.video = video;
    }

    @Override
    public final void onClick(View view) {
        // Checking null and isShowing lets this work whether or not a sheet was supplied.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        fragment.showDeleteDialog(activity, video);
    }
}
