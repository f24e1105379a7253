/*
 * Lazily builds and caches three Retrofit instances through the RetrofitCjiaM singleton, which
 * must already hold a base URL and header or the builds throw. reset drops and rebuilds all three;
 * downloadFile uses the first one.
 */
package com.belnovel.framework.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ApiWrapper {

    public static Retrofit retrofit;
    public static Retrofit retrofitV2;
    public static Retrofit retrofitV2Long;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = RetrofitCjiaM.getInstance().initRetrofit();
        }
        return retrofit;
    }

    public static Retrofit getRetrofitV2() {
        if (retrofitV2 == null) {
            retrofitV2 = RetrofitCjiaM.getInstance().initRetrofitV2();
        }
        return retrofitV2;
    }

    public static Retrofit getRetrofitV2Long() {
        if (retrofitV2Long == null) {
            retrofitV2Long = RetrofitCjiaM.getInstance().initRetrofitV2Long();
        }
        return retrofitV2Long;
    }

    /**
     * Called by RetrofitCjiaM.reset, so each init rebuilds every client with the new base URL and
     * header.
     */
    public static void reset() {
        retrofit = null;
        retrofitV2 = null;
        retrofitV2Long = null;
        getRetrofit();
        getRetrofitV2();
        getRetrofitV2Long();
    }

    public static Call<ResponseBody> downloadFile(String url) {
        return getRetrofit().create(ApiService.class).downloadFile(url);
    }
}
