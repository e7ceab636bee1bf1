/*
 * Handles taps on a goods list item. The playback area opens a playback screen for the item's
 * playback video. Any other view given this listener, the root view or the buy button, opens the
 * goods detail page. Each path sends its own click report after navigating. The tags, template and
 * live module come from the constructor, and the item data is read from callerContext on each tap.
 */
package com.kwad.sdk.live.ec.presenter.goods;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.kwad.sdk.R;
import com.kwad.sdk.core.report.adlog.AdLogReporter;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.live.ec.LiveEcHelper;
import com.kwad.sdk.live.ec.kwai.LiveGoodsListAdapter;
import com.kwad.sdk.live.mode.LiveInfoHelper;
import com.kwad.sdk.live.slide.detail.kwai.LivePlayModule;
import com.kwad.sdk.utils.JumpUtils;

import java.util.HashMap;
import java.util.Map;

public class GoodsItemPresenter extends LiveGoodsListAdapter
        implements View.OnClickListener {

    private Button buyButton;
    private ViewGroup playbackContainer;

    private final String sourceTag;
    private final String pageTag;
    private final String entryTag;
    private AdTemplate adTemplate;
    private LivePlayModule livePlayModule;

    public GoodsItemPresenter(String sourceTag, String pageTag, String entryTag, AdTemplate adTemplate,
                              LivePlayModule livePlayModule) {
        this.sourceTag = sourceTag;
        this.pageTag = pageTag;
        this.entryTag = entryTag;
        this.adTemplate = adTemplate;
        this.livePlayModule = livePlayModule;
    }

    /**
     * Click report with the item id, title, price and list position, sent after the detail jump.
     */
    private void reportGoodsClick() {
        Map<String, Object> map = new HashMap<>();
        map.put("itemId", callerContext.model.itemId);
        map.put("itemName", callerContext.model.itemTitle);
        map.put("price", callerContext.model.price);
        map.put("businessGoodsPosition", callerContext.position);
        AdLogReporter.reportGoodsItemClick(adTemplate, map);
    }

    /**
     * Reports an element tap (elementType 141) with the item id, name and list position.
     */
    private void reportPlaybackClick() {
        Map map = new HashMap();
        map.put("elementType", 141);
        map.put("itemId", callerContext.model.itemId);
        map.put("itemName", callerContext.model.itemTitle);
        map.put("itemNum", callerContext.position);
        AdLogReporter.reportClick(adTemplate, map);
    }

    @Override
    protected void onBind() {
        super.onBind();
        getRootView().setOnClickListener(this);
        buyButton.setOnClickListener(this);
        // The playback area is shown only when the item has a non-empty playback url; its tap
        // listener is attached either way, but a GONE view gets no taps.
        if (!TextUtils.isEmpty(callerContext.model.playbackUrl)) {
            playbackContainer.setVisibility(View.VISIBLE);
        } else {
            playbackContainer.setVisibility(View.GONE);
        }
        playbackContainer.setOnClickListener(this);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        buyButton = (Button) findViewById(R.id.ksad_live_goods_item_button);
        playbackContainer = (ViewGroup) findViewById(R.id.ksad_live_goods_item_playback_container);
    }

    @Override
    public void onClick(View v) {
        // Quick repeat taps are dropped before any navigation or report.
        if (com.kwad.sdk.base.ui.UiUtils.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.ksad_live_goods_item_playback_container) {
            // Pauses the live stream before leaving for the playback screen.
            livePlayModule.pauseLive();

            // The playback page plays the goods' playback video through the template
            adTemplate.photoInfo.videoInfo.videoUrl = callerContext.model.playbackUrl;
            // The constructor's template object is changed in place before it goes into the
            // intent, so anything later reading that same object sees the playback url.
            Intent intent =
                    LiveEcHelper.createPlaybackIntent(
                            getContext(), adTemplate,
                            callerContext.model,
                            callerContext.model.itemId, sourceTag, 138, pageTag);
            getActivity().startActivity(intent);
            reportPlaybackClick();
        } else {
            // Root view and buy button both end here; the jump carries the item detail url plus
            // the live stream id and anchor id read from the template.
            com.kwad.sdk.ec.jump.EcJumpHelper.jumpToGoodsDetail(
                    v.getContext(), adTemplate, sourceTag, 138,
                    pageTag, callerContext.model.itemDetailUrl, LiveInfoHelper.getLiveStreamId(adTemplate),
                    LiveInfoHelper.getAnchorId(adTemplate));
            reportGoodsClick();
            // afterJump runs only on this branch, after the click report.
            JumpUtils.afterJump(v.getContext());
        }
    }
}
