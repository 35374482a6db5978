package video.ToMp3.converter.Custom;

import android.content.Intent;
import android.view.View;

import video.ToMp3.converter.activity.CompletedActivity;

/**
 * Opens CompletedActivity with the captured output path and the "split" save tag, then finishes
 * the owning activity.
 */
public class ProgressDialog$3$1 implements View.OnClickListener
{
    public final ProgressDialog$3 callback;
    public final String outPut;

    public ProgressDialog$3$1(final ProgressDialog$3 callback, final String outPut) {
        this.callback = callback;
        this.outPut = outPut;
    }

    @Override
    public void onClick(final View view) {
        final Intent intent = new Intent(this.callback.this$0.activity, CompletedActivity.class);
        // Uses the path fixed at construction, not the dialog's current outputPath.
        intent.putExtra("OutPut", this.outPut);
        intent.putExtra("Save", "split");
        this.callback.this$0.activity.startActivity(intent);
        this.callback.this$0.activity.finish();
    }
}
