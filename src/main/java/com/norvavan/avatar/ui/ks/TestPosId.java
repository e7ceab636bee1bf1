package com.norvavan.avatar.ui.ks;

/**
 * Ad position ids of the Kuaishou demo pages. The numbers are placeholders: Kuaishou assigns the
 * real ones, and the content SDK stand-in accepts any id.
 */
public enum TestPosId {
    POSID_CONTENT_PAGE(1L),
    POSID_HORIZONTAL_FEED_PAGE(2L);

    public final long posId;

    TestPosId(long posId) {
        this.posId = posId;
    }
}
