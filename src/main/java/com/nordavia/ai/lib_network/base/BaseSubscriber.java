/*
 * Funnels every RxJava error into the subclass's onError, which takes an ApiException.
 */
package com.nordavia.ai.lib_network.base;

import com.nordavia.ai.lib_network.exception.ApiException;

import rx.Subscriber;

public abstract class BaseSubscriber<T> extends Subscriber<T> {
    @Override
    public void onError(Throwable e) {
        try {
            // A throwable that is not an ApiException fails this cast and is wrapped with code
            // 1114 and the cast error's message. An Exception thrown by the subclass handler is
            // caught too, so the handler runs a second time.
            ApiException apiException = (ApiException) e;
            onError(apiException);
        } catch (Exception exception) {
            ApiException apiException = new ApiException(e, 1114, exception.getMessage());
            onError(apiException);
        }

    }

    protected abstract void onError(ApiException e);
}
