/*
 * Builds ApiService proxies from the base wrapper's Retrofit instances and exposes the two uploads
 * with their threading already attached. Scene uploads go through io_main, while behavior logs use
 * noSchedulers and so run on whatever thread subscribes.
 */
package com.belnovel.record.net;

import com.belnovel.framework.net.ApiWrapper;
import com.belnovel.framework.net.RxSchedulerHelper;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.record.model.BasisDataModel;
import com.belnovel.record.model.UserBehaviorModel;

import rx.Observable;

/**
 * description: 用户请求接口的封装
 */

public class ApiWrapperRecord extends ApiWrapper {


    /**
     * A new proxy is created on each call, and both uploads below go through getApiV2 only.
     */
    public static ApiService getApi() {
        return getRetrofit().create(ApiService.class);
    }

    public static ApiService getApiV2() {
        return getRetrofitV2().create(ApiService.class);
    }


    public static Observable<RestFullApi> uploadClientTraceScene(BasisDataModel baseInfoRequest) {

        return getApiV2().uploadClientTraceScene(baseInfoRequest).compose(RxSchedulerHelper.io_main());
    }


    public static Observable<RestFullApi> uploadClientTraceLog(UserBehaviorModel request) {
        // 不切换线程，在调用方所在的线程中执行
        return getApiV2().uploadClientTraceLog(request).compose(RxSchedulerHelper.noSchedulers());
    }


}
