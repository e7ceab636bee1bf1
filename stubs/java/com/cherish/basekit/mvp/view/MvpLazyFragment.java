package com.cherish.basekit.mvp.view;

import androidx.fragment.app.Fragment;

import com.cherish.basekit.mvp.presenter.MvpPresenter;

/**
 * An {@link MvpFragment} that loads when the user can see it. It counts as visible while it is
 * resumed, not hidden, has the user-visible hint, and every parent fragment is the same; this
 * covers show/hide tabs and both ViewPager adapter behaviours. The first time it becomes visible
 * with a new view it calls {@link #loadData()}, each later time {@link #reloadData()}, and
 * {@link #onUserInvisible()} whenever it stops being visible.
 */
public abstract class MvpLazyFragment<V extends MvpView, P extends MvpPresenter<V>> extends MvpFragment<V, P> {

    private boolean firstVisible = true;
    private boolean visibleToUser = false;

    public abstract void loadData();

    public abstract void reloadData();

    public void onUserInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onDestroyView() {
        if (visibleToUser) {
            visibleToUser = false;
            onUserInvisible();
        }
        super.onDestroyView();
        // a new view starts empty, so it is loaded again from the start
        firstVisible = true;
    }

    @SuppressWarnings("deprecation")
    private boolean isShownToUser() {
        if (!isResumed() || isHidden() || !getUserVisibleHint() || getView() == null) {
            return false;
        }
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (!parent.isResumed() || parent.isHidden() || !parent.getUserVisibleHint()) {
                return false;
            }
        }
        return true;
    }

    private void updateVisibility() {
        boolean visible = isShownToUser();
        if (visible != visibleToUser) {
            visibleToUser = visible;
            if (visible) {
                if (firstVisible) {
                    firstVisible = false;
                    loadData();
                } else {
                    reloadData();
                }
            } else {
                onUserInvisible();
            }
        }
        // nested pages follow their parent
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof MvpLazyFragment) {
                    ((MvpLazyFragment<?, ?>) child).updateVisibility();
                }
            }
        }
    }
}
