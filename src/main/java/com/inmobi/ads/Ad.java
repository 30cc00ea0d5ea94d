package com.inmobi.ads;

import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** One ad of an ad server response: its markup and what it was fetched for. */
class Ad {
    final long placementId;
    final String placementType;
    final String adSize;
    final String impressionId;
    final String clientRequestId;
    final InMobiAdRequest.MonetizationContext monetizationContext;
    final String markup;
    /** SystemClock.elapsedRealtime() when the ad was received. */
    final long insertionTimestamp = SystemClock.elapsedRealtime();
    private final String markupType;
    private final Set<String> assetUrls;
    /** The placement extras that the ad was cached under, as AdFormat.extrasToString gives them. */
    String extras;

    private Ad(long placementId, String placementType, String adSize, String impressionId, String clientRequestId,
               InMobiAdRequest.MonetizationContext monetizationContext, String markupType, String markup, Set<String> assetUrls) {
        this.placementId = placementId;
        this.placementType = placementType;
        this.adSize = adSize;
        this.impressionId = impressionId;
        this.clientRequestId = clientRequestId;
        this.monetizationContext = monetizationContext;
        this.markupType = markupType;
        this.markup = markup;
        this.assetUrls = Collections.unmodifiableSet(assetUrls);
    }

    /** "html" or "inmobiJson". */
    String getAdType() {
        return this.markupType;
    }

    Set<String> getAssetUrls() {
        return this.assetUrls;
    }

    static final class Factory {

        private Factory() {
        }

        /**
         * The ad of an ad server's JSON, {"markupType": "html" or "inmobiJson", "pubContent": markup,
         * "assetUrls": [..]}; null for an ad that cannot be read.
         */
        static Ad create(JSONObject json, long placementId, String placementType, String adSize, String impressionId,
                         String clientRequestId, InMobiAdRequest.MonetizationContext monetizationContext) {
            String markupType = json.optString("markupType");
            String markup = json.optString("pubContent", null);
            if (markup == null || !("html".equalsIgnoreCase(markupType) || "inmobiJson".equalsIgnoreCase(markupType))) {
                return null;
            }
            Set<String> assetUrls = new LinkedHashSet<>();
            JSONArray urls = json.optJSONArray("assetUrls");
            for (int i = 0; urls != null && i < urls.length(); i++) {
                assetUrls.add(urls.optString(i));
            }
            return new Ad(placementId, placementType, adSize, impressionId, clientRequestId, monetizationContext,
                    markupType, markup, assetUrls);
        }
    }
}
