/*
 * Base subscriber that turns any Throwable reaching onError into an AppException with an error
 * type, then passes it to the abstract onError(AppException), which subclasses implement alongside
 * onNext and onCompleted.
 */
package com.belnovel.framework.net.http.ex;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * 请求回调：所有错误都转换成 AppException 交给 onError(AppException)
 */
public abstract class SubAPICallback<T> extends Subscriber<T> {

    @Override
    public void onError(Throwable e) {
        AppException ex;
        if (e instanceof AppException) {
            // 拦截器/转换器抛出的服务器异常，原样传递
            ex = (AppException) e;
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            ex = new AppException(AppException.ErrorType.PARSE_JSON, e.getMessage());
        } else if (e instanceof SocketTimeoutException) {
            ex = new AppException(AppException.ErrorType.TIMEOUT, e.getMessage());
        } else if (e instanceof HttpException) {
            ex = new AppException(AppException.ErrorType.SERVER, e.getMessage());
        } else if (e instanceof IOException) {
            ex = new AppException(AppException.ErrorType.IO, e.getMessage());
        } else {
            // String.valueOf keeps the exception class name with its message.
            ex = new AppException(AppException.ErrorType.USER_DEFINED, String.valueOf(e));
        }
        onError(ex);
    }

    protected abstract void onError(AppException e);
}
