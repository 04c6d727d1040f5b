/*
 * Card that wraps a SmallVideoView player with a play overlay and a close button, and forwards
 * playback start and end to a VideoStateListener. setVideoUrl releases every GSY player, sets up
 * the new url with a cover image and registers callbacks; the play overlay starts playback and
 * close releases it and hides the card. The host has to forward onResume, onPause and onDestroy.
 * videoView is bound in onFinishInflate, so every method except setVideoStateListener needs the
 * inflated layout.
 */
package com.nordavia.ai.lib_ai.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_video.gsyvideoplayer.SmallVideoView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

/**
 * 视频说明界面
 */
public class VideoExplanationView extends CardView implements View.OnClickListener {
    private SmallVideoView videoView;
    private ImageView iv_video_play;
    private ImageView iv_video_close;
    private VideoStateListener videoStateListener;

    public VideoExplanationView(@NonNull Context context) {
        super(context);
    }

    public VideoExplanationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoExplanationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoStateListener(VideoStateListener videoStateListener) {
        this.videoStateListener = videoStateListener;
    }

    public void onResume() {
        videoView.getCurrentPlayer().onVideoResume();
    }

    public void onPause() {
        videoView.getCurrentPlayer().onVideoPause();
    }

    /**
     * Reports playback end every time it runs, even if nothing was played, so the listener may see
     * more than one end for a single play.
     */
    public void onDestroy() {
        if (videoStateListener != null) {
            videoStateListener.onVideoPlayEnd();
        }
        // GSYVideoManager's static release stops the shared player before this view's own player
        // is released.
        GSYVideoManager.releaseAllVideos();
        videoView.getCurrentPlayer().release();
    }

    /**
     * 设置视频数据
     */
    public void setVideoUrl(String videoUrl, String coverUrl) {
        // Releasing first stops whatever was playing before this url is set up.
        GSYVideoManager.releaseAllVideos();
        videoView.setUp(videoUrl, true, "");
        //增加封面
        ImageView imageView = new ImageView(getContext());
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoaderManager.getInstance().displayImageForView(imageView, coverUrl);
        }

        // The builder applies these options to videoView in build, setting the url again, with a
        // blank title, touch gestures off, no auto-rotation and a seek ratio of 1.
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption
                .setThumbImageView(imageView)
                .setUrl(videoUrl)
                .setCacheWithPlay(true)
                .setVideoTitle(" ")
                .setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setNeedLockFull(true)
                .setSeekRatio(1)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        // onVideoPlayStart can arrive twice, once from the play click and again
                        // when the player is prepared.
                        if(videoStateListener != null) videoStateListener.onVideoPlayStart();
                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                        if(videoStateListener != null) videoStateListener.onVideoPlayEnd();
                    }

                    @Override
                    public void onPlayError(String url, Object... objects) {
                        super.onPlayError(url, objects);
                        // A playback error is reported as an end, so the listener cannot tell it
                        // from normal completion.
                        if(videoStateListener != null) videoStateListener.onVideoPlayEnd();

                    }
                }).build(videoView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoView = findViewById(R.id.videoView);
        // Hides the player's full-screen and back buttons so only this card's own controls remain.
        videoView.getFullscreenButton().setVisibility(GONE);
        videoView.getBackButton().setVisibility(GONE);
        iv_video_play = findViewById(R.id.iv_video_play);
        iv_video_play.setOnClickListener(this);
        iv_video_close = findViewById(R.id.iv_video_close);
        iv_video_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_video_close) {
            // Close releases the player, hides the card and brings back the play overlay, so
            // reopening needs another tap.
            videoView.getCurrentPlayer().release();
            this.setVisibility(View.GONE);
            iv_video_play.setVisibility(VISIBLE);
            if (videoStateListener != null) {
                videoStateListener.onVideoPlayEnd();
            }
        } else if (v.getId() == R.id.iv_video_play) {
            // The overlay hides after starting, and the listener hears the start before the player
            // is prepared.
            videoView.startPlayLogic();
            iv_video_play.setVisibility(GONE);
            if (videoStateListener != null) {
                videoStateListener.onVideoPlayStart();
            }
        }
    }

    public interface VideoStateListener {
        void onVideoPlayStart();

        void onVideoPlayEnd();
    }

    public boolean isPlaying() {
        // Asks the player directly, so the answer does not depend on the callbacks above.
        return videoView.isInPlayingState();
    }
}
