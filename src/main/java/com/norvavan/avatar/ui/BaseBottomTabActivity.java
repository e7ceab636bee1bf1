/*
 * Sets up BaseTabActivity for bottom tabs by supplying the bottom-tab layout, the TabLayout found
 * in it, and a BaseBottomTabAdapter.
 */
package com.norvavan.avatar.ui;

import com.norvavan.avatar.R;
import com.norvavan.avatar.bean.BottomTab;
import com.norvavan.avatar.ui.adapter.BaseBottomTabAdapter;
import com.norvavan.avatar.ui.adapter.BaseTabAdapter;
import com.norvavan.avatar.ui.widget.TabLayout;

public class BaseBottomTabActivity extends BaseTabActivity<BottomTab> {


    @Override
    protected int onBindView() {
        return R.layout.base_activity_tab_bottom;
    }

    @Override
    public TabLayout getTabLayout() {
        return findViewById(R.id.my_tabLayout);
    }

    @Override
    public BaseTabAdapter<BottomTab> getAdapter() {
        // A new adapter is built on each call.
        return new BaseBottomTabAdapter();
    }


}
