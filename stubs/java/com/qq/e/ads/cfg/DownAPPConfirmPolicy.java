/*
 * Stand-in for the GDT (Tencent ads) download-confirm setting; the stand-in ads download nothing.
 */
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    NOConfirm
}
