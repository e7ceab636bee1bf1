package com.cherish.basekit.mvp.view;

/**
 * Marker of a screen that a {@link com.cherish.basekit.mvp.presenter.MvpPresenter} drives.
 */
public interface MvpView {
}
