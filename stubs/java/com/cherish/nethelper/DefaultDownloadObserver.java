package com.cherish.nethelper;

import io.reactivex.observers.DisposableObserver;

/**
 * Receives the outcome of {@link RetrofitHelper#downloadFile}: progress in percent with the total
 * size in bytes (-1 when the server does not send it), then the written file or the error. All
 * calls arrive on the main thread.
 */
public abstract class DefaultDownloadObserver<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        onDownLoadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onDownLoadFail(e);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onDownLoadSuccess(T t);

    protected abstract void onDownLoadFail(Throwable throwable);

    protected abstract void onProgress(int progress, long total);
}
