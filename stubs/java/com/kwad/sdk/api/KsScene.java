/*
 * Stand-in for the Kuaishou content SDK's scene: the ad position id and the optional fields a page
 * is requested with.
 */
package com.kwad.sdk.api;

import java.io.Serializable;

/**
 * Built only through Builder, which takes the required position id up front; build() copies the
 * optional fields as set, and unset ones stay null or 0.
 */
public class KsScene implements Serializable {

    private final long posId;
    private final String promoteId;
    private final String comment;
    private final int userCommRateBuying;
    private final int userCommRateSharing;
    private final String backUrl;

    private KsScene(Builder builder) {
        posId = builder.posId;
        promoteId = builder.promoteId;
        comment = builder.comment;
        userCommRateBuying = builder.userCommRateBuying;
        userCommRateSharing = builder.userCommRateSharing;
        backUrl = builder.backUrl;
    }

    public long getPosId() {
        return posId;
    }

    public static class Builder {
        private final long posId;
        private String promoteId;
        private String comment;
        private int userCommRateBuying;
        private int userCommRateSharing;
        private String backUrl;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder promoteId(String promoteId) {
            this.promoteId = promoteId;
            return this;
        }

        public Builder setComment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder setUserCommRateBuying(int rate) {
            this.userCommRateBuying = rate;
            return this;
        }

        public Builder setUserCommRateSharing(int rate) {
            this.userCommRateSharing = rate;
            return this;
        }

        public Builder setBackUrl(String backUrl) {
            this.backUrl = backUrl;
            return this;
        }

        public KsScene build() {
            return new KsScene(this);
        }
    }
}
