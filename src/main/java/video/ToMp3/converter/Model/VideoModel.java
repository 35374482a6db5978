/*
 * A plain data holder with public fields and matching getters and setters. No field is checked or
 * derived from another, so whoever builds the row fills each one.
 */
package video.ToMp3.converter.Model;

import java.io.File;

/**
 * One video or GIF row: its name, path, file, formatted duration, size and date.
 */
public class VideoModel {
    public String videoName;
    public String videoPath;
    /**
     * videoFile and videoPath are set separately, so nothing here keeps them pointing at the same
     * file.
     */
    public File videoFile;
    public String duration;
    public String size;
    public String date;

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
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
