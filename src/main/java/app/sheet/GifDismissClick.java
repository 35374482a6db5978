/*
 * Click handler that only closes the captured bottom sheet of a GIF item.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class GifDismissClick implements View.OnClickListener {
    public final BottomSheetDialog dialog;

    public GifDismissClick(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // No null check here, unlike the other actions, so a non-null dialog must be passed in.
        dialog.dismiss();
    }
}
