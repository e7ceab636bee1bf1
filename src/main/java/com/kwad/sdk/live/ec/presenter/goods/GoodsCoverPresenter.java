/*
 * Fills a goods list item's cover image, index tag, introducing marker and background from
 * callerContext.model and the item's list position. onCreate looks up the views once, and onBind
 * sets them again for each bound item.
 */
package com.kwad.sdk.live.ec.presenter.goods;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.sdk.R;
import com.kwad.sdk.core.imageloader.ImageLoaderProxy;
import com.kwad.sdk.glide.c_2;
import com.kwad.sdk.glide.load.resource.bitmap.t;
import com.kwad.sdk.live.ec.kwai.LiveGoodsListAdapter;
import com.kwad.sdk.widget.WebpAnimationImageView;

public class GoodsCoverPresenter extends LiveGoodsListAdapter {

    private ImageView coverImage;
    private WebpAnimationImageView introducingImage;
    private TextView indexTag;
    private View introducingTag;
    private View rootView;
    private boolean introducingAnimStarted = false;

    @Override
    protected void onBind() {
        super.onBind();
        // The index number is hidden only for an introducing item at position 0; every other item,
        // including an introducing one further down, shows its sequence.
        if (callerContext.model.isIntroducing && callerContext.position == 0) {
            indexTag.setVisibility(View.GONE);
        } else {
            indexTag.setText(String.valueOf(callerContext.model.sequence));
            indexTag.setVisibility(View.VISIBLE);
        }

        if (callerContext.model.isIntroducing) {
            introducingTag.setVisibility(View.VISIBLE);


            // The same ksad_entry_blur_def_bg drawable is passed for both drawable arguments of
            // the load call.
            ImageLoaderProxy.INSTANCE.load(
                    callerContext.context, "https://static.example/anim/live_goods_item_introducing_anim.gif",
                    introducingImage, getContext().getResources().getDrawable(R.drawable.ksad_entry_blur_def_bg)
                    , getContext().getResources().getDrawable(R.drawable.ksad_entry_blur_def_bg));

            introducingImage.setVisibility(View.VISIBLE);
            // introducingAnimStarted is never reset, so playAnimation runs only on this
            // presenter's first introducing bind.
            if (introducingImage != null && !introducingAnimStarted) {
                introducingImage.playAnimation();
                introducingAnimStarted = true;
            }

        } else {
            introducingTag.setVisibility(View.GONE);
        }

        // The cover request is built from the model's picture url, ksad_live_goods_cover_bg for
        // both drawable arguments, and a 4 dp value turned into pixels by UiUtils.dip2px (12 px at
        // density 3.0).
        String coverUrl = callerContext.model.picInfo.url;
        c_2.a(callerContext.context)
                .a(coverUrl)
                .a(getContext().getResources().getDrawable(R.drawable.ksad_live_goods_cover_bg))
                .c(getContext().getResources().getDrawable(R.drawable.ksad_live_goods_cover_bg))
                .a(
                        new com.kwad.sdk.glide.load.i[]{
                                new com.kwad.sdk.glide.load.resource.bitmap.g(),
                                new t(com.kwad.sdk.base.ui.UiUtils.dip2px(getContext(), 4.0f))
                        })
                .a(coverImage);
        // Colors are #AARRGGBB: introducing items get a tint at alpha 0x14 (20 of 255, about 8%
        // opacity), all others opaque white.
        rootView.setBackgroundColor(Color.parseColor(
                callerContext.model.isIntroducing ? "#14FA4A05" : "#FFFFFFFF"
        ));
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        coverImage = (ImageView) findViewById(R.id.ksad_live_goods_item_cover);
        indexTag = (TextView) findViewById(R.id.ksad_live_goods_item_index_tag);
        introducingTag = findViewById(R.id.ksad_live_goods_item_introducing_tag);
        rootView = findViewById(R.id.ksad_live_goods_item_root);
        introducingImage = (WebpAnimationImageView) findViewById(R.id.ksad_live_goods_item_introducing_image);

    }
}
