// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.StatisticsCallback (the library is not
// served): receives the progress of the running command.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
