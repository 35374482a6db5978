/*
 * Static helpers for the trim screens. They map a TrimType to the numeric code the screens branch
 * on, read a video's length with MediaMetadataRetriever, and format seconds for labels.
 */
package video.ToMp3.converter.TrimmerUtil;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.Locale;

public class TrimmerUtils {

    /**
     * The trim screens branch on these numbers: 0 default (2-second gap), 1 fixed duration,
     * 2 minimum duration, 3 minimum and maximum duration.
     */
    public static int getTrimType(TrimType trimType) {
        switch (trimType) {
            case FIXED_DURATION:
                return 1;
            case MIN_DURATION:
                return 2;
            case MIN_MAX_DURATION:
                return 3;
            default:
                // Any TrimType not listed falls through to code 0.
                return 0;
        }
    }

    /**
     * Duration of the video in whole seconds, read from its metadata.
     */
    public static long getDuration(Activity context, Uri videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoPath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Integer division drops the remainder, so 95,800 ms gives 95 seconds. A file with no
            // duration entry makes parseLong throw, and that exception reaches the caller once the
            // finally block has run.
            return Long.parseLong(time) / 1000;
        } finally {
            try {
                // Release runs on every path. Its own failure is only printed, so it cannot
                // replace the result or the original exception.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seconds as "mm:ss", or "hh:mm:ss" from one hour on.
     */
    public static String formatSeconds(long timeInSeconds) {
        long hours = timeInSeconds / 3600;
        long minutes = (timeInSeconds % 3600) / 60;
        long seconds = timeInSeconds % 60;
        // Example: 3725 seconds is 1 h, 2 min, 5 s and prints 01:02:05; 125 seconds prints 02:05.
        if (hours > 0)
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }
}
