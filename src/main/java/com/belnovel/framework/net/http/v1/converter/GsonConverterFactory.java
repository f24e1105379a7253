/*
 * Retrofit converter factory that reads every response body with one shared Gson into the declared
 * return type and writes every request body as UTF-8 JSON. The media type and the Gson instance
 * are protected so GsonConverterFactoryV2 can reuse them.
 */
package com.belnovel.framework.net.http.v1.converter;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson 转换器：请求体写成 JSON，响应体按声明的类型解析
 */
public class GsonConverterFactory extends Converter.Factory {

    protected static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    protected final Gson gson = new Gson();

    public static GsonConverterFactory create() {
        return new GsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // Parses straight from the character stream; the finally block closes the body
                    // whether parsing succeeds or throws.
                    return gson.fromJson(value.charStream(), type);
                } finally {
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(final Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // Serialising with the declared type rather than the value's runtime class keeps
                // generic parameters, such as the element type of a List.
                return RequestBody.create(MEDIA_TYPE, gson.toJson(value, type));
            }
        };
    }
}
