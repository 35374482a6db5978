/*
 * Names the trim modes that TrimVideoOptions.trimType selects, DEFAULT unless set.
 */
package video.ToMp3.converter.TrimmerUtil;

public enum TrimType {
    DEFAULT,
    FIXED_DURATION,
    MIN_DURATION,
    MIN_MAX_DURATION
}
