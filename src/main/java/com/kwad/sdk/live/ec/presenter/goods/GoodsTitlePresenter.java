/*
 * Sets a goods item's title text from callerContext.model.itemTitle.
 */
package com.kwad.sdk.live.ec.presenter.goods;

import android.widget.TextView;

import com.kwad.sdk.R;
import com.kwad.sdk.live.ec.kwai.LiveGoodsListAdapter;

public class GoodsTitlePresenter extends LiveGoodsListAdapter {

    private TextView titleText;

    @Override
    protected void onBind() {
        super.onBind();
        // The title view is looked up on every bind instead of in onCreate, which adds nothing
        // beyond the superclass.
        titleText = (TextView) findViewById(R.id.live_goods_item_title);
        titleText.setText(callerContext.model.itemTitle);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
    }

}
