/*
 * Builds ApiService proxies from the framework's two Retrofit instances and exposes the update
 * search and the file download. Each getter calls create anew rather than keeping a proxy.
 */
package com.belnovel.hybrid.net;

import com.belnovel.framework.net.ApiWrapper;
import com.belnovel.framework.net.RxSchedulerHelper;
import com.belnovel.hybrid.hybridModel.ChannelList;
import com.belnovel.hybrid.model.PostEmpty;

import okhttp3.ResponseBody;

import retrofit2.Call;

import rx.Observable;

public class ApiWrapperHybrid extends ApiWrapper {

    public static ApiService getApi(){
        return ApiWrapper.getRetrofit().create(ApiService.class);
    }

    public static ApiService getApiV2(){
        return ApiWrapper.getRetrofitV2().create(ApiService.class);
    }

    public static Observable<ChannelList> searchHybirdUpdate(PostEmpty postEmpty) {
        // Uses the V2 Retrofit. compose applies the framework's io_main transformer before the
        // caller subscribes.
        return getApiV2().searchHybirdUpdate(postEmpty).compose(RxSchedulerHelper.<ChannelList>io_main());
    }

    public static Call<ResponseBody> downloadFile(String url){
        // Goes through the v1 Retrofit and returns a Call that has not run yet, so the caller must
        // execute or enqueue it.
        return getApi().downloadFile(url);
    }
}
