/*
 * Shows a goods item's price by formatting callerContext.model.price with the
 * ksad_live_goods_item_price_prefix string resource.
 */
package com.kwad.sdk.live.ec.presenter.goods;

import android.widget.TextView;

import com.kwad.sdk.R;
import com.kwad.sdk.live.ec.kwai.LiveGoodsListAdapter;

public class GoodsPricePresenter extends LiveGoodsListAdapter {

    private TextView priceText;

    @Override
    protected void onBind() {
        super.onBind();
        String format = getContext().getString(R.string.ksad_live_goods_item_price_prefix);
        // String.format puts the price into the resource's format specifier; the view itself was
        // found once in onCreate.
        priceText.setText(String.format(format, callerContext.model.price));
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        priceText = (TextView) findViewById(R.id.ksad_live_goods_item_price);
    }

}
