package com.inmobi.ads;

import com.inmobi.commons.core.utilities.uid.UidMap;

import java.util.HashMap;
import java.util.Map;

/** What an ad unit asks of the ad server for one placement, and how its ads are cached. */
final class AdPlacementConfig {
    private static final Map<Long, AdPlacementConfig> PLACEMENTS = new HashMap<>();

    final long placementId;
    /** "banner", "int" or "native". */
    final String adType;
    final String requestUrl;
    String adSize;
    String keywords;
    String requestSource;
    Map<String, String> extras;
    Map<String, String> requestParams;
    Map<String, String> additionalParams;
    UidMap uidMap = new UidMap();
    InMobiAdRequest.MonetizationContext monetizationContext = InMobiAdRequest.MonetizationContext.MONETIZATION_CONTEXT_ACTIVITY;
    /** Seconds. */
    int requestTimeout = 60;
    boolean preloaded;
    final CacheConfig cacheConfig = new CacheConfig();

    static final class CacheConfig {
        int minThreshold = 1;
        int fetchLimit = 1;
        int maxCacheSize = 1;
        /** Seconds that a cached ad may be served for. */
        long timeToLive = 3600;
    }

    AdPlacementConfig(long placementId, String adType, String requestUrl) {
        this.placementId = placementId;
        this.adType = adType;
        this.requestUrl = requestUrl;
        synchronized (PLACEMENTS) {
            PLACEMENTS.put(placementId, this);
        }
    }

    /** The config last made for the placement, or null. */
    static AdPlacementConfig forPlacement(long placementId) {
        synchronized (PLACEMENTS) {
            return PLACEMENTS.get(placementId);
        }
    }

    String isPreloaded() {
        return this.preloaded ? "1" : "0";
    }
}
