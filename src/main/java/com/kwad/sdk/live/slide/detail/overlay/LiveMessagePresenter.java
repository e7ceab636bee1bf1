/*
 * Runs the live comment list. On bind it builds a fresh adapter, layout manager and
 * LiveMessageManager around the message RecyclerView. It subscribes to the player's long
 * connection so that pushed feed messages are parsed and handed to the manager, and it pauses or
 * resumes the manager as the page becomes hidden or visible. Player layout changes resize the list
 * to fit the space left beside the video. onUnbind undoes each registration and releases the
 * manager, which the next bind rebuilds.
 */
package com.kwad.sdk.live.slide.detail.overlay;

import android.app.Activity;
import android.widget.TextView;

import com.kuaishou.live.audience.LiveAudienceClient;
import com.kuaishou.live.kwai.LiveConnection;
import com.kuaishou.livestream.message.nano.LiveStreamMessages;
import com.kwad.sdk.R;
import com.kwad.sdk.contentalliance.detail.DetailBasePresenter;
import com.kwad.sdk.contentalliance.kwai.DetailPageListener;
import com.kwad.sdk.contentalliance.kwai.DetailPageListenerAdapter;
import com.kwad.sdk.core.log.Logger;
import com.kwad.sdk.live.slide.detail.kwai.LivePlayModule;
import com.kwad.sdk.live.slide.detail.message.LiveMessage;
import com.kwad.sdk.live.slide.detail.message.LiveMessageAdapter;
import com.kwad.sdk.live.slide.detail.message.LiveMessageLayoutManager;
import com.kwad.sdk.live.slide.detail.message.LiveMessageListener;
import com.kwad.sdk.live.slide.detail.message.LiveMessageManager;
import com.kwad.sdk.live.slide.detail.message.LiveMessageParser;
import com.kwad.sdk.live.slide.detail.message.LiveMessageRecyclerView;
import com.kwad.sdk.live.widget.SpaceItemDecoration;
import com.kwad.sdk.ui.kwai.UiUtils;
import com.yxcorp.livestream.longconnection.LongConnectionListener;

import java.util.List;

public class LiveMessagePresenter extends DetailBasePresenter {
  private LiveMessageManager messageController;
  private LivePlayModule livePlayModule;
  private LiveMessageRecyclerView messageList;
  private TextView tipText;
  private LiveConnection connection;
  /**
   * Pixel height from the ksad_live_message_default_height dimension, read once in onCreate and
   * used whenever no computed height fits.
   */
  private int defaultHeight;

  private DetailPageListener pageListener = new DetailPageListenerAdapter() {
    @Override
    public void onPageInvisible() {
      super.onPageInvisible();
      messageController.pause();
    }

    @Override
    public void onPageVisible() {
      super.onPageVisible();
      // Becoming visible both re-activates and resumes the manager; hiding only pauses it.
      messageController.setActive(true);
      messageController.resume();
    }
  };

  private LivePlayModule.LiveLayoutListener layoutListener = new LivePlayModule.LiveLayoutListener() {
    @Override
    public void onLayoutChanged(int width, int height, boolean isFullScreen,
                                int extraHeight) {
      if (!isFullScreen) {
        Activity activity = getActivity();
        if (activity == null) {
          return;
        }
        // Outside full screen the list gets the screen height minus the video height, the extra
        // height and a fixed 97 dp. For a 2340 px screen, a 1200 px video, no extra height and
        // density 3, that is 2340 - 1200 - 0 - 291 = 849 px. A result of zero or less, or full
        // screen, falls back to defaultHeight.
        int newHeight = UiUtils.getScreenHeight(activity) - height - extraHeight - UiUtils.dip2px(activity, 97);
        if (newHeight > 0) {
          messageList.setMathHeight(newHeight);
          return;
        }
      }
      messageList.setMathHeight(defaultHeight);
    }
  };

  /**
   * Set up message list
   */
  private void setupMessageList() {
    LiveMessageAdapter adapter = new LiveMessageAdapter();
    LiveMessageLayoutManager layoutManager = new LiveMessageLayoutManager(getContext());
    // Stacking from the end keeps the newest messages at the bottom of the list.
    layoutManager.setStackFromEnd(true);
    messageList.setMathHeight(defaultHeight);
    messageList.setLayoutManager(layoutManager);
    messageList.setItemAnimator(null);
    messageList.setAdapter(adapter);
    // The RecyclerView is found once in onCreate but this runs on every bind, so the 3 dp spacing
    // decoration is added only while none exists; otherwise the spacing would pile up.
    if (messageList.getItemDecorationCount() == 0) {
      messageList.addItemDecoration(new SpaceItemDecoration(UiUtils
              .dip2px(getContext(), 3)));
    }
    messageController = new LiveMessageManager(messageList, adapter, tipText);
  }

  private LongConnectionListener messageListener = new LongConnectionListener.SimpleListener() {
    @Override
    public void onFeedPush(LiveStreamMessages.SCFeedPush feedPush) {
      // One feed push can carry several messages, added in order; the null check covers pushes
      // that arrive after onUnbind has cleared the manager.
      List<LiveMessage> messages = LiveMessageParser.parse(feedPush);
      for (LiveMessage message : messages) {
        if (messageController != null) {
          Logger.log("live message tag", "live message received SCFeedPush");
          messageController.addMessage(message);
        }
      }
    }
  };

  /**
   * An empty listener published through callerContext in onBind and cleared in onUnbind.
   */
  private LiveMessageListener messageCallback = new LiveMessageListener() {
  };

  @Override
  protected void onBind() {
    super.onBind();
    setupMessageList();
    callerContext.pageListeners.add(pageListener);
    callerContext.liveMessageListener = messageCallback;
    livePlayModule = callerContext.livePlayModule;
    if (livePlayModule != null) {
      LiveAudienceClient livePlayer = livePlayModule.getLivePlayer();
      if (livePlayer != null) {
        // The listener is attached only when the play module has a player; otherwise connection
        // stays null and onUnbind skips removal.
        connection = livePlayer.getLongConnection();
        connection.addListener(messageListener);
      }
      livePlayModule.addLayoutListener(layoutListener);
    }
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    messageList = (LiveMessageRecyclerView) findViewById(R.id.ksad_message_list);
    tipText = (TextView) findViewById(R.id.ksad_message_tip);
    defaultHeight = messageList.getContext().getResources().getDimensionPixelSize(R.dimen.ksad_live_message_default_height);
  }

  @Override
  protected void onUnbind() {
    super.onUnbind();
    callerContext.pageListeners.remove(pageListener);
    callerContext.liveMessageListener = null;

    // The manager is released and dropped here, and onBind creates a new one.
    messageController.release();
    messageController = null;
    if (connection != null) {
      connection.removeListener(messageListener);
    }
    if (livePlayModule != null) {
      livePlayModule.removeLayoutListener(layoutListener);
    }
  }
}
