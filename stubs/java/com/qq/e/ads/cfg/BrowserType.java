/*
 * Stand-in for the GDT (Tencent ads) browser setting; the stand-in ads open no page.
 */
package com.qq.e.ads.cfg;

public enum BrowserType {
    Default
}
