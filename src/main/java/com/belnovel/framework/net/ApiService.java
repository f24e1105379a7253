/*
 * Declares a Retrofit call that fetches a file from an absolute URL, with the body streamed
 * instead of buffered in memory.
 */
package com.belnovel.framework.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * 下载文件
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

}
