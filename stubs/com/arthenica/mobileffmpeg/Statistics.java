// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Statistics (the library is not served):
// one progress report of the running ffmpeg command.
package com.arthenica.mobileffmpeg;

/**
 * Carries only the time, unlike mobile-ffmpeg's Statistics, which also reports frame number, size,
 * bitrate and speed.
 */
public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** Media time processed so far, in milliseconds. */
    public int getTime() {
        return time;
    }
}
