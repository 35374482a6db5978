package video.ToMp3.converter.Custom;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;

import app.progress.ProgressResultCallable;
import video.ToMp3.converter.activity.MainActivity;

/**
 * CommandDialog's end-of-job callback: logs the command output and queues the result handling on
 * MainActivity's UI-action queue.
 */
public class ProgressDialog$2 implements ExecuteCallback
{
    public final ProgressDialog this$0;
    public final String mode;
    public final String path;

    public ProgressDialog$2(final ProgressDialog this$0, final String mode, final String path) {
        this.this$0 = this$0;
        this.mode = mode;
        this.path = path;
    }

    @Override
    public void apply(final long executionId, final int returnCode) {
        Config.printLastCommandOutput(Log.INFO);
        MainActivity.addUIAction(new ProgressResultCallable(this, returnCode, this.mode, this.path));
    }
}
