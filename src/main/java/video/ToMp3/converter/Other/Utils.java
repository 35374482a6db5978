package video.ToMp3.converter.Other;

import java.text.SimpleDateFormat;

public class Utils {
    /**
     * Set to 1 by ProgressDialog once a command has finished; from then on its showDailog starts
     * MainActivity's UI-action polling.
     */
    public static int cc = 0;

    /**
     * Date text stored in the models; VideoFragment's newest-first sort parses this same pattern.
     */
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
}
