/*
 * Shows an overlay when a live stream ends. During bind it registers a live-status listener with
 * the play module. On the end callback it blurs the author's avatar into the background, reveals
 * the page and wires author clicks to the profile screen; it also fetches end-of-stream statistics
 * for the stream id and fills the counters on the UI thread. Views are looked up in onCreate; the
 * template, live info, author name, watermark and ad logo are bound in onBind. onUnbind hides the
 * page, drops the listener and cancels any pending statistics request.
 */
package com.kwad.sdk.live.slide.detail.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kuaishou.live.audience.kwai.LiveStatusListener;
import com.kuaishou.live.audience.status.LiveStatus;
import com.kwad.sdk.R;
import com.kwad.sdk.contentalliance.detail.DetailBasePresenter;
import com.kwad.sdk.contentalliance.profile.home.ProfileHomeLauncher;
import com.kwad.sdk.contentalliance.profile.home.ProfileHomeParam;
import com.kwad.sdk.core.imageloader.ImageLoaderProxy;
import com.kwad.sdk.core.imageloader.KSImageLoader;
import com.kwad.sdk.core.imageloader.core.decode.DecodedResult;
import com.kwad.sdk.core.imageloader.core.listener.SimpleImageLoadingListener;
import com.kwad.sdk.core.log.Logger;
import com.kwad.sdk.core.network.Networking;
import com.kwad.sdk.core.network.RequestListenerAdapter;
import com.kwad.sdk.core.report.ReportUploader;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.internal.api.SceneImpl;
import com.kwad.sdk.live.mode.LiveEndResultData;
import com.kwad.sdk.live.mode.LiveInfo;
import com.kwad.sdk.live.mode.LiveInfoHelper;
import com.kwad.sdk.live.request.LiveEndRequest;
import com.kwad.sdk.live.slide.detail.kwai.LivePlayModule;
import com.kwad.sdk.ui.kwai.UiUtils;
import com.kwad.sdk.utils.StatusBarUtils;
import com.kwad.sdk.utils.UiThreadUtils;
import com.kwad.sdk.widget.KsLogoView;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveEndPagePresenter extends DetailBasePresenter {
  private AdTemplate adTemplate;
  private ImageView authorIcon;
  private TextView authorName;
  private LivePlayModule livePlayModule;
  /**
   * Created once in the constructor so the same instance is added in onBind and removed in
   * onUnbind; only onLiveEnd does any work.
   */
  private LiveStatusListener liveStatusListener;
  private ImageView background;
  private View pageLayout;
  private ImageView closeButton;
  private TextView watermark;
  private TextView nextText;
  private TextView watchPersonCount;
  private TextView likePersonCount;
  private TextView watchTime;
  /**
   * Resolved from the template in onBind and used as the fallback source of the stream id when the
   * play module has none.
   */
  private LiveInfo liveInfo;
  private KsLogoView logoView;
  /**
   * Kept so onUnbind can cancel a statistics request still in flight; stays null when no stream id
   * was found.
   */
  private Networking<LiveEndRequest, LiveEndResultData> endResultRequest;

  public LiveEndPagePresenter() {
    liveStatusListener = new LiveStatusListener() {
      @Override
      public void onLiveStatusChanged(LiveStatus statusDescription, boolean isLive) {
      }

      @Override
      public void onLiveEnd() {
        Logger.log("LiveBackground", "LiveEndPagePresenter on end" + System.currentTimeMillis());
        // The end page stays hidden until this callback, so the blur, click wiring and statistics
        // request all happen here rather than in onBind.
        refreshEndPage();
      }
    };
  }

  /**
   * Formats a millisecond duration as HH:MM:SS, or MM:SS under one hour, where minutes and seconds
   * are what remains after removing the larger units. For 3,725,000 ms: h = 1, m = 62 - 60 = 2, s
   * = 3725 - 120 - 3600 = 5, giving 01:02:05; 125,000 ms gives 02:05.
   */
  public static String formatDuration(long duration) {
    long h = duration / (1000 * 60 * 60);
    long m = duration / (1000 * 60) - (h * 60);
    long s = duration / 1000 - (m * 60) - (h * 60 * 60);
    String time;
    if (h > 0) {
      time = String.format("%02d:%02d:%02d", h, m, s);
    } else {
      time = String.format("%02d:%02d", m, s);
    }
    return time;
  }

  private void setIconBounds(Drawable drawable) {
    if (drawable == null) {
      return;
    }
    // setCompoundDrawables draws a drawable with its current bounds, so the logo must be given a
    // size of 42 x 16 dp first or it would not appear.
    drawable.setBounds(0, 0, UiUtils.dip2px(getContext(), 42), UiUtils.dip2px(getContext(), 16));
  }

  private void openAuthorProfile() {
    // Profile parameters come from the template and its live info; nothing is launched or reported
    // when the template has no scene.
    LiveInfo liveInfo = AdTemplateHelper.getLiveInfo(adTemplate);
    SceneImpl sceneImpl = adTemplate.mAdScene;
    if (sceneImpl != null) {
      ProfileHomeParam param = new ProfileHomeParam();
      param.mEntryScene = sceneImpl.entryScene;
      param.mAuthorId = LiveInfoHelper.getAuthorId(liveInfo);
      param.mAuthorIcon = LiveInfoHelper.getAuthorIcon(adTemplate);
      param.mAuthorName = LiveInfoHelper.getAuthorName(adTemplate);
      ProfileHomeLauncher.launch(getContext(), param);

      // The click is reported only after the profile screen has been launched.
      reportAuthorClick();
    }
  }

  private void reportCloseClick() {
    if (adTemplate != null) {
      ReportUploader.reportCloseClick(adTemplate);
    }
  }

  private void reportPageShow() {
    if (adTemplate != null) {
      ReportUploader.reportEndPageShow(adTemplate);
    }
  }

  private void reportAuthorClick() {
    ReportUploader.reportClick(adTemplate, 5, 3);
  }

  private void loadAuthorIcon() {
    String iconUrl = LiveInfoHelper.getAuthorIcon(adTemplate);
    // The bundled default icon is passed as the fallback image for the circular avatar.
    KSImageLoader.loadCircleIconWithoutStroke(authorIcon, iconUrl,
            getContext().getResources().getDrawable(R.drawable.ksad_live_default_icon));
  }

  private void bindAuthorInfo() {
    authorName.setText(LiveInfoHelper.getAuthorName(adTemplate));
    // The name is read from callerContext.adTemplate, which onBind has already copied into
    // adTemplate, so the author line and the watermark show the same author.
    String watermarkText = LiveInfoHelper.getAuthorName(callerContext.adTemplate);
    // A full-width at sign precedes the name, and the end logo sits as a left compound drawable 2
    // dp from the text.
    watermark.setText(String.format("＠%s", watermarkText));
    //水印
    final Drawable logo = getContext().getResources().getDrawable(R.drawable.ksad_live_end_logo);
    setIconBounds(logo);
    watermark.setCompoundDrawablePadding(UiUtils.dip2px(getContext(), 2));
    watermark.setCompoundDrawables(logo, null, null, null);
  }

  private void refreshEndPage() {
    String url = LiveInfoHelper.getAuthorIcon(adTemplate);
    // Without an icon url the background is made visible with whatever it already holds; the same
    // happens when decoding yields no bitmap.
    if (!TextUtils.isEmpty(url)) {

      ImageLoaderProxy.INSTANCE.load(callerContext.host.getContext(), url, KSImageLoader.IMGOPTION_NORMAL, new
              SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, DecodedResult result) {
                  super.onLoadingComplete(imageUri, view, result);
                  if (result != null && result.mBitmap != null) {
                    Bitmap bitmap = result.mBitmap;
                    // The avatar is shrunk to a tenth of each side before a radius-5 blur, so 1080
                    // x 1080 becomes 108 x 108 and the blur works on a hundredth of the pixels.
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 10,
                            bitmap.getHeight() / 10, false);
                    background.setVisibility(View.VISIBLE);
                    background.setImageBitmap(KSImageLoader.blur(LiveEndPagePresenter.this.getContext(), bitmap, 5));
                  } else {
                    background.setVisibility(View.VISIBLE);
                  }
                }
              });
    } else {
      background.setVisibility(View.VISIBLE);
    }

    // Click listeners for the avatar and name are attached only here, once the stream has ended.
    authorIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAuthorProfile();
      }
    });
    authorName.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAuthorProfile();
      }
    });
    pageLayout.setVisibility(View.VISIBLE);

    // The stream id comes from the play config first and falls back to the live info's
    // liveStreamId when that is empty or unavailable; with neither, no statistics request is sent.
    String streamId = "";
    if (livePlayModule != null && livePlayModule.getPlayConfig() != null) {
      streamId = livePlayModule.getPlayConfig().getLiveStreamId();
    }
    if (TextUtils.isEmpty(streamId)) {
      streamId = liveInfo.liveStreamId;
    }

    if (!TextUtils.isEmpty(streamId)) {
      final String liveStreamId = streamId;
      // A new Networking instance is created for each end event and stored in endResultRequest; it
      // sends a LiveEndRequest for this stream id and parses the reply body into
      // LiveEndResultData.
      endResultRequest = new Networking<LiveEndRequest, LiveEndResultData>() {
        @Override
        protected LiveEndRequest createRequest() {
          return buildRequest();
        }

        private LiveEndRequest buildRequest() {
          return new LiveEndRequest(liveStreamId);
        }

        @Override
        protected boolean enableCheck() {
          return false;
        }

        @Override
        protected LiveEndResultData parseData(String json) throws JSONException {
          return parseResult(json);
        }

        private LiveEndResultData parseResult(String json) throws JSONException {
          LiveEndResultData resultData = new LiveEndResultData();
          resultData.parseJson(new JSONObject(json));
          return resultData;
        }
      };
      endResultRequest.request(new RequestListenerAdapter<LiveEndRequest, LiveEndResultData>() {
        @Override
        public void onSuccess(LiveEndRequest request, LiveEndResultData result) {
          super.onSuccess(request, result);
          // A reply without push-end info leaves the counters as they were.
          if (result.mQLivePushEndInfo == null) {
            return;
          }
          final LiveEndResultData finalResult = result;
          // The text views are set inside a Runnable passed to UiThreadUtils.runOnUiThread, so
          // they are touched from the UI thread whatever thread delivers onSuccess.
          UiThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Logger.log("LiveBackground", "LiveEndPagePresenter on show" + System.currentTimeMillis());
              likePersonCount.setText(finalResult.mQLivePushEndInfo.mDisplayLikeUserCount);
              // The duration goes through formatDuration; the two counts are passed to setText
              // unchanged.
              watchTime.setText(formatDuration(finalResult.mQLivePushEndInfo.mLiveDuration));
              watchPersonCount.setText(finalResult.mQLivePushEndInfo.mDisplayWatchingUserCount);
            }
          });
        }

        @Override
        public void onError(LiveEndRequest request, int code, String msg) {
          super.onError(request, code, msg);
        }

        @Override
        public void onStartRequest(LiveEndRequest request) {
          super.onStartRequest(request);
        }
      });
    }
    // The show report is sent whether or not a stream id or statistics were found.
    reportPageShow();
  }

  private void closePage() {
    Activity activity = getActivity();
    if (activity != null) {
      activity.finish();
    }
  }

  private void hideLayout() {
    // Hiding on unbind makes a reused page start with the overlay hidden until the next end event.
    pageLayout.setVisibility(View.GONE);
  }

  private void adjustTopMargin() {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    // In immersive mode the status bar height is added to the close button's existing top margin;
    // because it adds rather than sets, each call shifts the button further, and onCreate is the
    // only caller.
    if (StatusBarUtils.isImmersive(activity)) {
      Context context = activity;
      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
      marginLayoutParams.topMargin += UiUtils.getStatusBarHeight(context);
    }
  }

  @Override
  protected void onBind() {
    super.onBind();
    // adTemplate and liveInfo must be set first, since the listener, loadAuthorIcon and
    // bindAuthorInfo all read them.
    adTemplate = callerContext.adTemplate;
    liveInfo = AdTemplateHelper.getLiveInfo(adTemplate);
    if (callerContext.livePlayModule != null) {
      livePlayModule = callerContext.livePlayModule;
      // Without a play module no listener is registered, so the end page never appears for this
      // item.
      livePlayModule.addLiveListener(liveStatusListener);
    }
    loadAuthorIcon();
    bindAuthorInfo();

    // The ad logo is bound and shown only for ad templates.
    if (AdTemplateHelper.isAd(adTemplate)) {
      logoView.bind(adTemplate);
      logoView.setVisibility(View.VISIBLE);
    } else {
      logoView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    pageLayout = findViewById(R.id.ksad_live_end_page_layout);
    authorIcon = (ImageView) findViewById(R.id.ksad_live_end_page_author_icon);
    background = (ImageView) findViewById(R.id.ksad_live_end_page_bg);
    closeButton = (ImageView) findViewById(R.id.ksad_live_end_page_close_btn);
    // Closing finishes the hosting activity if there is one, then reports the close click.
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closePage();
        reportCloseClick();
      }
    });
    adjustTopMargin();
    nextText = (TextView) findViewById(R.id.ksad_live_end_next_txt);
    watchPersonCount = (TextView) findViewById(R.id.ksad_live_end_detail_watch_person_count);
    likePersonCount = (TextView) findViewById(R.id.ksad_live_end_detail_like_person_count);
    watchTime = (TextView) findViewById(R.id.ksad_live_end_detail_watch_time);
    authorName = (TextView) findViewById(R.id.ksad_author_name_txt);
    watermark = (TextView) findViewById(R.id.ksad_live_end_water_mark);
    logoView = (KsLogoView) findViewById(R.id.ksad_live_end_ad_logo);
  }

  @Override
  protected void onUnbind() {
    super.onUnbind();
    hideLayout();
    // Mirrors the registration in onBind so the listener does not outlive the bound item; a
    // pending statistics request is cancelled as well.
    if (callerContext.livePlayModule != null) {
      livePlayModule.removeLiveListener(liveStatusListener);
    }
    if (endResultRequest != null) {
      endResultRequest.cancel();
    }
  }
}
