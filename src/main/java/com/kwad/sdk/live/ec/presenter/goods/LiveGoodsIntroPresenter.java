/*
 * Shows a card for the item a live room is currently introducing, and opens that item's page when
 * the card is tapped. The listener callbacks drive it: onItemShow stores the item id and a webview
 * jump link, animates the card in and starts a goods request. For non-download ads, a successful
 * request swaps the stored link for the first returned detail URL. onItemHide animates the card
 * out. While the card is up, the ad logo's bottom margin is raised by the card's height.
 * onInitViews must run before any callback, because every view field is looked up there.
 */
package com.kwad.sdk.live.ec.presenter.goods;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kuaishou.merchant.message.nano.LiveRoomSignalMessage;
import com.kwad.sdk.R;
import com.kwad.sdk.api.core.fragment.KsFragment;
import com.kwad.sdk.contentalliance.detail.DetailPresenter;
import com.kwad.sdk.core.download.manager.DownloadManager;
import com.kwad.sdk.core.imageloader.ImageLoaderProxy;
import com.kwad.sdk.core.log.Logger;
import com.kwad.sdk.core.network.BaseRequest;
import com.kwad.sdk.core.network.BaseResultData;
import com.kwad.sdk.core.network.ResultCallback;
import com.kwad.sdk.core.network.ResultRequest;
import com.kwad.sdk.core.report.AdReporter;
import com.kwad.sdk.core.report.adlog.AdLogReporter;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.ec.jump.EcJumpHelper;
import com.kwad.sdk.internal.api.SceneImpl;
import com.kwad.sdk.live.anim.BezierInterpolator;
import com.kwad.sdk.live.ec.model.LiveGoodsInfo;
import com.kwad.sdk.live.ec.model.LiveGoodsResultData;
import com.kwad.sdk.live.ec.request.LiveGoodsRequest;
import com.kwad.sdk.live.mode.LiveInfoHelper;
import com.kwad.sdk.ui.kwai.KsViewUtils;
import com.kwad.sdk.utils.ReportUtils;
import com.kwad.sdk.widget.KsLogoView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveGoodsIntroPresenter extends DetailPresenter implements View.OnClickListener, GoodsIntroListener.Callback {
    private final AnimatorSet showAnimatorSet = new AnimatorSet();
    private final AnimatorSet hideAnimatorSet = new AnimatorSet();

    private View cardView;
    private ImageView goodsImageView;
    private TextView priceView;
    private TextView titleView;
    private TextView numView;

    private KsLogoView logoView;
    private Handler handler = new Handler();

    private ResultRequest<BaseRequest, LiveGoodsResultData> goodsRequest;
    private String itemId;
    private String detailUrl;
    private int logoBottomMargin;


    // Appends "0" to a price with one decimal, ".00" to a price without decimals
    private String formatPrice(String price) {
        if (price.contains(".")) {
            if (price.length() > 0 && price.substring(price.indexOf(".")).length() - 1 == 1) {
                price = price + "0";
            }
        } else {
            price = price + ".00";
        }
        return price;
    }

    /**
     * Does nothing while the logo is not visible. Otherwise it sets the bottom margin to the base
     * margin, plus the card height when showCard is true: for example 20 px + 120 px = 140 px
     * shown, and back to 20 px when hidden.
     */
    private void updateLogoMargin(boolean showCard) {
        if (logoView.getVisibility() != View.VISIBLE) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) logoView.getLayoutParams();
        layoutParams.bottomMargin = showCard ? logoBottomMargin + cardView.getHeight() : logoBottomMargin;
        logoView.setLayoutParams(layoutParams);
    }


    @Override
    protected void onBind() {
        super.onBind();
    }

    private void showGoodsCard(LiveRoomSignalMessage.ItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        KsFragment ksFragment = callerContext.fragment;
        // The card-show event is logged only when the fragment is resumed, visible and not fully
        // hidden, but the card is animated in either way.
        if (ksFragment.isResumed() && !ksFragment.isAllFragmentIsHidden() && ksFragment.isVisible()) {
            AdLogReporter.reportGoodsCardShow(callerContext.adTemplate);
        }
        final ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(cardView, "scaleX", 0f, 1.0f);
        final ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(cardView, "scaleY", 0f, 1.0f);
        BezierInterpolator bezierInterpolator = new BezierInterpolator(0.42f, 0.58f, 0.0f, 1.0f);
        scaleXIn.setInterpolator(bezierInterpolator);
        scaleYIn.setInterpolator(bezierInterpolator);
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(cardView, "alpha", 0f, 1.0f);
        fadeIn.setInterpolator(new BezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        cardView.setVisibility(View.VISIBLE);

        // Runs after layout so the card has real sizes, and the scale grows from its bottom
        // centre. For example, width 300 puts the pivot at x 150 and height 120 puts it at y 120.
        cardView.post(new Runnable() {
            @Override
            public void run() {
                cardView.setPivotX(cardView.getWidth() >> 1);
                cardView.setPivotY(cardView.getHeight());
            }
        });

        // The image is loaded only when the first image entry exists. Price, title and the 300 ms
        // scale and fade-in are applied to every item.
        if (itemInfo.imageUrl != null && itemInfo.imageUrl.length > 0) {
            if (itemInfo.imageUrl[0] != null) {
                ImageLoaderProxy.INSTANCE.load(callerContext.fragment, itemInfo.imageUrl[0].url, goodsImageView,
                        getContext().getResources().getDrawable(R.drawable.ksad_square_item_cover_bg),
                        getContext().getResources().getDrawable(R.drawable.ksad_square_item_cover_bg),
                        6.0f);
            }
        }

        // For example, a price of "9.9" is shown as "¥ 9.90".
        final String price = String.format("¥ %s", formatPrice(itemInfo.price));
        priceView.setText(price);
        titleView.setText(itemInfo.title);

        showAnimatorSet.playTogether(scaleXIn, scaleYIn, fadeIn);
        showAnimatorSet.setDuration(300L);
        showAnimatorSet.start();

        // A card that has not been measured yet has height 0, so the margin update is posted until
        // after layout. Otherwise the logo would only be raised by the base margin.
        if (cardView.getHeight() > 0) {
            updateLogoMargin(true);
        } else {
            logoView.post(new Runnable() {
                @Override
                public void run() {
                    updateLogoMargin(true);
                }
            });
        }
    }


    @Override
    public void onItemShow(LiveRoomSignalMessage.ItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        Logger.log("LiveCurrentIntroduceGoodsPresenter", "item info is:" + itemInfo.toString());
        itemId = itemInfo.itemId;
        // This link is the fallback target for clicks until requestGoodsInfo succeeds and replaces
        // it.
        detailUrl = "kwai://webview?url=" + itemInfo.jumpUrl;
        showGoodsCard(itemInfo);
        // Runs after the card is shown, so the card appears without waiting for the network.
        requestGoodsInfo();
    }

    @Override
    public void onItemHide(LiveRoomSignalMessage.ItemInfo itemInfo) {
        Logger.log("LiveCurrentIntroduceGoodsPresenter", "stop send item info");
        hideGoodsCard();
    }

    private void hideGoodsCard() {
        // Mirrors the show animation with a different scale curve. The logo margin is reset at
        // once, not when the 300 ms animation ends.
        final ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(cardView, "scaleX", 1.0f, 0f);
        final ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(cardView, "scaleY", 1.0f, 0f);
        BezierInterpolator bezierInterpolator = new BezierInterpolator(0.25f, 0.1f, 0.06f, 1.0f);
        scaleXOut.setInterpolator(bezierInterpolator);
        scaleYOut.setInterpolator(bezierInterpolator);
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(cardView, "alpha", 1.0f, 0f);
        fadeOut.setInterpolator(new BezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f));

        cardView.post(new Runnable() {
            @Override
            public void run() {
                cardView.setPivotX(cardView.getWidth() >> 1);
                cardView.setPivotY(cardView.getHeight());
            }
        });

        hideAnimatorSet.playTogether(scaleXOut, scaleYOut, fadeOut);
        hideAnimatorSet.setDuration(300L);
        hideAnimatorSet.start();
        updateLogoMargin(false);
    }

    //获取直播间商品跳转链接
    private void requestGoodsInfo() {
        // Download ads skip the request, because clicking them starts a download and never reads
        // detailUrl.
        if (AdTemplateHelper.isDownloadAd(callerContext.adTemplate)) {
            return;
        }

        if (TextUtils.isEmpty(itemId)) {
            return;
        }

        // Without a scene there is no promote id or comment to build the request params from, so
        // nothing is sent.
        SceneImpl sceneImpl = callerContext.adTemplate.mAdScene;
        if (sceneImpl == null) {
            return;
        }
        final LiveGoodsRequest.Params params = new LiveGoodsRequest.Params(sceneImpl.getPromoteId(),
                sceneImpl.getComment());
        params.itemId = itemId;
        String liveId = LiveInfoHelper.getLiveStreamId(callerContext.adTemplate.mLiveInfo);
        // When the live info yields no stream id, a fixed fallback id is sent in its place.
        params.liveStreamId = TextUtils.isEmpty(liveId) ? "12345" : liveId;
        params.extraInfo = LiveInfoHelper.getExtraInfo(callerContext.adTemplate);

        // An anonymous request whose parseResponse turns the raw JSON body into a
        // LiveGoodsResultData.
        goodsRequest = new ResultRequest() {
            protected LiveGoodsResultData parseGoodsResult(String rawData) throws JSONException {
                JSONObject jsonObject = new JSONObject(rawData);
                LiveGoodsResultData goodsResultData = new LiveGoodsResultData();
                goodsResultData.parseJson(jsonObject);
                return goodsResultData;
            }

            @Override
            protected BaseResultData parseResponse(String rawData) throws JSONException {
                return parseGoodsResult(rawData);
            }

            @Override
            protected BaseRequest createRequest() {
                return new LiveGoodsRequest(params);
            }
        };

        goodsRequest.load(new ResultCallback<BaseRequest, LiveGoodsResultData>() {
            @Override
            public void onError(BaseRequest request, int code, String errorMsg) {
                super.onError(request, code, errorMsg);
                Logger.log("request itemInfo", "onError: " + errorMsg);
            }

            @Override
            public void onSuccess(final BaseRequest request, final LiveGoodsResultData data) {
                // The handler belongs to the Looper of the thread that created the presenter.
                // Posting to it makes the detailUrl write happen on that thread, not on the
                // network callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<LiveGoodsInfo> list = data.liveGoodsInfos;
                        // Only the first entry is used. A null or empty list, or a null first
                        // entry, keeps the webview link set in onItemShow.
                        if (list != null && list.size() > 0 && list.get(0) != null) {
                            Logger.log("request itemInfo", "onSuccess: " + list.get(0).itemDetailUrl);
                            LiveGoodsIntroPresenter.this.detailUrl = list.get(0).itemDetailUrl;
                        }

                    }
                });
            }
        });

    }


    @Override
    protected void onInitViews() {
        super.onInitViews();

        cardView = findViewById(R.id.ksad_live_current_introduce_goods);
        goodsImageView = (ImageView) findViewById(R.id.ksad_goods_image);
        priceView = (TextView) findViewById(R.id.ksad_goods_price);
        titleView = (TextView) findViewById(R.id.ksad_goods_name);
        numView = (TextView) findViewById(R.id.ksad_goods_num);

        // The count view is always hidden by this presenter.
        numView.setVisibility(View.GONE);

        cardView.setOnClickListener(this);
        logoView = (KsLogoView) findViewById(R.id.ksad_ad_logo);
        // The base margin that updateLogoMargin adds the card height to and restores.
        logoBottomMargin = KsViewUtils.getDimensionPixelSize(getContext(), R.dimen.ksad_live_ad_logo_bottom_margin);
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        // Both animator sets are cancelled so a running animation stops driving the card after
        // unbind. Then the card is hidden and the logo margin is reset.
        if (hideAnimatorSet != null) {
            hideAnimatorSet.cancel();

        }
        if (showAnimatorSet != null) {
            showAnimatorSet.cancel();
        }

        cardView.setVisibility(View.GONE);
        updateLogoMargin(false);

    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped.
        if (KsViewUtils.isFastClick()) {
            return;
        }

        // The listener is told about every click that passes the debounce, before the
        // download-or-jump branch.
        if (callerContext.ecConfig.listener != null) {
            callerContext.ecConfig.listener.onCurrentGoodCardClick(LiveInfoHelper.getLiveStreamId(callerContext.adTemplate.mLiveInfo));
        }

        if (view == cardView) {
            // Download ads start a download, and the action is reported from its callback. Other
            // ads log the click and open Kwai with the stored detail link.
            if (AdTemplateHelper.isDownloadAd(callerContext.adTemplate)) {
                DownloadManager.startDownload(view.getContext(), callerContext.adTemplate, new DownloadManager.Callback() {
                    @Override
                    public void onAction() {
                        AdReporter.reportAction(callerContext.adTemplate, 19, (ReportUtils.ExtraInfo) null);
                    }
                }, callerContext.downloadParams, false);
            } else {
                AdLogReporter.reportGoodsCardClick(callerContext.adTemplate);
                EcJumpHelper.openKwai(view.getContext(), callerContext.adTemplate, callerContext.ecConfig.scene.getBackUrl(),
                        137, callerContext.ecConfig.scene.getPromoteId(), EcJumpHelper.convertJumpUrl(detailUrl),
                        LiveInfoHelper.getJumpSource(callerContext.adTemplate), LiveInfoHelper.getJumpExtra(callerContext.adTemplate));
            }
        }
    }

}
