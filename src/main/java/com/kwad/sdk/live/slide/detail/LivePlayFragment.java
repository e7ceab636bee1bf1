/*
 * Builds one page of the live-stream detail pager. It inflates the live layout, reads the template
 * and pager index from its arguments, and assembles the presenter tree that renders the stream and
 * reports on it. createDetailParams puts the template, the index, an optional APK download helper
 * and a new live play module into the caller context that the presenters read, and it adds the
 * module's listeners to the page attach and page select lists. E-commerce presenters are added
 * only when the config enables them, and visibility changes are forwarded to the goods panel.
 */
package com.kwad.sdk.live.slide.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.R;
import com.kwad.sdk.contentalliance.detail.DetailBaseFragment;
import com.kwad.sdk.contentalliance.detail.DetailCallerContext;
import com.kwad.sdk.core.config.SdkConfigManager;
import com.kwad.sdk.core.log.Logger;
import com.kwad.sdk.core.mvp.CallerContext;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.ec.download.EcKwaiInfoManager;
import com.kwad.sdk.live.ec.presenter.LiveEcPresenter;
import com.kwad.sdk.live.ec.presenter.kwai.LiveGoodsDataPresenter;
import com.kwad.sdk.live.ec.presenter.goods.LiveGoodsIntroPresenter;
import com.kwad.sdk.live.ec.presenter.goods.LiveGoodsPanelPresenter;
import com.kwad.sdk.live.ec.presenter.kwai.LiveGoodsStatusPresenter;
import com.kwad.sdk.live.ec.presenter.goods.LiveOpenKwaiPresenter;
import com.kwad.sdk.live.ec.share.LiveMoreClickListener;
import com.kwad.sdk.live.kwai.LiveAdLogoPresenter;
import com.kwad.sdk.live.slide.detail.overlay.LiveBackgroundPresenter;
import com.kwad.sdk.live.slide.detail.overlay.LiveEndPagePresenter;
import com.kwad.sdk.live.slide.detail.overlay.LiveInfoPresenter;
import com.kwad.sdk.live.slide.detail.overlay.LiveMessagePresenter;
import com.kwad.sdk.live.slide.detail.overlay.LiveNetworkTipPresenter;
import com.kwad.sdk.live.slide.detail.overlay.LivePlayerViewPresenter;
import com.kwad.sdk.live.slide.detail.overlay.LiveSharePresenter;
import com.kwad.sdk.live.slide.detail.overlay.LiveStatePresenter;
import com.kwad.sdk.live.slide.detail.overlay.LiveTopBarPresenter;
import com.kwad.sdk.live.slide.detail.overlay.LiveWatchTimePresenter;
import com.kwad.sdk.mvp.Presenter;

import java.io.Serializable;

public class LivePlayFragment extends DetailBaseFragment {

    /**
     * Kept beyond createPresenter so that setUserVisibleHint can turn the panel's cart animation
     * on and off.
     */
    private LiveGoodsPanelPresenter goodsPanelPresenter;
    private TextureView textureView;
    private AdTemplate adTemplate;
    private int index;

    @Override
    protected int getLayoutId() {
        return R.layout.ksad_bussies_live_detail_layout;
    }

    @Override
    protected CallerContext createCallerContext() {
        return createDetailParams();
    }

