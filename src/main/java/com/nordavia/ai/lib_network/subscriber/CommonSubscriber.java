/*
 * Gives BaseSubscriber's completion callback and its ApiException error callback empty bodies, so
 * a subclass overrides only the callbacks it needs.
 */
package com.nordavia.ai.lib_network.subscriber;

import com.nordavia.ai.lib_network.base.BaseSubscriber;
import com.nordavia.ai.lib_network.exception.ApiException;

/**
 * 默认空实现 onCompleted 与 onError 的订阅者，按需继承并重写
 */
public abstract class CommonSubscriber<T> extends BaseSubscriber<T> {

    protected CommonSubscriber() {
    }

    @Override
    public void onCompleted() {

    }


    @Override
    protected void onError(ApiException e) {

    }
}
