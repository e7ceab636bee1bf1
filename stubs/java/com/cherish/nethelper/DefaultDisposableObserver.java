package com.cherish.nethelper;

import io.reactivex.observers.DisposableObserver;

/**
 * A disposable observer that hands each value to {@link #onSuccess} and an error to
 * {@link #onFailure}; completion is ignored. Once disposed it delivers nothing more.
 */
public abstract class DefaultDisposableObserver<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onSuccess(T result);

    protected abstract void onFailure(Throwable e);
}
