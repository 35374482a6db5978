/*
 * Turns a finished command's result code into the next screen. Code 0 closes the progress dialog
 * and then opens the next activity. In Extract mode that is PreviewFrameActivity, with the output
 * passed as a folder path. Every other mode opens CompletedActivity with the output path and a
 * Save tag. Either way the current activity is then finished. A nonzero code only closes the
 * dialog.
 */
package app.progress;

import android.content.Intent;

import java.util.concurrent.Callable;

import video.ToMp3.converter.Custom.ProgressDialog.CommandCallback;
import video.ToMp3.converter.activity.CompletedActivity;
import video.ToMp3.converter.activity.PreviewFrameActivity;

/**
 * Callable for handling FFmpeg execution result and UI updates
 */
public final class ProgressResultCallable implements Callable {
    public final CommandCallback owner;
    public final int resultCode;
    public final String mode;
    public final String outputPath;

    public ProgressResultCallable(CommandCallback owner, int resultCode, 
                                 String mode, String outputPath) {
        this.owner = owner;
        this.resultCode = resultCode;
        this.mode = mode;
        this.outputPath = outputPath;
    }

    @Override
    public final Object call() {
        if (resultCode == 0) {
            owner.dialog.dismissDialog();
            
            Intent intent;
            if (mode.matches("Extract")) {
                intent = new Intent(owner.dialog.activity, PreviewFrameActivity.class);
                intent.putExtra("pathOfFolder", outputPath);
            } else {
                intent = new Intent(owner.dialog.activity, CompletedActivity.class);
                intent.putExtra("OutPut", outputPath);
                
                // The Save tag is picked by mode: Audio gives mp3, GIF gives GIF, SplitVideo gives
                // split, and any other mode falls back to mp4; each test is a whole-string regex
                // match.
                if (mode.matches("Audio")) {
                    intent.putExtra("Save", "mp3");
                } else if (mode.matches("GIF")) {
                    intent.putExtra("Save", "GIF");
                } else if (mode.matches("SplitVideo")) {
                    intent.putExtra("Save", "split");
                } else {
                    intent.putExtra("Save", "mp4");
                }
            }
            
            owner.dialog.activity.startActivity(intent);
            // Finishing after the start drops the working screen from the back stack, so back from
            // the result skips it.
            owner.dialog.activity.finish();
        } else {
            owner.dialog.dismissDialog();
        }
        
        return null;
    }
}
