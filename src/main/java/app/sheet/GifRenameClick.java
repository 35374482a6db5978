/*
 * Click handler for the rename action in a GIF item's bottom sheet. It closes the sheet when
 * present and visible, then asks the GIF fragment to show its rename dialog for the captured item
 * and activity.
 */
package app.sheet;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.fragment.GIFFragment;

public final class GifRenameClick implements View.OnClickListener {
    public final GIFFragment fragment;
    public final BottomSheetDialog dialog;
    public final Activity activity;
    public final VideoModel video;

    public GifRenameClick(GIFFragment fragment, BottomSheetDialog dialog, Activity activity, VideoModel video) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.activity = activity;
        this.video = video;
    }

    @Override
    public final void onClick(View view) {
        // Skipping dismiss on a null or hidden sheet avoids acting on a dialog that is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        fragment.showRenameDialog(activity, video);
    }
}
