package com.norvavan.avatar.ui.adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the tabs of a {@link com.norvavan.avatar.ui.widget.TabLayout}: the layout of each
 * index, and how a tab's view looks when selected or not.
 */
public abstract class BaseTabAdapter<T> {
    private final List<T> tabs = new ArrayList<>();

    public abstract View onSelectChanged(View view, int index, T tab, boolean isSelect);

    /** The layout resource of the tab at index. */
    public abstract int getItemId(int index);

    public void setTabs(List<T> list) {
        tabs.clear();
        tabs.addAll(list);
    }

    public int getCount() {
        return tabs.size();
    }

    public T getTab(int index) {
        return tabs.get(index);
    }
}
