/*
 * A plain data holder with public fields and matching getters and setters. Nothing is checked or
 * derived, so whoever builds the object must fill every field, and the formatted strings can
 * disagree with track_duration.
 */
package video.ToMp3.converter.Model;

/**
 * One audio track: its path, display name, length in milliseconds (track_duration), and the
 * formatted duration, size and date shown in My Creation.
 */
public class MusicData {
    public String track_data;
    public String track_displayName;
    /**
     * Kept numeric, unlike the duration text, so code can compare or add lengths without parsing
     * strings.
     */
    public long track_duration;
    /**
     * Display text only; it is stored as given and never computed from track_duration here.
     */
    public String duration;
    public String size;
    public String date;

    public String getTrack_data() {
        return track_data;
    }

    public void setTrack_data(String track_data) {
        this.track_data = track_data;
    }

    public String getTrack_displayName() {
        return track_displayName;
    }

    public void setTrack_displayName(String track_displayName) {
        this.track_displayName = track_displayName;
    }

    public long getTrack_duration() {
        return track_duration;
    }

    public void setTrack_duration(long track_duration) {
        this.track_duration = track_duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
