/*
 * Sends one goods-item exposure report the first time the item's root layout signals that it is
 * visible. onBind attaches visibleListener to the root KSFrameLayout and onUnbind detaches it. The
 * report carries the bound model's item id and list position, along with the template given to the
 * constructor.
 */
package com.kwad.sdk.live.ec.presenter.goods;

import android.view.View;

import com.kwad.sdk.R;
import com.kwad.sdk.core.report.adlog.AdLogReporter;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.live.ec.kwai.LiveGoodsListAdapter;
import com.kwad.sdk.widget.KSFrameLayout;
import com.kwad.sdk.widget.ViewVisibleListener;

import java.util.HashMap;
import java.util.Map;

public class GoodsExposurePresenter extends LiveGoodsListAdapter {

    private KSFrameLayout rootLayout;
    private AdTemplate adTemplate;

    private boolean exposed;

    public GoodsExposurePresenter(AdTemplate adTemplate) {
        this.adTemplate = adTemplate;
    }

    /**
     * Reads callerContext at call time, so the id and position are those of the item bound when
     * the view became visible.
     */
    private void reportExposure() {
        Map<String, Object> map = new HashMap<>();
        map.put("itemId", callerContext.model.itemId);
        map.put("businessGoodsPosition", callerContext.position);
        // Sent through reportGoodsItemShow with the item id and list position.
        AdLogReporter.reportGoodsItemShow(adTemplate, map);
    }

    @Override
    protected void onBind() {
        super.onBind();
        rootLayout.setViewVisibleListener(visibleListener);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        rootLayout = (KSFrameLayout) findViewById(R.id.ksad_live_goods_item_root);
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        rootLayout.setViewVisibleListener(null);
    }

    // Reports the exposure only once per presenter
    private ViewVisibleListener visibleListener =
            new ViewVisibleListener() {
                @Override
                public void onViewVisible(View view) {
                    if (!GoodsExposurePresenter.this.exposed) {
                        reportExposure();
                        // Set after the report and not cleared in onUnbind, so rebinding this
                        // presenter to another item sends no exposure for that item.
                        exposed = true;
                    }
                }
            };

}
