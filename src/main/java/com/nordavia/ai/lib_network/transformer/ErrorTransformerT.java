/*
 * Rx transformer that rejects null items and converts errors. A null item becomes a
 * ServerException of type EMPTY_BEAN. Every error reaching onErrorResumeNext, including that one,
 * goes through ExceptionEngine.handleException, and the stream ends with the converted error. One
 * lazily created, shared instance serves all element types.
 */
package com.nordavia.ai.lib_network.transformer;

import com.nordavia.ai.lib_network.exception.ApiException;
import com.nordavia.ai.lib_network.exception.ErrorType;
import com.nordavia.ai.lib_network.exception.ExceptionEngine;
import com.nordavia.ai.lib_network.exception.ServerException;

import rx.Observable;
import rx.functions.Func1;

/**
 * Rx 错误拦截器：解析对象为空时抛出异常，其余错误统一转换为 ApiException
 */

public class ErrorTransformerT<T> implements Observable.Transformer<T, T> {

    /**
     * Applies a function to an Observable and returns an Observable.
     *
     * @param tObservable the Observable to transform
     * @return the transformed Observable
     */
    @Override
    public Observable<T> call(Observable<T> tObservable) {
        return tObservable
                .map(new Func1<T, T>() {
                    @Override
                    public T call(T t) {
                        if (t == null) {
                            // Thrown inside map, so it reaches the onErrorResumeNext below and is
                            // converted there like any upstream error.
                            throw new ServerException(ErrorType.EMPTY_BEAN, "解析对象为空");
                        }
                        return t;
                    }
                })
                .onErrorResumeNext((Throwable throwable) -> {
                        // If the conversion itself throws, the catch below still ends the stream
                        // with an error instead of letting the handler's exception escape.
                        try {
                            return Observable.error(ExceptionEngine.handleException(throwable));
                        } catch (Exception handleError) {
                            // Wraps the handler's own exception with type UNKONW and the original
                            // throwable's message.
                            return Observable.error(new ApiException(handleError, ErrorType.UNKONW, throwable.getMessage()));
                        }
                });
    }


    //单例模式
    public static <T> ErrorTransformerT<T> getInstance() {
        // The raw shared instance is returned for any T. This works because the transformer keeps
        // no per-type state.
        return ErrorTransformerTHolder.HOLDER;
    }


    private static final class ErrorTransformerTHolder {
        /**
         * Built when the holder class is first initialized, which happens on the first getInstance
         * call.
         */
        private static final ErrorTransformerT HOLDER = new ErrorTransformerT();
    }
}
