package com.cherish.basekit.mvp.presenter;

import com.cherish.basekit.mvp.view.MvpView;

/**
 * Base of the presenters. The hosting activity or fragment attaches itself as the view when it is
 * created and detaches when it is destroyed; after that {@link #getMvpView()} answers null, so
 * late callbacks are dropped.
 */
public abstract class MvpPresenter<V extends MvpView> {

    private V mvpView;

    public void onAttachMvpView(V mvpView) {
        this.mvpView = mvpView;
    }

    public void onDetachMvpView() {
        this.mvpView = null;
    }

    public V getMvpView() {
        return mvpView;
    }
}
