/*
 * Supplies Transformers meant for compose(): io_main moves the subscription work onto RxJava's IO
 * scheduler and delivers every item, error and completion on the Android main thread, while
 * noSchedulers hands the Observable back untouched so it runs wherever it is subscribed.
 */
package com.belnovel.framework.net;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Rx 线程切换
 */
public class RxSchedulerHelper {

    /**
     * 在 IO 线程执行请求，在主线程回调
     */
    public static <T> Observable.Transformer<T, T> io_main() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn places the upstream work on the IO pool; observeOn then moves only
                // the downstream callbacks to the main thread.
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 不切换线程，在调用方所在的线程中执行
     */
    public static <T> Observable.Transformer<T, T> noSchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable;
            }
        };
    }
}
