package com.nordavia.ai.model.main;

import android.net.Uri;

/**
 * One row of VideoPicker's MediaStore video query; duration is in milliseconds, size in bytes.
 */
public class VideoFile {
    private final long id;
    private final String name;
    private final String path;
    private final long duration;
    private final long size;
    private final Uri contentUri;

    public VideoFile(long id, String name, String path, long duration, long size, Uri contentUri) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.contentUri = contentUri;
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
