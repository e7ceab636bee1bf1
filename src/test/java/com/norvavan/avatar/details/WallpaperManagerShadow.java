package com.norvavan.avatar.details;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The device's wallpaper service, for Robolectric: its own WallpaperManager shadow reads an API 36
 * class that SDK 35 lacks. Keeps the bitmap the app sets.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    static Bitmap wallpaper;

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        return Shadow.newInstanceOf(WallpaperManager.class);
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }
}
