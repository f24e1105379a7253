/*
 * Adds the shared CjiaHeader from RetrofitCjiaM to each request as a JSON "header" header, plus a
 * separate userToken header when a token is set. After the call, a 200 response is checked for a
 * resultCode header. If that header is present and differs from CjiaConstants.SUCCESS_CODE, the
 * response becomes an AppException of type MANUAL, with its message taken from the body. Responses
 * without that header, and all other HTTP codes, pass through untouched.
 */
package com.belnovel.framework.net.http.v1;

import android.text.TextUtils;

import com.belnovel.framework.CjiaConstants;
import com.belnovel.framework.net.RetrofitCjiaM;
import com.belnovel.framework.net.http.CjiaHeader;
import com.belnovel.framework.net.http.ex.AppException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header拦截器(此拦截器之前的所有拦截器都需兼容)
 */
public class HeaderInterceptor implements Interceptor {


    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        // 添加请求头信息
        CjiaHeader commonRequestHeader = RetrofitCjiaM.getInstance().getCjiaHeader();
        String token = commonRequestHeader.userToken;
        Request.Builder requestBuilder;
        // With an empty token only the serialized header is sent, so no empty userToken header is
        // added.
        if (TextUtils.isEmpty(token)) {
            requestBuilder = chain.request().newBuilder()
                    .addHeader("header", new Gson().toJson(commonRequestHeader));
            System.out.println("header==>" + new Gson().toJson(commonRequestHeader));
        } else {
            requestBuilder = chain.request().newBuilder()
                    .addHeader("header", new Gson().toJson(commonRequestHeader))
                    .addHeader("userToken", token);
        }
        Request request = requestBuilder.build();
        okhttp3.Response response = chain.proceed(request);
        int code = response.code();
        if (code == 200) {
            //拦截异常响应
            String resultCode = response.header("resultCode");
            if (!TextUtils.isEmpty(resultCode)) {
                if (!resultCode.equals(CjiaConstants.SUCCESS_CODE)) {
                    // Reading the body consumes it, so this branch never returns the response and
                    // always ends by throwing.
                    String responseStr = response.body().string();
                    System.out.println("resultCode==>" + resultCode);
                    System.out.println("response==>" + responseStr);
                    try {
                        JSONObject object = new JSONObject(responseStr);
                        String result = object.optString("result");
                        String msg = responseStr;
                        // result may be a nested object that holds resultMessage, or a plain
                        // string. For example, {"result":{"resultMessage":"x"}} and {"result":"x"}
                        // both give "x".
                        if (isJson(result)) {
                            msg = object.getJSONObject("result").getString("resultMessage");
                        } else {
                            msg = result;
                        }
                        // The resultCode header is trimmed and parsed to become the exception's
                        // responseCode, next to the extracted message.
                        throw new AppException(AppException.ErrorType.MANUAL, Integer.valueOf(resultCode.trim()), msg);
                    } catch (JsonSyntaxException e) {
                        throw new AppException(AppException.ErrorType.PARSE_JSON, e.getMessage());
                    } catch (JSONException e) {
                        throw new AppException(AppException.ErrorType.PARSE_JSON, e.getMessage());
                    }
                }
            }
        }
        return response;
    }

    /**
     * Returns true only when str parses as a JSON object. A missing result comes from optString as
     * "", which fails the parse, so "" becomes the message.
     */
    public boolean isJson(String str) {
        boolean result = false;
        try {
            new JSONObject(str);
            result = true;
        } catch (JSONException e) {
            result = false;
        }
        return result;
    }


}
