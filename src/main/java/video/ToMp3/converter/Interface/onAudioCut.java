/*
 * Each method passes the picked value as a String, which AudioCutActivity writes into its format
 * or bitrate label.
 */
package video.ToMp3.converter.Interface;

/**
 * Served by the audio cut screen: the format and bitrate lists report the picked value.
 */
public interface onAudioCut {
    void onFormatClick(String format);

    void onBitrateClick(String bitrate);
}
