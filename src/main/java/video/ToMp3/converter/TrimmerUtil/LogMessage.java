/*
 * Gates trimmer logging behind the IS_LOG constant; both methods write at error level under one
 * shared tag.
 */
package video.ToMp3.converter.TrimmerUtil;

import android.util.Log;

public class LogMessage {
    public static final boolean IS_LOG = true;

    public static void e(String message) {
        if (IS_LOG)
            Log.e("VIDEO_TRIMMER ::", message);
    }

    public static void v(String message) {
        if (IS_LOG)
            Log.e("VIDEO_TRIMMER ::", message);
    }
}
