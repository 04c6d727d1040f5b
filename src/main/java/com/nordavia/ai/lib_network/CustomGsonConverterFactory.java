package com.nordavia.ai.lib_network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.nordavia.ai.lib_network.bean.ApiResponseData;
import com.nordavia.ai.lib_network.exception.ServerException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 用 Gson 把响应体解析成 ApiResponseData。
 * <p>
 * data 与声明的类型对不上时：业务失败（code 不是成功）的响应去掉 data 再解析，调用方照常拿到 code 与 msg；
 * 成功的响应抛出带服务端 code 的 ServerException。
 */
public class CustomGsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    private CustomGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static CustomGsonConverterFactory create() {
        return new CustomGsonConverterFactory(GsonUtils.getInstance().getGson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return (Converter<ResponseBody, Object>) value -> convert(value, type);
    }

    private Object convert(ResponseBody value, Type type) throws IOException {
        String json;
        try {
            json = value.string();
        } finally {
            value.close();
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            JsonObject envelope = JsonParser.parseString(json).getAsJsonObject();
            int code = envelope.get("code").getAsInt();
            if (code == ApiResponseData.CODE_SUCCESS) {
                throw new ServerException(code, "数据解析错误");
            }
            envelope.remove("data");
            return gson.fromJson(envelope, type);
        }
    }
}
