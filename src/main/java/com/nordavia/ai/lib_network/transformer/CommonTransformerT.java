/*
 * Applies the shared threading and error handling that every request stream needs in one compose
 * call.
 */
package com.nordavia.ai.lib_network.transformer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 通用 Rx 转换：请求在 io 线程执行，结果在主线程回调，错误经 ErrorTransformerT 统一转换为 ApiException
 */
public class CommonTransformerT<T> implements Observable.Transformer<T, T> {

    @Override
    public Observable<T> call(Observable<T> tObservable) {
        // Error conversion is composed before observeOn, so it is the converted error, not the raw
        // one, that reaches subscribers on the main thread.
        return tObservable
                .subscribeOn(Schedulers.io())
                .compose(ErrorTransformerT.<T>getInstance())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
