// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.ExecuteCallback (the library is not
// served): told once, on the engine's thread, how a command started by FFmpeg.executeAsync ended.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
