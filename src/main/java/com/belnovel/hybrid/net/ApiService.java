/*
 * Retrofit interface for the hybrid update service. Two POST endpoints query for channel updates:
 * one returns the v1 Response wrapping a Channel list, the other returns ChannelList. A GET
 * endpoint downloads a file as a raw body.
 */
package com.belnovel.hybrid.net;

import com.belnovel.framework.net.http.v1.Response;
import com.belnovel.hybrid.hybridModel.Channel;
import com.belnovel.hybrid.hybridModel.ChannelList;
import com.belnovel.hybrid.model.PostEmpty;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

    @POST("api/main/client/searchHybirdUpdate/0")
    Observable<Response<List<Channel>>> searchHybirdUpdate1(@Body PostEmpty notUsedPostBody);

    @POST("svr/fx/client/searchHybirdUpdate/1")
    Observable<ChannelList> searchHybirdUpdate(@Body PostEmpty notUsedPostBody);

    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

}
