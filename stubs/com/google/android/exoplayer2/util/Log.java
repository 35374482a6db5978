// Stand-in for ExoPlayer's com.google.android.exoplayer2.util.Log (ExoPlayer is not served):
// passes to the platform log.
package com.google.android.exoplayer2.util;

public final class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
