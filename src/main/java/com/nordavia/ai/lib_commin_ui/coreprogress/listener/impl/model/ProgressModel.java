package com.nordavia.ai.lib_commin_ui.coreprogress.listener.impl.model;

/**
 * One progress report, carried in a ProgressHandler message's obj.
 */
public class ProgressModel {
    private long currentBytes;
    private long contentLength;
    private boolean done;

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
