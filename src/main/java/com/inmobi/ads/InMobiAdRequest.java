package com.inmobi.ads;

/** What the publisher asks ads for. */
public final class InMobiAdRequest {

    private InMobiAdRequest() {
    }

    /** Where the ad is shown: in an activity of the app, or elsewhere. */
    public enum MonetizationContext {
        MONETIZATION_CONTEXT_ACTIVITY,
        MONETIZATION_CONTEXT_OTHER
    }
}
