/*
 * Stand-in for the Kuaishou content SDK: no Kuaishou content is available. Pages load as empty
 * pages (see KsLoadManager); there is no video player to pause or resume.
 */
package com.kwad.sdk.api;

public class KsAdSDK {

    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    public static void pauseCurrentPlayer() {
    }

    public static void resumeCurrentPlayer() {
    }
}
