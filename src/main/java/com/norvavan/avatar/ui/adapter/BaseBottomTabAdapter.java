/*
 * Draws the bottom tabs: getItemId picks a separate layout for the centre slot, and
 * onSelectChanged changes the title colour and icon of every other tab when its selection changes.
 */
package com.norvavan.avatar.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavan.avatar.R;
import com.norvavan.avatar.bean.BottomTab;
import com.norvavan.avatar.constant.GlobalConst;

public class BaseBottomTabAdapter extends BaseTabAdapter<BottomTab> {


    @Override
    public View onSelectChanged(View view, int index, BottomTab tab, boolean isSelect) {
        // The centre slot is index 1, or index 2 when the game tab is shown; for example, with
        // SHOW_GAME_TAB true, indexes 0, 1 and 3 get the normal styling and index 2 is left as
        // inflated.
        int center_index = 1;
        if (GlobalConst.SHOW_GAME_TAB) {
            center_index = 2;
        }
        // The centre tab and null tabs are returned untouched, so their look comes only from their
        // layout.
        if (index != center_index && tab != null) {
            TextView textView = (TextView) view.findViewById(R.id.tab_name);
            ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
            textView.setText(tab.getTitle());
            if (isSelect) {
                textView.setTextColor(view.getContext().getResources()
                        .getColor(tab.getColorIdEnable()));
                imageView.setImageResource(tab.getImageIdEnable());
            } else {
                textView.setTextColor(view.getContext().getResources()
                        .getColor(tab.getColorIdDisable()));
                imageView.setImageResource(tab.getImageIdInDisable());
            }

        }
        return view;
    }


    @Override
    public int getItemId(int index) {
        int center_index = 1;
        if (GlobalConst.SHOW_GAME_TAB) {
            center_index = 2;
        }
        // Uses the same centre rule as onSelectChanged, so change both together.
        if (index != center_index) {
            return R.layout.tab_bottom;
        } else {
            return R.layout.tab_bottom_diy;
        }
    }


}
