package com.cherish.nethelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * A plain observer that hands each value to {@link #onSuccess} and an error to
 * {@link #onFailure}; completion is ignored.
 */
public abstract class DefaultObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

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
