/*
 * Runs the live room's shopping-cart button. onCreate styles the button and sets up its Lottie
 * animation, onBind shows or hides it according to the template, and a tap inflates and shows the
 * goods panel. Item signals arrive through onCurrentItemChanged and onItemUpdated. The current
 * item is kept so the panel gets it when first shown, while updates that come before inflation are
 * dropped. After each animation end, replayCartAnimation calls b() on the view 5 seconds later,
 * until stopCartAnimation removes the pending runnable.
 */
package com.kwad.sdk.live.ec.presenter.goods;

import android.animation.Animator;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;

import com.kuaishou.merchant.message.nano.LiveRoomSignalMessage;
import com.kwad.lottie.LottieAnimationView;
import com.kwad.sdk.R;
import com.kwad.sdk.contentalliance.detail.DetailBasePresenter;
import com.kwad.sdk.core.log.Logger;
import com.kwad.sdk.core.report.adlog.AdLogReporter;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.live.ec.EcLiveGoodsPanel;
import com.kwad.sdk.live.mode.LiveInfoHelper;

public class LiveGoodsPanelPresenter extends DetailBasePresenter
        implements View.OnClickListener, LiveGoodsSignalHandler.OnCurrentItemChangeListener,
        LiveGoodsSignalHandler.OnItemUpdateListener {

    private View openCartButton;

    private ViewStub panelStub;

    private EcLiveGoodsPanel goodsPanel;
    private AdTemplate adTemplate;

    private LottieAnimationView cartAnimation;
    private LiveRoomSignalMessage.ItemInfo currentItem;

    private void initCartAnimation() {
        // Frames come from the images asset folder and data.json; a repeat count of 0 means each
        // run plays once, so the end callback fires after every run.
        cartAnimation.setImageAssetsFolder("images");
        cartAnimation.setRepeatCount(0);
        cartAnimation.setAnimation("data.json");
        cartAnimation.a(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        Logger.log("LiveGoodsPanelPresenter", "cart Animation cancel >>> " + hashCode());
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Logger.log("LiveGoodsPanelPresenter", "cart Animation end >>> " + hashCode());
                        // Replays the cart animation after a pause
                        cartAnimation.postOnAnimationDelayed(replayCartAnimation, 5000L);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        Logger.log("LiveGoodsPanelPresenter", "cart Animation start >>> " + hashCode());
                    }
                });
    }

    private void stopCartAnimation() {
        // Besides e() and d(), the frame goes back to 0 and the queued replayCartAnimation is
        // removed; without that removal a pending replay would still call b() after unbind.
        cartAnimation.e();
        cartAnimation.d();
        cartAnimation.setFrame(0);
        cartAnimation.removeCallbacks(replayCartAnimation);
    }

    @Override
    protected void onBind() {
        super.onBind();
        adTemplate = callerContext.adTemplate;
        // With the cart disabled, the button is hidden, no animation starts and no button show
        // report is sent.
        if (AdTemplateHelper.isShopCartDisabled(adTemplate)) {
            openCartButton.setVisibility(View.GONE);
        } else {
            openCartButton.setVisibility(View.VISIBLE);
            // b() is called only when the fragment reports itself visible to the user; the
            // cart-shown report goes out whenever the cart is enabled.
            if (callerContext.fragment.getUserVisibleHint()) {
                cartAnimation.b();
            }
            AdLogReporter.reportCartButtonShow(adTemplate);
        }
    }

    @Override
    public void onCurrentItemChanged(LiveRoomSignalMessage.ItemInfo curItem) {
        // Stored even before the panel is inflated, so the first show() receives the latest
        // current item.
        currentItem = curItem;
        if (goodsPanel != null) {
            goodsPanel.setCurrentItem(curItem);
        }
    }

    /**
     * true calls b(); false runs the full stop, including removing the pending replay.
     */
    public void setCartAnimating(boolean animating) {
        if (animating) {
            cartAnimation.b();
        } else {
            stopCartAnimation();
        }
    }

    @Override
    public void onItemUpdated(LiveRoomSignalMessage.ItemInfo itemInfo) {
        // Updates that arrive before the panel is inflated are not kept anywhere.
        if (goodsPanel != null) {
            goodsPanel.updateItem(itemInfo);
        }
    }

    private final Runnable replayCartAnimation = new Runnable() {
        @Override
        public void run() {
            cartAnimation.b();
        }
    };

    @Override
    protected void onCreate() {
        super.onCreate();

        panelStub = (ViewStub) findViewById(R.id.ksad_live_goods_panel_view_stub);
        openCartButton = findViewById(R.id.ksad_live_bottom_open_shop_car);
        openCartButton.setOnClickListener(this);

        GradientDrawable drawable = new GradientDrawable();
        // 0x4D000000 is black at alpha 0x4D (77 of 255, about 30%); the 18 dp radius is converted
        // with the display density, e.g. 54 px at density 3.0.
        drawable.setColor(0x4D000000);
        drawable.setCornerRadius(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0f,
                        openCartButton.getResources().getDisplayMetrics()));
        openCartButton.setBackground(drawable);

        cartAnimation = (LottieAnimationView) findViewById(R.id.ksad_live_shop_car);
        initCartAnimation();
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();

        stopCartAnimation();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (com.kwad.sdk.base.ui.UiUtils.isFastClick()) {
            return;
        }
        if (id == R.id.ksad_live_bottom_open_shop_car) {
            // The host's shopping listener, if one is set, is told first, with a shopping item
            // built from the template's live info.
            if (callerContext.homeParam.shoppingListener != null) {
                callerContext.homeParam.shoppingListener.onGoShoppingBtnClick(LiveInfoHelper.createShoppingItem(callerContext.adTemplate.mLiveInfo));
            }
            // The panel is inflated from its stub on the first click
            if (panelStub.getParent() != null) {
                goodsPanel = (EcLiveGoodsPanel) panelStub.inflate();
            }
            // Once inflated, a ViewStub is removed from its parent, so later clicks skip
            // inflation; the panel is then looked up by its own id on every click.
            goodsPanel = (EcLiveGoodsPanel) findViewById(R.id.ksad_live_goods_panel);
            AdLogReporter.reportCartButtonClick(adTemplate);
            // show() gets the last item from onCurrentItemChanged, which is still null if no
            // signal has arrived.
            goodsPanel.show(callerContext.fragment, callerContext.adTemplate, callerContext.homeParam.goodsPanelParam, currentItem, callerContext.goodsPanelCallback);
        }
    }
}
