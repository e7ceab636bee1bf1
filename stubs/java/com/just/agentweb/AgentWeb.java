/*
 * Wraps a new WebView in a FrameLayout, which the constructor adds straight to the builder's
 * parent. An optional progress line sits on top; its height is the dp value times display density,
 * rounded (4 dp at density 2.75 gives 11 px). The web client reports page start, finish and
 * main-frame errors back here. Start clears the error flag, finish removes the error view only if
 * that load had no error, and an error inflates the view once and re-adds it when detached.
 * Location, camera or microphone requests are refused when the interceptor returns true; otherwise
 * only permissions the app already holds are granted, without prompting. After
 * WebLifeCycle.onDestroy, JavaScript calls, pause, resume, error views and a second destroy do
 * nothing.
 */
package com.just.agentweb;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView put into a given parent, built with a small builder: an optional progress line on
 * top, an optional error view for a failed main frame (a click on it reloads), a permission
 * interceptor and the handling of links to other apps. Use
 * {@code with(fragment).setAgentWebParent(...)...createAgentWeb().ready().go(url)}.
 */
public class AgentWeb {

    /** How strictly the WebView is set up; STRICT_CHECK turns file access off. */
    public enum SecurityType {
        STRICT_CHECK
    }

    private final AgentBuilder builder;
    private final FrameLayout container;
    private final WebView webView;
    private final Indicator indicator;
    private View errorView;
    private boolean mainFrameError;
    private boolean destroyed;
    private final JsAccessEntrace jsAccessEntrace = new JsAccessEntrace();
    private final WebLifeCycle webLifeCycle = new WebLifeCycle();

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireContext());
    }

    private AgentWeb(AgentBuilder b) {
        builder = b;
        container = new FrameLayout(b.context);
        webView = new WebView(b.context);
        container.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (b.indicatorHeightDp > 0) {
            indicator = new Indicator(b.context, b.indicatorColor);
            int height = (int) (b.indicatorHeightDp * b.context.getResources().getDisplayMetrics().density + 0.5f);
            container.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        } else {
            indicator = null;
        }
        webView.setWebViewClient(new DefaultWebClient(this, b.openOtherPageWays, b.interceptUnknownUrl));
        webView.setWebChromeClient(new ChromeClient());
        b.parent.addView(container, b.layoutParams);
    }

    /** Sets up the WebView's settings. */
    public AgentWeb ready() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (builder.securityType == SecurityType.STRICT_CHECK) {
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    void onPageStarted() {
        mainFrameError = false;
    }

    void onPageFinished() {
        if (!mainFrameError) hideErrorView();
    }

    void onMainFrameError() {
        mainFrameError = true;
        if (builder.errorLayoutId == 0 || destroyed) return;
        if (errorView == null) {
            errorView = LayoutInflater.from(builder.context).inflate(builder.errorLayoutId, container, false);
            View target = builder.errorClickId == -1 ? null : errorView.findViewById(builder.errorClickId);
            (target != null ? target : errorView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorView();
                    webView.reload();
                }
            });
        }
        if (errorView.getParent() == null) container.addView(errorView);
    }

    private void hideErrorView() {
        if (errorView != null && errorView.getParent() != null) container.removeView(errorView);
    }

    /** Calls a JavaScript function of the page. */
    public class JsAccessEntrace {
        public void quickCallJs(String method) {
            if (!destroyed) webView.evaluateJavascript(method + "()", null);
        }
    }

    /** Passes the host's lifecycle on to the WebView. */
    public class WebLifeCycle {
        public void onPause() {
            if (!destroyed) webView.onPause();
        }

        public void onResume() {
            if (!destroyed) webView.onResume();
        }

        public void onDestroy() {
            if (destroyed) return;
            destroyed = true;
            webView.stopLoading();
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) parent.removeView(container);
            container.removeAllViews();
            webView.destroy();
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (indicator != null) indicator.setProgress(newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            boolean allow = !intercepted(permissions, "Location") && !granted(permissions).isEmpty();
            callback.invoke(origin, allow, false);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            List<String> resources = new ArrayList<>();
            List<String> permissions = new ArrayList<>();
            for (String resource : request.getResources()) {
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                    resources.add(resource);
                    permissions.add(Manifest.permission.CAMERA);
                } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                    resources.add(resource);
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }
            }
            String[] asked = permissions.toArray(new String[0]);
            if (asked.length == 0 || intercepted(asked, "Resource")) {
                request.deny();
                return;
            }
            List<String> grantedResources = new ArrayList<>();
            List<String> granted = granted(asked);
            for (int i = 0; i < asked.length; i++) {
                if (granted.contains(asked[i])) grantedResources.add(resources.get(i));
            }
            if (grantedResources.isEmpty()) request.deny();
            else request.grant(grantedResources.toArray(new String[0]));
        }

        private boolean intercepted(String[] permissions, String action) {
            PermissionInterceptor interceptor = builder.permissionInterceptor;
            return interceptor != null && interceptor.intercept(webView.getUrl(), permissions, action);
        }

        private List<String> granted(String[] permissions) {
            List<String> result = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(builder.context, p) == PackageManager.PERMISSION_GRANTED) result.add(p);
            }
            return result;
        }
    }

    /** A line across the top whose length follows the loading progress; gone at 100. */
    private static final class Indicator extends View {
        private final Paint paint = new Paint();
        private int progress;

        Indicator(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        void setProgress(int newProgress) {
            progress = newProgress;
            setVisibility(newProgress >= 100 ? GONE : VISIBLE);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        }
    }

    public static final class AgentBuilder {
        private final Context context;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor;
        private int indicatorHeightDp;
        private PermissionInterceptor permissionInterceptor;
        private SecurityType securityType;
        private int errorLayoutId;
        private int errorClickId = -1;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays;
        private boolean interceptUnknownUrl;

        private AgentBuilder(Context context) {
            this.context = context;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** A progress line of the given color and height (dp). */
        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            this.indicatorColor = color;
            this.indicatorHeightDp = heightDp;
            return this;
        }

        public AgentBuilder setPermissionInterceptor(PermissionInterceptor interceptor) {
            this.permissionInterceptor = interceptor;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            this.securityType = type;
            return this;
        }

        /** The layout shown when the main frame fails; clickId -1: a click anywhere on it reloads. */
        public AgentBuilder setMainFrameErrorView(int layoutId, int clickId) {
            this.errorLayoutId = layoutId;
            this.errorClickId = clickId;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.openOtherPageWays = ways;
            return this;
        }

        /** Links with schemes no web page has are not loaded. */
        public AgentBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public AgentWeb createAgentWeb() {
            if (parent == null) throw new IllegalStateException("setAgentWebParent first");
            return new AgentWeb(this);
        }
    }
}
