/*
 * Plain holder of six public string fields; it has no methods or logic.
 */
package com.nordavia.ai.lib_video.videoplayer.module;

public class VideoValue {

    public String resource;
    public String resourceID;
    public String type;
    public String adid;
    public String clickUrl;
    public String thumb;

}