    @Override
    public Presenter createPresenter() {
        Presenter presenter = new Presenter();
        presenter.addPresenter(new LiveEcPresenter());
        presenter.addPresenter(new LivePlayerViewPresenter());
        presenter.addPresenter(new LiveBackgroundPresenter());
        presenter.addPresenter(new LiveMessagePresenter());
        // goodsPanelPresenter stays null when e-commerce is off; setUserVisibleHint checks for
        // that.
        if (SdkConfigManager.isEcEnabled()) {
            // The data presenter notifies the panel, intro and status presenters registered on it
            // as listeners. The panel is registered for both goods-list events and panel events.
            LiveGoodsDataPresenter goodsPresenter = new LiveGoodsDataPresenter();
            goodsPanelPresenter = new LiveGoodsPanelPresenter();
            goodsPresenter.addGoodsListListener(goodsPanelPresenter);
            goodsPresenter.addGoodsPanelListener(goodsPanelPresenter);
            presenter.addPresenter(goodsPanelPresenter);

            LiveGoodsIntroPresenter introPresenter = new LiveGoodsIntroPresenter();
            goodsPresenter.addGoodsListListener(introPresenter);
            presenter.addPresenter(goodsPresenter);
            presenter.addPresenter(introPresenter);

            LiveGoodsStatusPresenter goodsStatus = new LiveGoodsStatusPresenter();
            goodsPresenter.addGoodsStatusListener(goodsStatus);
            presenter.addPresenter(goodsStatus);

            // The info manager is initialized with this fragment's context before
            // LiveOpenKwaiPresenter is added.
            EcKwaiInfoManager.INSTAANCE.init(getContext());
            presenter.addPresenter(new LiveOpenKwaiPresenter());
            presenter.addPresenter(new LiveAdLogoPresenter());
            presenter.addPresenter(new com.kwad.sdk.live.kwai.LiveAdActionPresenter());
            presenter.addPresenter(new com.kwad.sdk.live.kwai.LiveAdPlayReportPresenter());
            presenter.addPresenter(new LiveWatchTimePresenter());
        }
        // Exactly one of the two handlers is added: the more-click listener when e-commerce is on,
        // and the share presenter otherwise.
        presenter.addPresenter(SdkConfigManager.isEcEnabled() ? new LiveMoreClickListener() : new LiveSharePresenter());
        presenter.addPresenter(new LiveTopBarPresenter());
        presenter.addPresenter(new LiveInfoPresenter());
        presenter.addPresenter(new LiveStatePresenter());
        presenter.addPresenter(new LiveEndPagePresenter());
        presenter.addPresenter(new LiveNetworkTipPresenter());
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, the inflated root is still returned, and the template, index and
        // texture view stay unset.
        if (args == null) {
            Logger.e("LivePlayFragment", "bundle is null");
            return rootView;
        }

        index = args.getInt("KEY_INDEX_IN_VIEW_PAGER");
        Serializable data = getArguments().getSerializable("key_template");
        // Only an AdTemplate payload is accepted. Anything else, including null, is logged and
        // leaves the template and texture view unset.
        if (data instanceof AdTemplate) {
            adTemplate = (AdTemplate) data;

            // The texture view is looked up only in this branch, so it is set only when a valid
            // template has arrived.
            textureView = rootView.findViewById(R.id.ksad_live_player);
        } else {
            Logger.e("LivePlayFragment", "data is not instanceof AdTemplate:" + data);
        }
        return rootView;
    }


    /**
     * Builds the context shared by the presenters from this fragment's fields, so it holds
     * whatever template, index and texture view are set at the moment it runs.
     */
    protected DetailCallerContext createDetailParams() {
        DetailCallerContext detailParams = new DetailCallerContext();
        detailParams.fragment = this;
        detailParams.viewPager = viewPager;
        detailParams.sceneData = sceneData;
        detailParams.adTemplate = adTemplate;
        detailParams.position = index;
        // An APK download helper is created only for download-type ads. For other ads it stays
        // unset in the context, and LiveAdActionPresenter passes that value on to the click
        // handler.
        if (com.kwad.sdk.core.response.helper.AdInfoHelper.isDownloadType(com.kwad.sdk.core.response.helper.AdTemplateHelper.getAdInfo(adTemplate))) {
            detailParams.apkDownloadHelper = new com.kwad.sdk.core.download.helper.ApkDownloadHelper(adTemplate);
        }
        // The play module receives the template, this fragment, the texture view and the pager.
        // Its page attach listener and page select listener are added to the context's lists.
        com.kwad.sdk.live.slide.detail.kwai.LivePlayModule livePlayModule =
                new com.kwad.sdk.live.slide.detail.kwai.LivePlayModule(adTemplate, this, textureView, viewPager);
        detailParams.livePlayModule = livePlayModule;
        detailParams.attachListeners.add(livePlayModule.getPageAttachListener());
        detailParams.pageSelectListeners.add(livePlayModule.getPageSelectListener());
        return detailParams;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setCartAnimating receives the hint directly: true when the page becomes visible and
        // false when it is hidden.
        if (goodsPanelPresenter != null) {
            goodsPanelPresenter.setCartAnimating(isVisibleToUser);
        }
    }
}
