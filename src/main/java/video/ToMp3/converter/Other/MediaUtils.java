/*
 * Formats byte counts for display; Locale.US keeps a dot as the decimal mark whatever the device
 * language.
 */
package video.ToMp3.converter.Other;

import java.util.Locale;

public class MediaUtils {

    /**
     * Bytes as text in the largest fitting unit: 512 gives "512 B", 1536 gives "1.50 KB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }
}
