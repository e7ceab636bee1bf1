/*
 * Adapts RxJava's DisposableObserver into two callbacks: each emitted item goes to onSuccess, any
 * error goes to onFailure, and completion is ignored.
 */
package com.norvavan.avatar.ui.adapter

import io.reactivex.observers.DisposableObserver

/**
 * 实现onNext()以及onError()方法的基类
 * 访问失败时的统一处理！
 */
internal abstract class AbsDisposableObserver<T> : DisposableObserver<T>() {

    override fun onNext(result: T) {
        onSuccess(result)
    }

    override fun onComplete() {}

    override fun onError(e: Throwable) {
        onFailure(e)
    }

    internal abstract fun onSuccess(result: T)

    internal abstract fun onFailure(e: Throwable)
}
