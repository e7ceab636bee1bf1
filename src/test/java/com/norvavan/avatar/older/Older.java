/*
 * Helpers that read the older screens in Robolectric tests. shown returns the first fragment of a
 * manager that is both visible and has its user-visible hint set, or null when none is. page
 * applies shown to a pager fragment's child manager. adapter casts a RecyclerView's adapter for
 * reading, and tap fires that adapter's item-click listener directly.
 */
package com.norvavan.avatar.older;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** Reading the older screens: the shown fragment, the shown pager page, list adapters. */
final class Older {
    static Fragment shown(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isVisible() && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    static Fragment page(Fragment pager) {
        return shown(pager.getChildFragmentManager());
    }

    @SuppressWarnings("unchecked")
    static BaseQuickAdapter<Object, ?> adapter(View root, int id) {
        return (BaseQuickAdapter<Object, ?>) ((RecyclerView) root.findViewById(id)).getAdapter();
    }

    static void tap(BaseQuickAdapter<Object, ?> adapter, int position) {
        // The clicked view is passed as null, so only the position picks the item; with no
        // listener set this throws NullPointerException.
        adapter.getOnItemClickListener().onItemClick(adapter, null, position);
    }
}
