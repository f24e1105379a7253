/*
 * Starts file downloads along two HTTP paths and keeps each call so that cancelDownload can stop
 * them all at once. One path hands an OkHttp call to OkHttpUtils with a FileCallBack. The other
 * runs a Retrofit call synchronously on a pool thread and passes the response or the exception to
 * a DownloadCallback. All three methods synchronize on the instance, so the call lists are not
 * changed while they are being cancelled. Only cancelDownload empties the lists, so finished calls
 * stay in them until then.
 */
package com.belnovel.framework.utils;

import com.belnovel.framework.net.ApiWrapper;
import com.belnovel.framework.net.callback.DownloadCallback;
import com.belnovel.framework.thread.ThreadPoolProxyFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * 文件下载，cancelDownload 取消本实例发起的所有下载
 */
public class DownloadUtil {

    /**
     * OkHttp calls started by the FileCallBack overload.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * Retrofit calls started by the DownloadCallback overload.
     */
    private final List<retrofit2.Call<ResponseBody>> retrofitCalls = new ArrayList<>();

    /**
     * 通过 OkHttpUtils 下载，结果在主线程回调
     */
    public synchronized void startDownload(String url, FileCallBack callBack) throws IOException {
        // A plain GET on the shared client is built here, rather than inside OkHttpUtils, so this
        // object holds the Call and can cancel it.
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build());
        calls.add(call);
        OkHttpUtils.getInstance().execute(call, callBack);
    }

    /**
     * 通过 ApiWrapper.downloadFile 下载，在后台线程写文件
     */
    public synchronized void startDownload(String url, final DownloadCallback callBack) {
        final retrofit2.Call<ResponseBody> call = ApiWrapper.downloadFile(url);
        retrofitCalls.add(call);
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute blocks this pool thread until the response arrives, and the callback
                    // runs on that same thread, not the main thread.
                    callBack.onResponse(call, call.execute());
                } catch (Exception e) {
                    // This catches any exception, including one thrown by onResponse itself or by
                    // a cancelled call.
                    callBack.onFailure(call, e);
                }
            }
        });
    }

    public synchronized void cancelDownload() {
        for (Call call : calls) {
            call.cancel();
        }
        for (retrofit2.Call<ResponseBody> call : retrofitCalls) {
            call.cancel();
        }
        // Clearing after cancelling means a later cancelDownload only touches downloads started
        // since this one.
        calls.clear();
        retrofitCalls.clear();
    }
}
