/*
 * Bridges mobile-ffmpeg progress reports to the dialog. Each Statistics sample is wrapped in a
 * StatisticsUpdateCallable and queued with MainActivity.addUIAction, which later calls the
 * dialog's handleStatistics.
 */
package app.progress;

import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import video.ToMp3.converter.Custom.ProgressDialog;
import video.ToMp3.converter.activity.MainActivity;

/**
 * FFmpeg statistics callback that posts each update to the UI thread.
 */
public final class StatisticsCallbackImpl implements StatisticsCallback {
    public final ProgressDialog dialog;

    public StatisticsCallbackImpl(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void apply(Statistics statistics) {
        // A new wrapper for each sample keeps each update's statistics separate.
        MainActivity.addUIAction(new StatisticsUpdateCallable(dialog, statistics));
    }
}
