/*
 * Shows a toast when the live long connection reports a state change or a client exception and the
 * device then has no network or is off Wi-Fi. networkTipState remembers the last tip so the same
 * toast is not repeated while that state holds. onUnbind removes both listeners and resets the
 * state.
 */
package com.kwad.sdk.live.slide.detail.overlay;

import com.kuaishou.live.audience.LiveAudienceClient;
import com.kuaishou.live.kwai.LiveConnection;
import com.kwad.sdk.contentalliance.detail.DetailBasePresenter;
import com.kwad.sdk.live.slide.detail.kwai.LivePlayModule;
import com.kwad.sdk.utils.NetworkUtils;
import com.kwad.sdk.utils.ToastUtils;
import com.yxcorp.livestream.longconnection.LiveLongConnectionServerException;
import com.yxcorp.livestream.longconnection.LongConnectionExceptionListener;
import com.yxcorp.livestream.longconnection.LongConnectionListener;
import com.yxcorp.livestream.longconnection.exception.ChannelException;
import com.yxcorp.livestream.longconnection.exception.ClientException;

public class LiveNetworkTipPresenter extends DetailBasePresenter {

  private LivePlayModule livePlayModule;
  private LiveConnection connection;
  private LiveAudienceClient session;
  private static final int TIP_NONE = 0;
  /**
   * Last tip shown: TIP_NONE, TIP_NO_NET or TIP_MOBILE_NET.
   */
  private int networkTipState;

  private static final int TIP_NO_NET = 1;
  private static final int TIP_MOBILE_NET = 2;

  private LongConnectionListener connectionListener = new LongConnectionListener.SimpleListener() {
    @Override
    public void onConnectionStateChanged() {
      super.onConnectionStateChanged();
      checkNetworkState();
    }
  };

  private LongConnectionExceptionListener exceptionListener = new LongConnectionExceptionListener() {
    // Channel and server exceptions are ignored; only client exceptions trigger a network check.
    @Override
    public void onChannelException(ChannelException e) {
    }

    @Override
    public void onServerException(LiveLongConnectionServerException e) {
    }

    @Override
    public void onClientException(ClientException e) {
      checkNetworkState();
    }
  };

  private void checkNetworkState() {
    if (!NetworkUtils.isNetworkConnected(getContext())) {
      if (networkTipState != TIP_NO_NET) {
        networkTipState = TIP_NO_NET;
        ToastUtils.showToast(getContext(), "请检查网络连接是否正常");
      }

    } else if (!NetworkUtils.isWifiConnected(getContext())) {
      if (networkTipState != TIP_MOBILE_NET) {
        networkTipState = TIP_MOBILE_NET;
        ToastUtils.showToast(getContext(), "当前为非Wi-Fi环境，请注意流量消耗");
      }
    }
  }

  @Override
  protected void onBind() {
    super.onBind();
    livePlayModule = callerContext.livePlayModule;
    if (livePlayModule != null) {
      session = livePlayModule.getLivePlayer();
      if (session != null) {
        connection = session.getLongConnection();
        connection.addListener(connectionListener);
        connection.addExceptionListener(exceptionListener);
      }
    }
  }

  @Override
  protected void onUnbind() {
    super.onUnbind();
    if (connection != null) {
      connection.removeListener(connectionListener);
      connection.removeExceptionListener(exceptionListener);
    }
    // Resetting lets the next bound item show each tip again.
    networkTipState = TIP_NONE;
  }
}
