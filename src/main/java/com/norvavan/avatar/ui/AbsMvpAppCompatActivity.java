package com.norvavan.avatar.ui;

import com.cherish.basekit.mvp.presenter.MvpPresenter;
import com.cherish.basekit.mvp.view.MvpAppCompatActivity;
import com.cherish.basekit.mvp.view.MvpView;

/**
 * Base of the program's MVP activities: the presenter named by {@code @CreatePresenter} comes from
 * {@link MvpAppCompatActivity}.
 */
public abstract class AbsMvpAppCompatActivity<V extends MvpView, P extends MvpPresenter<V>>
        extends MvpAppCompatActivity<V, P> {
}
