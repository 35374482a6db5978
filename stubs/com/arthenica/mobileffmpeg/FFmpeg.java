// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.FFmpeg (the library is not served):
// runs each command with the system's ffmpeg binary (Debian's /usr/bin/ffmpeg) on a background thread;
// the "time=" of ffmpeg's progress lines becomes Statistics for Config's callback.
package com.arthenica.mobileffmpeg;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final AtomicLong executionIdCounter = new AtomicLong(3000);
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    public static long executeAsync(final String[] arguments, final ExecuteCallback executeCallback) {
        final long executionId = executionIdCounter.incrementAndGet();
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-nostdin");
        for (String argument : arguments) {
            command.add(argument);
        }
        final ProcessBuilder builder = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        final Process process;
        try {
            process = builder.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        running.put(executionId, process);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int returnCode;
                StringBuilder output = new StringBuilder();
                try (Reader reader = new InputStreamReader(process.getErrorStream())) {
                    StringBuilder line = new StringBuilder();
                    int c;
                    while ((c = reader.read()) != -1) {
                        output.append((char) c);
                        if (c != '\r' && c != '\n') {
                            line.append((char) c);
                            continue;
                        }
                        Matcher m = TIME.matcher(line);
                        if (m.find()) {
                            // Progress is read from ffmpeg's stderr text, unlike mobile-ffmpeg,
                            // which reports it from its native code. A line such as
                            // "time=00:01:02.50" gives 62.5 s, reported as 62500 ms.
                            double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
                            Config.statistics(new Statistics((int) Math.round(seconds * 1000)));
                        }
                        line.setLength(0);
                    }
                    returnCode = process.waitFor();
                } catch (Exception e) {
                    process.destroy();
                    returnCode = 255;
                }
                running.remove(executionId);
                Config.lastCommandOutput = output.toString();
                executeCallback.apply(executionId, returnCode);
            }
        }, "ffmpeg-" + executionId).start();
        return executionId;
    }

    public static void cancel(long executionId) {
        stop(running.get(executionId));
    }

    public static void cancel() {
        for (Process process : running.values()) {
            stop(process);
        }
    }

    private static void stop(Process process) {
        if (process == null) {
            return;
        }
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException ignored) {
        }
    }
}
