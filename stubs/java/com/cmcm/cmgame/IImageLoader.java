/*
 * Stand-in for the cmcm mini-game SDK's image loader hook (the app implements it; the stand-in
 * SDK has no game icons to load).
 */
package com.cmcm.cmgame;

import android.content.Context;
import android.widget.ImageView;

public interface IImageLoader {
    void loadImage(Context context, String url, ImageView into, int defaultRes);
}
