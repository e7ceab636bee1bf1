package com.cherish.basekit.mvp.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cherish.basekit.mvp.factory.PresenterFactory;
import com.cherish.basekit.mvp.presenter.MvpPresenter;

/**
 * An AppCompatActivity that creates the presenter named by its {@code @CreatePresenter} in
 * onCreate, attaches itself to it as the view, and detaches in onDestroy.
 */
public abstract class MvpAppCompatActivity<V extends MvpView, P extends MvpPresenter<V>> extends AppCompatActivity {

    private P mvpPresenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpPresenter = PresenterFactory.create(getClass());
        if (mvpPresenter != null) {
            mvpPresenter.onAttachMvpView((V) this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mvpPresenter != null) {
            mvpPresenter.onDetachMvpView();
        }
        super.onDestroy();
    }

    public P getMvpPresenter() {
        return mvpPresenter;
    }
}
