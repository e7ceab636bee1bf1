package com.norvavan.avatar.ui;

import com.cherish.basekit.mvp.presenter.MvpPresenter;
import com.cherish.basekit.mvp.view.MvpAppCompatActivity;
import com.cherish.basekit.mvp.view.MvpView;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the program's MVP activities: the presenter named by {@code @CreatePresenter} comes from
 * {@link MvpAppCompatActivity}, and every page reports its resume and pause to the analytics
 * agent, as the older screens do by hand.
 */
public abstract class AbsMvpAppCompatActivity<V extends MvpView, P extends MvpPresenter<V>>
        extends MvpAppCompatActivity<V, P> {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
