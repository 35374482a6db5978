/*
 * Click handler for the share action in a music item's bottom sheet: it closes the sheet if
 * present and showing, then hands the captured track to the music fragment's audio share method.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import video.ToMp3.converter.Model.MusicData;
import video.ToMp3.converter.fragment.MusicFragment;

public final class MusicShareClick implements View.OnClickListener {
    public final MusicFragment fragment;
    public final BottomSheetDialog dialog;
    public final MusicData music;

    /**
     * No Activity is captured, since sharing audio here needs only the fragment and track.
     */
    public MusicShareClick(MusicFragment fragment, BottomSheetDialog dialog, MusicData music) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.music = music;
    }

    @Override
    public final void onClick(View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        fragment.shareAudio(music);
    }
}
