/*
 * Stand-in for the GDT (Tencent ads) ad size: width and height as given (or the
 * ViewGroup.LayoutParams constants).
 */
package com.qq.e.ads.nativ;

public class ADSize {

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
