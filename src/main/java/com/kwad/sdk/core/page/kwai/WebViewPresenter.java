/*
 * Loads the ad's web page into a nested-scrolling WebView and exposes a JavaScript bridge named
 * KwaiAd to it. onBind takes the ad template from the DetailCallerContext, builds a
 * JsBridgeContext holding the template and the view, and registers four handlers on a new
 * JsBridge. Three of them share that context. It then loads the ad's web URL. onDestroy releases
 * the bridge before destroying the view.
 */
package com.kwad.sdk.core.page.kwai;

import com.kwad.sdk.R;
import com.kwad.sdk.core.page.recycle.DetailCallerContext;
import com.kwad.sdk.core.page.recycle.NestedScrollWebView;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.core.webview.JsBridgeContext;
import com.kwad.sdk.core.webview.jshandler.WebCardConvertHandler;
import com.kwad.sdk.core.webview.jshandler.WebCardGetDataHandler;
import com.kwad.sdk.core.webview.jshandler.WebCardLogHandler;
import com.kwad.sdk.core.webview.jshandler.WebCardScrollHandler;
import com.kwad.sdk.core.webview.kwai.JsBridge;
import com.kwad.sdk.mvp.Presenter;
import com.kwad.sdk.utils.WebViewSettingsHelper;

public class WebViewPresenter extends Presenter {
   private JsBridgeContext bridgeContext;
   /**
    * Scroll events from the page are received but ignored.
    */
   private WebCardScrollHandler.ScrollListener scrollListener = new WebCardScrollHandler.ScrollListener() {
      @Override
      public void onScroll(int delta) {
      }
   };
   private NestedScrollWebView webView;
   private JsBridge jsBridge;

   private AdTemplate adTemplate;

   /**
    * Three handlers capture the current bridgeContext at registration, and the scroll handler gets
    * only the listener.
    */
   private void registerHandlers(JsBridge jsBridge) {
      jsBridge.registerHandler(new WebCardGetDataHandler(bridgeContext));
      jsBridge.registerHandler(new WebCardConvertHandler(bridgeContext));
      jsBridge.registerHandler(new WebCardScrollHandler(scrollListener));
      jsBridge.registerHandler(new WebCardLogHandler(bridgeContext));
   }

   private void setupWebView() {
      // Releasing first means a repeated setup destroys the previous bridge instead of leaving it
      // alive.
      releaseJsBridge();

      WebViewSettingsHelper.configure(webView);

      jsBridge = new JsBridge(webView);
      registerHandlers(jsBridge);

      // Page script reaches the bridge as window.KwaiAd. Injected objects appear only after the
      // next page load, so this must come before loadUrl.
      webView.addJavascriptInterface(jsBridge, "KwaiAd");
   }

   private void releaseJsBridge() {
      if (jsBridge != null) {
         jsBridge.destroy();
         jsBridge = null;
      }
   }

   private void initBridge() {
      bridgeContext = new JsBridgeContext();
      bridgeContext.adTemplate = adTemplate;
      bridgeContext.mode = 0;
      bridgeContext.webView = webView;
   }

   @Override
   protected void onBind() {
      super.onBind();
      adTemplate = ((DetailCallerContext) getCallerContext()).adTemplate;

      webView = (NestedScrollWebView) getRootView().findViewById(R.id.ksad_video_webView);
      webView.setTemplateData(adTemplate);
      webView.setNestedScrollingEnabled(true);

      // initBridge must run first. The handlers take bridgeContext when they are registered, and
      // reversing the order hands them null or a stale context.
      initBridge();
      setupWebView();

      webView.loadUrl(AdInfoHelper.getWebUrl(AdTemplateHelper.getAdInfo(adTemplate)));
      webView.onCreate();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // The bridge is destroyed before the WebView it is attached to.
      releaseJsBridge();

      webView.onDestroy();
   }
}
