/*
 * Holds what a prefetch needs to name a placement: its id, extras, ad type and keywords, all fixed
 * at creation, while the monetization context can still be assigned afterwards. AdFormat.prefetch
 * reads only placementId, to look up that placement's config.
 */
package com.inmobi.ads;

import java.util.Map;

/** A request to fill a placement's ad cache ahead of its next ad. */
final class AdFetchRequest {
    final long placementId;
    final Map<String, String> extras;
    final String adType;
    final String keywords;
    InMobiAdRequest.MonetizationContext monetizationContext;

    private AdFetchRequest(long placementId, Map<String, String> extras, String adType, String keywords) {
        this.placementId = placementId;
        this.extras = extras;
        this.adType = adType;
        this.keywords = keywords;
    }

    static AdFetchRequest create(long placementId, Map<String, String> extras, String adType, String keywords) {
        return new AdFetchRequest(placementId, extras, adType, keywords);
    }
}
