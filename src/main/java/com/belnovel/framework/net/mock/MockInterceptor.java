/*
 * Handles URLs that carry the mock mark by dropping their last path segment. When RetrofitCjiaM
 * has mock data enabled, it answers from a local asset file instead of the network; otherwise it
 * sends the shortened request on. URLs without the mark are forwarded unchanged.
 */
package com.belnovel.framework.net.mock;

import com.belnovel.framework.net.RetrofitCjiaM;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MockInterceptor implements Interceptor{

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request raswRequest = chain.request();
        HttpUrl url = raswRequest.url();
        Response response;
        if(MockHandler.isMockService(url.toString())){
            HttpUrl.Builder urlBuilder = url.newBuilder();
            // With the mark as the final segment, /user/getInfo/mock_data becomes /user/getInfo,
            // and the asset read is mock/UserGetInfo.json.
            urlBuilder.removePathSegment(url.pathSegments().size()-1);
            HttpUrl newUrl =urlBuilder.build();
            Request.Builder builder = raswRequest.newBuilder();
            builder.url(newUrl);
            Request newRequest = builder.build();
            if (RetrofitCjiaM.getInstance().isMockData()) {
                try {
                    String serviceName = MockHandler.getServiceNameFormUrl(newUrl);
                    String dataString = MockHandler.getFromAssets(RetrofitCjiaM.getInstance().getAppContext(), MockHandler.MOCK_PATH + serviceName);//截取路由地址的服务名称
                    // The whole file content also serves as the status message. The reply is a 200
                    // with an application/json body, so later code handles it like a network
                    // response.
                    response = new Response.Builder().code(200).message(dataString).request(newRequest).protocol(Protocol.HTTP_1_0).body(ResponseBody.create(MediaType.parse("application/json"), dataString.getBytes())).addHeader("content-type", "application/json").build();
                } catch (Exception e) {
                    // Any failure while building or reading the asset becomes a synthetic 502
                    // response rather than an exception.
                    response = new Response.Builder().code(502).message("找不到mock数据文件").request(newRequest).protocol(Protocol.HTTP_1_0).body(ResponseBody.create(MediaType.parse("application/json"), ("找不到mock数据文件").getBytes())).addHeader("content-type", "application/json").build();
                }
            } else {
                response = chain.proceed(newRequest);
            }

        }else {
            response = chain.proceed(raswRequest);
        }

        return response;
    }
}
