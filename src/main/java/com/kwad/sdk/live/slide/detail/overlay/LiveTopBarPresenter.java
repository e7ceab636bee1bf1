/*
 * Sets up the live page's top bar and its close button, and reports the stay when that button
 * closes the page. onInit looks up the views and the padding once. onBind records the wall-clock
 * entry time and picks the layout from the ad's page scene. Clicks are filtered for fast repeats
 * before exitLivePage reports, marks the detail context as exited and finishes the activity.
 */
package com.kwad.sdk.live.slide.detail.overlay;

import android.app.Activity;
import android.view.View;

import com.kwad.sdk.R;
import com.kwad.sdk.click.kwai.ClickUtils;
import com.kwad.sdk.contentalliance.detail.DetailPresenter;
import com.kwad.sdk.core.report.adlog.AdLogReporter;
import com.kwad.sdk.internal.api.SceneImpl;
import com.kwad.sdk.utils.ResUtils;

public class LiveTopBarPresenter extends DetailPresenter implements View.OnClickListener {

    /**
     * Wall-clock milliseconds at bind; exitLivePage subtracts this to get the stay.
     */
    private long enterTime;
    private int horizontalPadding;
    private View topBar;
    private View closeButton;

    private void exitLivePage() {
        // Stay is wall time since bind in seconds, with reason 5. Setting exited stops
        // LiveBackgroundPresenter from reporting the stay a second time.
        AdLogReporter.reportPlayProgress(detailContext.adTemplate, (System.currentTimeMillis() - enterTime) / 1000, 5);
        detailContext.exited = true;
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onBind() {
        super.onBind();
        enterTime = System.currentTimeMillis();
        int visible = View.GONE;
        SceneImpl adScene = detailContext.adTemplate.mAdScene;
        // Page scene 9 shows the close button and drops the left padding. Any other scene, or a
        // missing scene, hides the button and pads both sides.
        if (adScene != null && adScene.getPageScene() == 9) {
            topBar.setPadding(0, 0, horizontalPadding, 0);
            visible = View.VISIBLE;
        } else {
            topBar.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }
        closeButton.setVisibility(visible);
    }

    @Override
    protected void onInit() {
        super.onInit();

        closeButton = findViewById(R.id.ksad_close_btn);
        topBar = findViewById(R.id.ksad_live_top_bar);

        closeButton.setOnClickListener(this);
        horizontalPadding = ResUtils.getDimensionPixelSize(getContext(), R.dimen.ksad_live_padding);
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        // Clears key handling and focus from the close button; the click listener set in onInit
        // stays in place.
        closeButton.setOnKeyListener(null);
        closeButton.setFocusableInTouchMode(false);
        closeButton.clearFocus();
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickUtils judges to be a fast repeat is ignored.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (v == closeButton) {
            exitLivePage();
        }
    }
}
