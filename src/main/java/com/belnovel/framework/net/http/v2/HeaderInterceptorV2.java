/*
 * Newer header interceptor that always sends the serialized CjiaHeader, the headerVersion from
 * RetrofitCjiaM and the userToken header, even when the token is empty. On an HTTP 200 it parses
 * the resultCode header as an integer. Success and HEADERCODE_401 responses are returned as they
 * are. Any other code becomes an AppException of type MANUAL, built from the body's resultCode and
 * resultMessage fields.
 */
package com.belnovel.framework.net.http.v2;

import com.belnovel.framework.CjiaConstants;
import com.belnovel.framework.net.RetrofitCjiaM;
import com.belnovel.framework.net.http.CjiaHeader;
import com.belnovel.framework.net.http.ex.AppException;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * (新版本
 * 会抛出异常的拦截器)
 */
public class HeaderInterceptorV2 implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        CjiaHeader commonRequestHeader = RetrofitCjiaM.getInstance().getCjiaHeader();
        Request.Builder requestBuilder= chain.request().newBuilder()
                .addHeader("header",new Gson().toJson(commonRequestHeader))
                .addHeader("headerVersion", RetrofitCjiaM.getInstance().getHeaderVersion())
                .addHeader("userToken",commonRequestHeader.userToken);

        Request request = requestBuilder.build();
        Response response=chain.proceed(request);
        int code=response.code();
        if (code == 200) {
            //拦截异常响应
            String resultCode = response.header("resultCode");
            // The 401 code is passed through rather than thrown, so callers receive it as an
            // ordinary response they can inspect.
            if(Integer.parseInt(resultCode)==CjiaConstants.SUCCESS_CODE_INT||Integer.parseInt(resultCode)==CjiaConstants.HEADERCODE_401){
              return response;
            }
            if (!(Integer.parseInt(resultCode) == CjiaConstants.SUCCESS_CODE_INT)) {
                try {
                    String responseStr=response.body().string();
                    JSONObject object = new JSONObject(responseStr);
                    // optInt and optString fall back to 0 and "" when the body lacks those fields,
                    // so only a body that is not valid JSON reaches the PARSE_JSON branch.
                    throw new AppException(AppException.ErrorType.MANUAL, object.optInt("resultCode"), object.optString("resultMessage"));
                } catch (JSONException e) {
                    throw new AppException(AppException.ErrorType.PARSE_JSON, e.getMessage());
                }
            }

        }
        return  response;
    }



}
