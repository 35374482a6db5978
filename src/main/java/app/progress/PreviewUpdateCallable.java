/*
 * Runs when a split command finishes, using that command's result code. In every case it dismisses
 * the owner's progress dialog. On code 0 in SplitVideo mode it also hides the first video view,
 * plays the output path in the player view, relabels the status text, and makes the card save that
 * path through SplitSaveClickListener. Any other mode, or a nonzero code, only closes the dialog.
 */
package app.progress;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.material.card.MaterialCardView;

import java.util.concurrent.Callable;

import video.ToMp3.converter.Custom.ProgressDialog.SplitCommandCallback;
import video.ToMp3.converter.Custom.ProgressDialog.SplitSaveClickListener;

/**
 * Callable for handling preview updates
 */
public final class PreviewUpdateCallable implements Callable {
    public final SplitCommandCallback owner;
    public final int resultCode;
    public final String mode;
    public final VideoView videoView;
    public final String path;
    public final VideoView playerView;
    public final TextView statusText;
    public final MaterialCardView card;

    public PreviewUpdateCallable(SplitCommandCallback owner, int resultCode, 
                                String mode, VideoView videoView, String path, 
                                VideoView playerView, TextView statusText, 
                                MaterialCardView card) {
        this.owner = owner;
        this.resultCode = resultCode;
        this.mode = mode;
        this.videoView = videoView;
        this.path = path;
        this.playerView = playerView;
        this.statusText = statusText;
        this.card = card;
    }

    @Override
    public final Object call() {
        if (resultCode == 0) {
            owner.dialog.dismissDialog();
            
            // matches requires the whole mode string to equal the pattern, so text added around
            // SplitVideo fails the test.
            if (mode.matches("SplitVideo")) {
                videoView.setVisibility(View.GONE);
                // With a null path the player keeps whatever URI it had, and start is still
                // called.
                if (path != null) {
                    playerView.setVideoURI(Uri.parse(path));
                }
                playerView.start();
                statusText.setText("Save AS");
                card.setOnClickListener(new SplitSaveClickListener(owner, path));
            }
        } else {
            owner.dialog.dismissDialog();
        }
        
        return null;
    }
}
