/*
 * Shared static state for the whole process: a cancellation flag and one date formatter that every
 * screen reads and writes.
 */
package video.ToMp3.converter.Other;

import java.text.SimpleDateFormat;

public class Utils {
    /**
     * Set to 1 when a ProgressDialog job is cancelled (the cancel stops MainActivity's UI-action
     * polling); from then on its showDailog starts that polling again.
     */
    public static int progressCancelled = 0;

    /**
     * Date text stored in the models; VideoFragment's newest-first sort parses this same pattern.
     */
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
}
