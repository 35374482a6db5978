/*
 * Click handler for the share action in a GIF item's bottom sheet: it closes the sheet if present
 * and showing, then passes the captured item to the GIF fragment's share method.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import video.ToMp3.converter.Model.VideoModel;
import video.ToMp3.converter.fragment.GIFFragment;

public final class GifShareClick implements View.OnClickListener {
    public final GIFFragment fragment;
    public final BottomSheetDialog dialog;
    public final VideoModel video;

    /**
     * Unlike rename, details and delete, sharing needs no Activity, so none is captured.
     */
    public GifShareClick(GIFFragment fragment, BottomSheetDialog dialog, VideoModel video) {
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
