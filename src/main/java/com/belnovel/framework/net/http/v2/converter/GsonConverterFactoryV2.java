/*
 * Extends the JSON converter factory with a session check and raw string bodies. Each response is
 * parsed into a Gson tree first. If it is an object whose resultCode text equals the
 * HEADERCODE_401 constant, an AppException of type MANUAL carrying that code and the resultMessage
 * is thrown instead of mapping the body; otherwise the same tree is mapped to the declared type. A
 * String request parameter is sent as the JSON text itself, and any other type goes through the
 * parent's Gson serialisation.
 */
package com.belnovel.framework.net.http.v2.converter;

import com.belnovel.framework.CjiaConstants;
import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.v1.converter.GsonConverterFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 新版本 Gson 转换器：
 * String 请求体是调用方拼好的 JSON 文本，原样发送；
 * 响应 resultCode 为 -401 时抛出 AppException(MANUAL, -401)，由调用方提示重新登录
 */
public class GsonConverterFactoryV2 extends GsonConverterFactory {

    public static GsonConverterFactoryV2 create() {
        return new GsonConverterFactoryV2();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    JsonElement json = new JsonParser().parse(value.charStream());
                    if (json.isJsonObject()) {
                        JsonObject object = json.getAsJsonObject();
                        // HeaderInterceptorV2 放行了 -401
                        if (String.valueOf(CjiaConstants.HEADERCODE_401).equals(text(object, "resultCode"))) {
                            throw new AppException(AppException.ErrorType.MANUAL, CjiaConstants.HEADERCODE_401,
                                    text(object, "resultMessage"));
                        }
                    }
                    return gson.fromJson(json, type);
                } finally {
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Without this branch, Gson would serialise a String as a quoted JSON string literal
        // instead of sending the caller's JSON text.
        if (type == String.class) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) {
                    return RequestBody.create(MEDIA_TYPE, value);
                }
            };
        }
        return super.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
