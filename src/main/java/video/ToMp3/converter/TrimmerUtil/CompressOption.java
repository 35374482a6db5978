package video.ToMp3.converter.TrimmerUtil;

/**
 * Compression settings carried in TrimVideoOptions. The screens only keep a reference to it; none
 * of them compresses, so it holds no settings yet.
 */
public class CompressOption {
}
