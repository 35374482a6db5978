// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Config (the library is not served):
// the statistics callback and the last command's output of the ffmpeg binary run by FFmpeg.
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    public static final String TAG = "mobile-ffmpeg";

    private static StatisticsCallback statisticsCallback;
    private static Statistics lastReceivedStatistics;
    static volatile String lastCommandOutput = "";

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void resetStatistics() {
        lastReceivedStatistics = null;
    }

    public static void printLastCommandOutput(int logPriority) {
        Log.println(logPriority, TAG, lastCommandOutput);
    }

    static void statistics(Statistics statistics) {
        lastReceivedStatistics = statistics;
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            try {
                callback.apply(statistics);
            } catch (Exception e) {
                Log.e(TAG, "Exception thrown inside StatisticsCallback block", e);
            }
        }
    }
}
