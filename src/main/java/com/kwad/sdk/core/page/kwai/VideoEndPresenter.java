/*
 * Sets up the ad's feed video view as an end card each time the presenter is bound. The view gets
 * the ad template from the shared DetailCallerContext, a sound-enabled play config, and becomes
 * visible. Its end button either closes the page through the context's close listener or scrolls
 * the list to its second item. Its full-screen callbacks save and restore the list position.
 */
package com.kwad.sdk.core.page.kwai;

import android.view.View;

import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.core.page.recycle.DetailCallerContext;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.feed.widget.FeedVideoView;
import com.kwad.sdk.mvp.Presenter;

public class VideoEndPresenter extends Presenter {
   private int scrollPosition;

   @Override
   protected void onBind() {
      super.onBind();
      final DetailCallerContext page = (DetailCallerContext) getCallerContext();

      KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder().videoSoundEnable(true).build();
      final FeedVideoView endcard = (FeedVideoView) getRootView();
      endcard.bindView(page.adTemplate);
      endcard.setVideoPlayConfig(videoPlayConfig);
      endcard.setVisibility(View.VISIBLE);
      endcard.setOnEndBtnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The ad info decides whether the end button closes the page. The close listener
            // receives false as its second argument.
            if (AdInfoHelper.isCloseOnEnd(AdTemplateHelper.getAdInfo(page.adTemplate))) {
               if (page.closeListener != null) {
                  page.closeListener.onClose(VideoEndPresenter.this.getContext(), false);
               }
            } else {
               // Scrolls only when the adapter holds at least two items, so position 1 exists.
               // With a single item the click does nothing.
               if (page.recyclerView != null && page.recyclerView.getAdapter() != null && page.recyclerView.getAdapter().getItemCount() > 1) {
                  page.recyclerView.scrollToPosition(1);
               }
            }
         }
      });
      endcard.setWindowFullScreenListener(new FeedVideoView.WindowFullScreenListener() {
         @Override
         public void onEnterFullScreen() {
            // Unlike the click handler, both full-screen callbacks assume page.recyclerView is
            // non-null. The adapter position of the first shown item is saved here and scrolled
            // back to on exit.
            scrollPosition = page.recyclerView.getChildAdapterPosition(page.recyclerView.getChildAt(0));
         }

         @Override
         public void onExitFullScreen() {
            page.recyclerView.scrollToPosition(scrollPosition);
         }
      });
   }

   @Override
   protected void onUnbind() {
      super.onUnbind();
   }
}
