/*
 * Base activity that fills a TabLayout from a BaseTabAdapter and shows one fragment per selected
 * tab inside R.id.tab_content. Selections reach onSelectChanged, which reuses the fragment tagged
 * "tab"+index or asks createFragment for a new one, then hides the other tab fragments and shows
 * the chosen one. The selected index survives recreation under KEY_INDEX.
 */
package com.norvavan.avatar.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvavan.avatar.R;
import com.norvavan.avatar.ui.adapter.BaseTabAdapter;
import com.norvavan.avatar.ui.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of tabs: the subclass gives the layout, its {@link TabLayout} and adapter, the tabs and
 * the fragment of each index; the selected tab's fragment is shown in R.id.tab_content.
 */
public abstract class BaseTabActivity<T> extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private static final String KEY_INDEX = "tab_index";

    protected abstract int onBindView();

    public abstract TabLayout getTabLayout();

    public abstract BaseTabAdapter<T> getAdapter();

    protected List<T> getTabs() {
        return new ArrayList<>();
    }

    /** The fragment of index, or null where the tab shows none. */
    protected Fragment createFragment(int index) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onBindView());
        BaseTabAdapter<T> adapter = getAdapter();
        adapter.setTabs(getTabs());
        TabLayout tabLayout = getTabLayout();
        // The adapter gets its tabs before it is attached, and the listener is registered before
        // setCurrentItem, so the first selection can already reach onSelectChanged.
        tabLayout.setAdapter(adapter);
        tabLayout.setOnTabSelectedListener(this);
        if (adapter.getCount() > 0) {
            tabLayout.setCurrentItem(savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_INDEX));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_INDEX, getTabLayout().getCurrentItem());
    }

    @Override
    public void onSelectChanged(int position) {
        // After recreation the fragment manager restores tagged fragments. Looking them up by tag
        // first avoids adding a second copy of the same tab.
        Fragment target = getSupportFragmentManager().findFragmentByTag("tab" + position);
        if (target == null) {
            target = createFragment(position);
            if (target == null) {
                return;
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Only fragments whose tag starts with "tab" are hidden; untagged fragments are left
            // alone.
            if (fragment != target && fragment.getTag() != null && fragment.getTag().startsWith("tab")) {
                transaction.hide(fragment);
            }
        }
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(R.id.tab_content, target, "tab" + position);
        }
        // Allowing state loss keeps a selection made after onSaveInstanceState from throwing. Such
        // a change may then not survive recreation.
        transaction.commitAllowingStateLoss();
    }
}
