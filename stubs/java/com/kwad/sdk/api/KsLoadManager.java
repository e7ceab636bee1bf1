/*
 * Stand-in for the Kuaishou content SDK's page loader: every page is an empty page for the given
 * scene (no content, no live room, no feed); the schema of a shared item is not followed.
 */
package com.kwad.sdk.api;

public class KsLoadManager {

    KsLoadManager() {
    }

    public KsContentPage loadContentPage(KsScene scene) {
        return new KsContentPage(scene);
    }

    public KsContentPage loadLivePage(KsScene scene) {
        return new KsContentPage(scene);
    }

    public KsContentPage loadContentPageBySchema(KsScene scene, String schema) {
        return new KsContentPage(scene);
    }

    public KsHorizontalFeedPage loadHorizontalFeedPage(KsScene scene) {
        return new KsHorizontalFeedPage(scene);
    }
}
