/*
 * Stand-in for the GDT (Tencent ads) express ad view. The stand-in NativeExpressAD never loads an
 * ad, so no such view is handed out; render and destroy have nothing to do.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
    }
}
