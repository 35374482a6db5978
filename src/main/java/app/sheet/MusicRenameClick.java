/*
 * Click handler for the rename action in a music item's bottom sheet. It closes the sheet when
 * present and visible, then asks the music fragment to show its rename dialog for the captured
 * track and activity.
 */
package app.sheet;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import video.ToMp3.converter.Model.MusicData;
import video.ToMp3.converter.fragment.MusicFragment;

public final class MusicRenameClick implements View.OnClickListener {
    public final MusicFragment fragment;
    public final BottomSheetDialog dialog;
    public final Activity activity;
    public final MusicData music;

    public MusicRenameClick(MusicFragment fragment, BottomSheetDialog dialog, Activity activity, MusicData music) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.activity = activity;
        this.music = music;
    }

    @Override
    public final void onClick(View view) {
        // Dismiss is skipped when the sheet is null or already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        fragment.showRenameDialog(activity, music);
    }
}
