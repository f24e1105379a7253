/*
 * Declares the two Retrofit POST endpoints for trace uploads, scene data and behavior logs, each
 * sending its model as the request body and returning an RxJava Observable of the RestFullApi
 * reply.
 */
package com.belnovel.record.net;

import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.record.model.BasisDataModel;
import com.belnovel.record.model.UserBehaviorModel;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * description: retrofit 统一接口
 */
public interface ApiService {

    @POST("svr/main/system/uploadClientTraceScene/0")
    Observable<RestFullApi> uploadClientTraceScene(@Body BasisDataModel request);

    @POST("svr/main/system/uploadClientTraceLog/0")
    Observable<RestFullApi> uploadClientTraceLog(@Body UserBehaviorModel request);

}
