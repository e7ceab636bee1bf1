/*
 * Stand-in for the ark ad kit's loaded-ad handle. The stand-in kit loads no ad, so no instance is
 * ever handed out; onDestroy has nothing to release.
 */
package com.ark.adkit.basics.data;

public class ADMetaData {

    public void onDestroy() {
    }
}
