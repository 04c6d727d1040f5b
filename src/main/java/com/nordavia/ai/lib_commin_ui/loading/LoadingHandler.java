package com.nordavia.ai.lib_commin_ui.loading;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * =======================================================
 * 类 名 称: loading view handler
 * 功 能 描 述: 通过Handler切换loading view展示
 * =======================================================
 */
public class LoadingHandler extends Handler {

    /**
     * Held weakly so a handler with queued messages does not keep the activity alive.
     */
    private WeakReference<Activity> mActivityReference;

    private LoadingView loadingView;

    public LoadingHandler(Activity activity) {
        mActivityReference = new WeakReference<Activity>(activity);
        // With a null activity no loading view is made, and every later message is ignored.
        if (mActivityReference.get() != null) {
            loadingView = LoadingViewFactory.create(activity);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (loadingView != null) {
            switch (msg.what) {
                case 0:
                    loadingView.dismissLoading();
                    break;
                case 1:
                    loadingView.showLoading();
                    break;
            }

        }

    }

    /**
     * show loadding
     */
    public void showLoading() {
        sendEmptyMessage(1);
    }

    /**
     * close loadding
     */
    public void closeLoading() {
        // Closing drops a show still queued, so a show sent earlier cannot run after the close;
        // one sent later still runs.
        removeMessages(1);
        sendEmptyMessage(0);
    }
}
