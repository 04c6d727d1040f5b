/*
 * Turns each Retrofit response body into the type the service method declares, parsing with the
 * Gson instance from GsonUtils. Retrofit asks responseBodyConverter for a converter per declared
 * type and applies it to each body.
 */
package com.nordavia.ai.lib_network;

import com.nordavia.ai.lib_common_utils.GsonUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 用全局 Gson 把响应体解析成声明的类型（ApiResponseData）；解析失败由 ExceptionEngine 转为"数据解析错误"。
 */
public class CustomGsonConverterFactory extends Converter.Factory {

    public static CustomGsonConverterFactory create() {
        return new CustomGsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The unchecked cast lets one lambda serve any target type; it returns Object and Retrofit
        // casts the result to the declared type.
        return (Converter<ResponseBody, Object>) value -> {
            // try-with-resources closes the body whether parsing succeeds or Gson throws, and the
            // exception still propagates.
            try (ResponseBody body = value) {
                return GsonUtils.getInstance().getGson().fromJson(body.charStream(), type);
            }
        };
    }
}
