// Stand-in for GSYVideoPlayer, which the registry does not serve: only the members this app calls.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/**
 * A video player view that keeps its URL and play state and reports its events, with a plain black
 * surface in place of a decoder: startPlayLogic prepares and then plays (an empty URL is a play
 * error), onVideoPause/onVideoResume pause and resume, release and onAutoCompletion end the play.
 * The cover shows whenever nothing plays. One player holds the media at a time (GSYVideoManager).
 * startWindowFullscreen puts a copy of the player over the whole activity; its back or fullscreen
 * button, or turning back to portrait, returns to the small player. The small player's fullscreen
 * button does what its caller sets.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    /** Unstarted, ended or failed: the cover shows. */
    private static final int CURRENT_STATE_NORMAL = 0;
    private static final int CURRENT_STATE_PREPAREING = 1;
    private static final int CURRENT_STATE_PLAYING = 2;
    private static final int CURRENT_STATE_PAUSE = 5;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mOriginUrl;
    protected GSYSampleCallBack mVideoAllCallBack;
    protected ViewGroup mThumbImageViewLayout;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    /** Set on the fullscreen copy: the small player it came from. */
    protected StandardGSYVideoPlayer mSmallPlayer;
    private StandardGSYVideoPlayer fullPlayer;
    private boolean hidStatusBar;
    private boolean hidActionBar;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds the player's parts: black surface, cover, back and fullscreen buttons. On the
     * fullscreen copy both buttons return to the small player.
     */
    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBackButton = addButton(Gravity.TOP | Gravity.START);
        mFullscreenButton = addButton(Gravity.BOTTOM | Gravity.END);
    }

    private ImageView addButton(int gravity) {
        float density = getResources().getDisplayMetrics().density;
        ImageView button = new ImageView(getContext());
        button.setBackgroundColor(0x80FFFFFF);
        LayoutParams params = new LayoutParams((int) (32 * density), (int) (32 * density), gravity);
        int margin = (int) (8 * density);
        params.setMargins(margin, margin, margin, margin);
        addView(button, params);
        button.setOnClickListener(v -> {
            if (mSmallPlayer != null) {
                mSmallPlayer.quitFullscreen();
            }
        });
        return button;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    /** The fullscreen copy while there is one, else this player. */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return fullPlayer != null ? fullPlayer : this;
    }

    public void setThumbImageView(View thumb) {
        mThumbImageViewLayout.removeAllViews();
        if (thumb.getParent() instanceof ViewGroup) {
            ((ViewGroup) thumb.getParent()).removeView(thumb);
        }
        mThumbImageViewLayout.addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    /** Sets the video; a new URL stops what was playing. There is no cache or title bar to use the rest. */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        if (!TextUtils.equals(url, mOriginUrl) && mCurrentState != CURRENT_STATE_NORMAL) {
            release();
        }
        mOriginUrl = url;
    }

    /** Prepares the video and, from the looper, starts playing it; an empty URL is a play error. */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(mOriginUrl)) {
            setState(CURRENT_STATE_NORMAL);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onPlayError(mOriginUrl);
            }
            return;
        }
        if (GSYVideoManager.listener() != null && GSYVideoManager.listener() != this) {
            GSYVideoManager.releaseAllVideos();
        }
        GSYVideoManager.setListener(this);
        setState(CURRENT_STATE_PREPAREING);
        post(() -> {
            // the video may have moved to the fullscreen copy meanwhile
            StandardGSYVideoPlayer player = getCurrentPlayer();
            if (player.mCurrentState == CURRENT_STATE_PREPAREING) {
                player.setState(CURRENT_STATE_PLAYING);
                if (player.mVideoAllCallBack != null) {
                    player.mVideoAllCallBack.onPrepared(player.mOriginUrl);
                }
            }
        });
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            setState(CURRENT_STATE_PLAYING);
        }
    }

    /** Stops and lets go of the media; the cover shows again. */
    public void release() {
        if (GSYVideoManager.listener() == this) {
            GSYVideoManager.setListener(null);
        }
        setState(CURRENT_STATE_NORMAL);
    }

    /** The video played to its end. */
    public void onAutoCompletion() {
        if (GSYVideoManager.listener() == this) {
            GSYVideoManager.setListener(null);
        }
        setState(CURRENT_STATE_NORMAL);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mOriginUrl);
        }
    }

    /** Preparing, playing or paused. */
    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PREPAREING || mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PAUSE;
    }

    protected void setState(int state) {
        mCurrentState = state;
        boolean showing = state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE;
        mThumbImageViewLayout.setVisibility(showing ? GONE : VISIBLE);
    }

    /**
     * Puts a copy of this player (same class, built with its Context constructor) over the whole
     * activity and hands it the video; the flags hide the action bar and the status bar meanwhile.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = findActivity(context);
        if (activity == null || fullPlayer != null) {
            return fullPlayer;
        }
        StandardGSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            full = new StandardGSYVideoPlayer(activity);
        }
        full.mSmallPlayer = this;
        full.mOriginUrl = mOriginUrl;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.setState(mCurrentState);
        if (GSYVideoManager.listener() == this) {
            GSYVideoManager.setListener(full);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullPlayer = full;
        hidStatusBar = statusBar
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        if (hidStatusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        hidActionBar = actionBar && bar != null && bar.isShowing();
        if (hidActionBar) {
            bar.hide();
        }
        return full;
    }

    /** Takes the video back from the fullscreen copy and removes it. */
    protected void quitFullscreen() {
        StandardGSYVideoPlayer full = fullPlayer;
        if (full == null) {
            return;
        }
        fullPlayer = null;
        setState(full.mCurrentState);
        if (GSYVideoManager.listener() == full) {
            GSYVideoManager.setListener(this);
        }
        if (full.getParent() instanceof ViewGroup) {
            ((ViewGroup) full.getParent()).removeView(full);
        }
        Activity activity = findActivity(getContext());
        if (activity != null && hidStatusBar) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (activity instanceof AppCompatActivity && hidActionBar) {
            ((AppCompatActivity) activity).getSupportActionBar().show();
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mOriginUrl);
        }
    }

    /** Landscape opens the fullscreen copy; portrait closes it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else {
            quitFullscreen();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
