package com.cherish.basekit.mvp.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cherish.basekit.mvp.factory.PresenterFactory;
import com.cherish.basekit.mvp.presenter.MvpPresenter;

/**
 * An androidx Fragment that creates the presenter named by its {@code @CreatePresenter}. Order:
 * onCreate hands the arguments to {@link #handleArguments}, then creates the presenter and attaches
 * this fragment as its view; onCreateView inflates {@link #setLayoutResId()}; onViewCreated calls
 * {@link #bindView()}; onDestroy detaches the view.
 */
public abstract class MvpFragment<V extends MvpView, P extends MvpPresenter<V>> extends Fragment {

    /** The host activity, set once the fragment is attached. */
    protected FragmentActivity mActivity;

    private P mvpPresenter;
    private View mRootView;

    public abstract int setLayoutResId();

    /** Finds and sets up the views; runs once each time the view is created. */
    public abstract void bindView();

    /** Receives {@link #getArguments()} before the presenter and the view are created. */
    protected void handleArguments(Bundle arguments) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = requireActivity();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments(getArguments());
        mvpPresenter = PresenterFactory.create(getClass());
        if (mvpPresenter != null) {
            mvpPresenter.onAttachMvpView((V) this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(setLayoutResId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        if (mvpPresenter != null) {
            mvpPresenter.onDetachMvpView();
        }
        super.onDestroy();
    }

    public P getMvpPresenter() {
        return mvpPresenter;
    }

    /** Looks the id up in this fragment's inflated layout; null before it is inflated. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        View root = getView() != null ? getView() : mRootView;
        return root == null ? null : (T) root.findViewById(id);
    }
}
