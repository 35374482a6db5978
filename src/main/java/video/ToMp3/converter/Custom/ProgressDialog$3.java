package video.ToMp3.converter.Custom;

import android.util.Log;
import android.widget.TextView;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.google.android.material.card.MaterialCardView;

import app.progress.PreviewUpdateCallable;
import video.ToMp3.converter.activity.MainActivity;

/**
 * CommandDialogSplit's end-of-job callback: logs the command output and queues the preview update
 * on MainActivity's UI-action queue.
 */
public class ProgressDialog$3 implements ExecuteCallback
{
    public final ProgressDialog this$0;
    public final String mode;
    public final VideoView ivScreenVideo;
    public final String path;
    public final VideoView videoView;
    public final TextView txtOut;
    public final MaterialCardView submits;

    public ProgressDialog$3(final ProgressDialog this$0, final String mode, final VideoView ivScreenVideo, final String path, final VideoView videoView, final TextView txtOut, final MaterialCardView submits) {
        this.this$0 = this$0;
        this.mode = mode;
        this.ivScreenVideo = ivScreenVideo;
        this.path = path;
        this.videoView = videoView;
        this.txtOut = txtOut;
        this.submits = submits;
    }

    @Override
    public void apply(final long executionId, final int returnCode) {
        Config.printLastCommandOutput(Log.INFO);
        MainActivity.addUIAction(new PreviewUpdateCallable(this, returnCode, this.mode, this.ivScreenVideo, this.path, this.videoView, this.txtOut, this.submits));
    }
}
