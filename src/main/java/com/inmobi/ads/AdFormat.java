package com.inmobi.ads;

import java.util.Map;
import java.util.TreeMap;

/** The kinds of placement, by the ad type that their config names. */
enum AdFormat {
    BANNER("banner"),
    INTERSTITIAL("int"),
    NATIVE("native");

    private final String adType;

    AdFormat(String adType) {
        this.adType = adType;
    }

    static AdFormat fromString(String adType) {
        for (AdFormat format : values()) {
            if (format.adType.equals(adType)) {
                return format;
            }
        }
        return null;
    }

    /** The extras in one stable form, keys sorted, to tell cached ads apart: "k1=v1&k2=v2". */
    static String extrasToString(Map<String, String> extras) {
        StringBuilder builder = new StringBuilder();
        if (extras != null) {
            for (Map.Entry<String, String> extra : new TreeMap<>(extras).entrySet()) {
                builder.append(builder.length() == 0 ? "" : "&").append(extra.getKey()).append('=').append(extra.getValue());
            }
        }
        return builder.toString();
    }

    /**
     * Sends a preload request for the placement of the fetch request, made from that placement's
     * AdPlacementConfig as the fetch request was, so that its ads land in the AdCache and none is served.
     */
    void prefetch(AdFetchRequest fetchRequest) {
        AdPlacementConfig placementConfig = AdPlacementConfig.forPlacement(fetchRequest.placementId);
        if (placementConfig == null) {
            return;
        }
        AdRequestHandler preloader = new AdRequestHandler(PRELOAD_LISTENER);
        preloader.placementConfig = placementConfig;
        preloader.hasServedAd = true;
        preloader.sendServerRequest(placementConfig, true);
    }

    /** A preload serves no ad unit: there is no one to tell. */
    private static final AdRequestHandler.AdRequestListener PRELOAD_LISTENER = new AdRequestHandler.AdRequestListener() {
        @Override
        public void onAdAssetsReady(long placementId, boolean ready) {
        }

        @Override
        public void onAdLoaded(long placementId, Ad ad) {
        }

        @Override
        public void onAdRequestFailed(long placementId, InMobiAdRequestStatus status) {
        }

        @Override
        public void onInterstitialAdLoaded(long placementId, Ad ad) {
        }

        @Override
        public void trackEvent(String type, String name, Map<String, Object> params) {
        }
    };
}
