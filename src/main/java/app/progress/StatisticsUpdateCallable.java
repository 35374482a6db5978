/*
 * Holds one dialog and one Statistics sample so the update can run later as a Callable; call
 * forwards the sample to handleStatistics and returns null, since no result is needed.
 */
package app.progress;

import com.arthenica.mobileffmpeg.Statistics;

import java.util.concurrent.Callable;

import video.ToMp3.converter.Custom.ProgressDialog;

/**
 * Wrapper Callable for handling statistics updates on UI thread
 */
public final class StatisticsUpdateCallable implements Callable {
    public final ProgressDialog dialog;
    public final Statistics statistics;

    public StatisticsUpdateCallable(ProgressDialog dialog, Statistics statistics) {
        this.dialog = dialog;
        this.statistics = statistics;
    }

    @Override
    public final Object call() {
        dialog.handleStatistics(statistics);
        return null;
    }
}
