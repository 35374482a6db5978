/*
 * Holds trimming settings as public mutable fields; only trimType is initialised, so the rest
 * start as false, zero or null.
 */
package video.ToMp3.converter.TrimmerUtil;

public class TrimVideoOptions {
    public boolean hideSeekBar;
    public String title;
    public boolean showFileLocationAlert;
    public TrimType trimType = TrimType.DEFAULT;
    public long fixedDuration;
    public long minDuration;
    public long[] minToMax;
    public CompressOption compressOption;
//    For More Option
    public String fileName;
    public String local ;
    public boolean accurateCut;

}
