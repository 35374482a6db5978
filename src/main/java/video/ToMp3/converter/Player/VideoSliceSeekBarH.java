/*
 * Only a holder for the nested interface; both thumb values arrive as longs, in whatever unit the
 * caller uses.
 */
package video.ToMp3.converter.Player;

/**
 * Holds the listener contract of a two-thumb slice bar; the screens implement the listener, the
 * bar itself is not used.
 */
public class VideoSliceSeekBarH {

    public interface SeekBarChangeListener {
        void seekBarValueChanged(long leftThumb, long rightThumb);
    }
}
