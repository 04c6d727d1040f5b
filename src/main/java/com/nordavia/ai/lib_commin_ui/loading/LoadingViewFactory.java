/*
 * Creates DialogLoading indicators and keeps one of them current through a lazily built singleton.
 * Each show dismisses and drops the previous view, then creates and shows a new one for the given
 * activity.
 */
package com.nordavia.ai.lib_commin_ui.loading;

import android.app.Activity;
import android.text.TextUtils;

/**
 * =======================================================
 * 类 名 称:  LoadingViewFactory
 * 功 能 描 述:  生成LodingView的工厂类
 * =======================================================
 */
public class LoadingViewFactory {
    private static volatile LoadingViewFactory instance;
    /**
     * Static, so the current view is shared by every caller. closeLoading dismisses it and sets it
     * back to null.
     */
    private static volatile LoadingView loadingView;

    private LoadingViewFactory() {

    }

    public static LoadingView create(Activity activity) {

        return new DialogLoading(activity);

    }

    /**
     * 生成LoadingViewFactory实例
     *
     * @return LoadingViewFactory
     */
    public static LoadingViewFactory instance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance.
        if (instance == null) {
            synchronized (LoadingViewFactory.class) {
                if (instance == null) {
                    instance = new LoadingViewFactory();
                }
            }
        }
        return instance;
    }

    /**
     * @param activity 底部LoadingView展示
     */
    public void showLoading(Activity activity) {
        closeLoading();

        loadingView = create(activity);
        loadingView.showLoading();

    }

    /**
     * @param activity 底部LoadingView展示
     * @param text     底部显示的文案
     */
    public synchronized void showLoading(Activity activity, final String text) {
        closeLoading();
        loadingView = create(activity);
        // Null or empty text leaves the right slot as laid out; any other text is written into
        // that slot.
        if (!TextUtils.isEmpty(text)) {
            loadingView.rightText(text);
        }
        loadingView.showLoading();

    }

    /**
     * 关闭LoadingView
     */
    public synchronized void closeLoading() {
        if (loadingView != null) {
            loadingView.dismissLoading();
            loadingView = null;
        }
    }
}
