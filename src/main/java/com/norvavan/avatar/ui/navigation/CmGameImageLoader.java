/*
 * Loads an image from a URL into an ImageView with Glide for the cmgame library, showing
 * defaultRes both while loading and when loading fails.
 */
package com.norvavan.avatar.ui.navigation;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cmcm.cmgame.IImageLoader;

public class CmGameImageLoader implements IImageLoader {
    @Override
    public void loadImage(Context context, String url, ImageView into, int defaultRes) {
        RequestOptions requestOptions = new RequestOptions();
        // The same resource is used as the placeholder and as the error image.
        requestOptions.placeholder(defaultRes).error(defaultRes);
        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(into);
    }
}
