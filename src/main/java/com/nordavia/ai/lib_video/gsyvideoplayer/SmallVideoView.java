/*
 * Extends the GSY standard player with one optional completion listener, called after the base
 * class has handled the end of playback. When the base class creates a fullscreen player, the
 * listener is copied onto it, so the end of the video is reported whichever view was playing.
 */
package com.nordavia.ai.lib_video.gsyvideoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 页面内嵌的小视频播放器（动作详情的示范视频、练习报告的回放），播放完成时通知 OnAutoCompletionListener
 */
public class SmallVideoView extends StandardGSYVideoPlayer {

    /**
     * 播放完成回调
     */
    public interface OnAutoCompletionListener {
        void onAutoCompletion();
    }

    /**
     * Null by default, in which case completion runs only the base class behaviour.
     */
    private OnAutoCompletionListener onAutoCompletionListener;

    public SmallVideoView(Context context) {
        super(context);
    }

    public SmallVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAutoCompletionListener(OnAutoCompletionListener listener) {
        this.onAutoCompletionListener = listener;
    }

    @Override
    public void onAutoCompletion() {
        // super runs first, so the listener is called after the base class's own completion
        // handling.
        super.onAutoCompletion();
        if (onAutoCompletionListener != null) {
            onAutoCompletionListener.onAutoCompletion();
        }
    }

    /**
     * The fullscreen copy reports the end of the video to the same listener.
     */
    @Override
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        StandardGSYVideoPlayer full = super.startWindowFullscreen(context, actionBar, statusBar);
        // The field is assigned directly since both objects are of this class; if the fullscreen
        // player is of another type, no listener is copied.
        if (full instanceof SmallVideoView) {
            ((SmallVideoView) full).onAutoCompletionListener = onAutoCompletionListener;
        }
        return full;
    }
}
