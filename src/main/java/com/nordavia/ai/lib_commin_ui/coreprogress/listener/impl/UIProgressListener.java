package com.nordavia.ai.lib_commin_ui.coreprogress.listener.impl;

import android.os.Message;

import com.nordavia.ai.lib_commin_ui.coreprogress.listener.ProgressListener;
import com.nordavia.ai.lib_commin_ui.coreprogress.listener.impl.handler.ProgressHandler;
import com.nordavia.ai.lib_commin_ui.coreprogress.listener.impl.model.ProgressModel;

/**
 * ProgressListener whose callbacks run on the main thread: onProgress may be called from any
 * thread and is handed on through a ProgressHandler. onUIStart comes before the first
 * onUIProgress, onUIFinish after the last one (done == true).
 */
public abstract class UIProgressListener implements ProgressListener {

    private boolean started;

    private final ProgressHandler handler = new UIHandler(this);

    /**
     * Static, so a queued message reaches the listener only through ProgressHandler's weak
     * reference and does not keep it alive.
     */
    private static class UIHandler extends ProgressHandler {
        UIHandler(UIProgressListener uiProgressListener) {
            super(uiProgressListener);
        }

        @Override
        public void start(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done) {
            uiProgressListener.onUIStart(currentBytes, contentLength, done);
        }

        @Override
        public void progress(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done) {
            uiProgressListener.onUIProgress(currentBytes, contentLength, done);
        }

        @Override
        public void finish(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done) {
            uiProgressListener.onUIFinish(currentBytes, contentLength, done);
        }
    }

    @Override
    public void onProgress(long progress, long total, boolean done) {
        if (!started) {
            started = true;
            send(ProgressHandler.START, progress, total, done);
        }
        send(ProgressHandler.UPDATE, progress, total, done);
        if (done) {
            send(ProgressHandler.FINISH, progress, total, done);
        }
    }

    private void send(int what, long progress, long total, boolean done) {
        Message message = Message.obtain(handler, what, new ProgressModel(progress, total, done));
        handler.sendMessage(message);
    }

    /**
     * 主线程进度回调
     */
    public abstract void onUIProgress(long currentBytes, long contentLength, boolean done);

    public void onUIStart(long currentBytes, long contentLength, boolean done) {
    }

    public void onUIFinish(long currentBytes, long contentLength, boolean done) {
    }
}
