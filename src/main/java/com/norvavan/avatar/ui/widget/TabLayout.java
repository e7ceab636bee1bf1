/*
 * A horizontal row of tabs, one inflated per adapter index, each getting an equal share of the
 * width. setAdapter builds the tabs and draws each one selected or not. A tap calls
 * setCurrentItem, which redraws every tab through the adapter and then reports the index to the
 * listener. currentItem is the one piece of state shared by both.
 */
package com.norvavan.avatar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norvavan.avatar.ui.adapter.BaseTabAdapter;

/**
 * A row of equal-width tabs built by a {@link BaseTabAdapter}; a tap selects its tab.
 */
public class TabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onSelectChanged(int position);
    }

    private BaseTabAdapter adapter;
    private OnTabSelectedListener listener;
    /**
     * -1 means no tab is selected, so setAdapter draws every tab unselected until setCurrentItem
     * runs.
     */
    private int currentItem = -1;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(BaseTabAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each index may use its own layout. attachToRoot is false because addView below adds
            // the tab with its own params.
            View view = LayoutInflater.from(getContext()).inflate(adapter.getItemId(i), this, false);
            final int index = i;
            view.setOnClickListener(v -> setCurrentItem(index));
            // A width of 0 with weight 1 gives each tab an equal share; for example, 4 tabs in
            // 1080 px get 270 px each.
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            // A selection made before setAdapter is kept when the tabs are rebuilt.
            adapter.onSelectChanged(view, i, adapter.getTab(i), i == currentItem);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Marks index selected and tells the listener. */
    @SuppressWarnings("unchecked")
    public void setCurrentItem(int index) {
        // The listener is told even when index was already selected, so tapping the current tab
        // again reports it again.
        currentItem = index;
        for (int i = 0; i < getChildCount(); i++) {
            adapter.onSelectChanged(getChildAt(i), i, adapter.getTab(i), i == index);
        }
        if (listener != null) {
            listener.onSelectChanged(index);
        }
    }
}
