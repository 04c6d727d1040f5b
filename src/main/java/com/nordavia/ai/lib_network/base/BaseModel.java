/*
 * Holds two shared ApiService instances, created once on first use of the class from the Http
 * singleton via getApiService and getUploadApiService, plus a generic callback type that
 * subclasses use to report results.
 */
package com.nordavia.ai.lib_network.base;

import com.nordavia.ai.lib_network.ApiService;
import com.nordavia.ai.lib_network.Http;
import com.nordavia.ai.lib_network.exception.ApiException;

public class BaseModel {
    //普通网络请求
    protected static ApiService HTTP_SERVICE = Http.getInstance().getApiService(ApiService.class);
    //上传图片或视频
    protected static ApiService HTTP_UPLOAD_SERVICE = Http.getInstance().getUploadApiService(ApiService.class);

    protected BaseModel() {
    }

    public  interface onCallBack<T> {
        void onError(ApiException exception);

        void onSuccess(T response);

        void onFail(T response);
    }
}
