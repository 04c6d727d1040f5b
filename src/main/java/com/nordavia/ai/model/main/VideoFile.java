package com.nordavia.ai.model.main;

import android.net.Uri;

/**
 * One row of VideoPicker's MediaStore video query; duration is in milliseconds, size in bytes.
 * The row's id and content Uri are handed in too, but nothing reads them.
 */
public class VideoFile {
    private final String name;
    private final String path;
    private final long duration;
    private final long size;

    public VideoFile(long id, String name, String path, long duration, long size, Uri contentUri) {
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }
}
