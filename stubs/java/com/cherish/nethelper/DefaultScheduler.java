package com.cherish.nethelper;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The threading every request shares: the call runs on the io pool and its result is delivered
 * on the main thread.
 */
public final class DefaultScheduler {

    private DefaultScheduler() {
    }

    public static <T> ObservableTransformer<T, T> getDefaultTransformer() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
