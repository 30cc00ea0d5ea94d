/*
 * Serves ads for one placement, taking them first from the shared ad cache and otherwise asking
 * the ad server, then handling the server's answer as the AdServerRequest listener.
 * requestAdMarkup tries getCachedAd, which purges expired ads and may top the cache up; on a miss
 * it calls sendServerRequest, whose result comes back through onResponse or onError. onResponse
 * parses the body, stores ads in AdCache, notifies the listener and starts asset downloads, whose
 * outcome the asset callback reports per placement. All paths share placementConfig, the
 * hasServedAd flag and requestStartTime.
 */
package com.inmobi.ads;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.inmobi.ads.cache.AssetBatch;
import com.inmobi.ads.cache.AssetBatchCallback;
import com.inmobi.ads.cache.AssetStore;
import com.inmobi.ads.cache.MediaAsset;
import com.inmobi.ads.cache.MediaCache;
import com.inmobi.commons.core.utilities.SizeUtils;
import com.inmobi.commons.sdk.SdkContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener in sendServerRequest, so onResponse and onError receive the
 * outcome of every request this handler sends.
 */
class AdRequestHandler implements AdServerRequest.Listener {
    /**
     * requestAdMarkup, onResponse, onError and the asset callbacks read this without a null check,
     * so it has to be set before any of them run.
     */
    @Nullable
    AdPlacementConfig placementConfig;
    /**
     * Set once a cached ad is handed out or an interstitial top-up is sent; while true, onResponse
     * and onError skip failure callbacks and first-ad delivery, so a later response only fills the
     * cache. Nothing here resets it.
     */
    boolean hasServedAd = false;
    /**
     * Single timestamp from the last sendServerRequest, used for every latency value, so
     * overlapping requests share it.
     */
    long requestStartTime = 0;
    @NonNull
    final AdCache adCache;
    @NonNull
    final AdRequestListener listener;
    /**
     * Attached only to the first ad's asset batch in cacheAdAssets. On success it collects the
     * distinct placement ids of cached ads that use each fetched URL, adds this handler's own
     * placement, and reports each one once. Example: URL 1 used by placements 7 and 9, URL 2 by 9,
     * own placement 7 gives callbacks for 7 then 9.
     */
    private final AssetBatchCallback assetCallback = new AssetBatchCallback() {
        @Override
        public final void onAssetsFetchSuccess(AssetBatch assetBatch) {
            // A list with a contains check keeps ids in first-seen order without duplicates.
            List<Long> arrayList = new ArrayList<>();
            String eventName;
            if (assetBatch != null) {
                for (MediaAsset mediaAsset : assetBatch.assets) {
                    Map hashMap = new HashMap();
                    hashMap.put("url", mediaAsset.url);
                    hashMap.put("latency", mediaAsset.latency);
                    hashMap.put("size", SizeUtils.formatSize(mediaAsset.size));
                    hashMap.put("clientRequestId", assetBatch.clientRequestId);
                    // isCached separates an asset already present in the media cache from one just
                    // downloaded, which selects the event name.
                    if (mediaAsset.isCached) {
                        eventName = "GotCachedVideoAsset";
                    } else {
                        eventName = "VideoAssetDownloaded";
                    }
                    AdRequestHandler.this.listener.trackEvent("ads", eventName, hashMap);
                    List<Ad> adsForAsset = AdRequestHandler.this.adCache.getAdsForAsset(mediaAsset.url, AdRequestHandler.this.placementConfig == null ? null : AdRequestHandler.this.placementConfig.adSize);
                    for (Ad adToCache : adsForAsset) {
                        if (!arrayList.contains(Long.valueOf(adToCache.placementId))) {
                            arrayList.add(Long.valueOf(adToCache.placementId));
                        }
                    }
                }
            }
            // The own placement is always added, even for a null batch or when no cached ad
            // matched, so the requester is always told.
            if (!arrayList.contains(Long.valueOf(AdRequestHandler.this.placementConfig.placementId))) {
                arrayList.add(Long.valueOf(AdRequestHandler.this.placementConfig.placementId));
            }
            for (long placementId : arrayList) {
                AdRequestHandler.this.listener.onAdAssetsReady(placementId, true);
            }
        }

        @Override
        public final void onAssetsFetchFailure(AssetBatch assetBatch) {
            // Mirrors the success path but looks ads up with getAdsForFailedAsset, logs no
            // clientRequestId and reports false to every placement found.
            List<Long> arrayList = new ArrayList<>();
            if (assetBatch != null) {
                for (MediaAsset mediaAsset : assetBatch.assets) {
                    Map hashMap = new HashMap();
                    hashMap.put("url", mediaAsset.url);
                    hashMap.put("latency", mediaAsset.latency);
                    hashMap.put("size", SizeUtils.formatSize(mediaAsset.size));
                    AdRequestHandler.this.listener.trackEvent("ads", "VideoAssetDownloadFailed", hashMap);
                    List<Ad> adsForAsset = AdRequestHandler.this.adCache.getAdsForFailedAsset(mediaAsset.url, AdRequestHandler.this.placementConfig == null ? null : AdRequestHandler.this.placementConfig.adSize);
                    for (Ad adToCache : adsForAsset) {
                        if (!arrayList.contains(Long.valueOf(adToCache.placementId))) {
                            arrayList.add(Long.valueOf(adToCache.placementId));
                        }
                    }
                }
            }
            if (!arrayList.contains(Long.valueOf(AdRequestHandler.this.placementConfig.placementId))) {
                arrayList.add(Long.valueOf(AdRequestHandler.this.placementConfig.placementId));
            }
            for (long placementId : arrayList) {
                AdRequestHandler.this.listener.onAdAssetsReady(placementId, false);
            }
        }
    };

    public interface AdRequestListener {
        /**
         * assetsReady is true when the assets were fetched or none were needed, false when the
         * download failed.
         */
        void onAdAssetsReady(long placementId, boolean assetsReady);

        void onAdLoaded(long placementId, Ad ad);

        void onAdRequestFailed(long placementId, InMobiAdRequestStatus status);

        void onInterstitialAdLoaded(long placementId, Ad ad);

        void trackEvent(String eventType, String eventName, Map<String, Object> payload);
    }

    /**
     * AdCache is a singleton, so cached ads and their counts are shared with every other handler.
     */
    public AdRequestHandler(AdRequestListener adRequestListener) {
        this.listener = adRequestListener;
        this.adCache = AdCache.getInstance();
    }

    /**
     * Returns null on a JSON error or when every ad entry failed to build, and an empty list when
     * zero entries are read. Example: fetchLimit 3 and 5 ads sent parse only entries 0 to 2, with
     * ids requestId_0 to requestId_2; if all three yield null, the result is null.
     */
    private List<Ad> parseAdResponse(ResponseStatusMapper responseStatusMapper) {
        List<Ad> list;
        int i = 0;
        List<Ad> arrayList = new ArrayList();
        try {
            JSONObject response = new JSONObject(responseStatusMapper.response.getResponseBody());
            // getString throws JSONException when the key is absent, which sends control to the
            // ParsingError path.
            String requestId = response.getString("requestId").trim();
            JSONArray ads = response.getJSONArray("ads");
            if (ads != null) {
                int count = Math.min(responseStatusMapper.adRequest.fetchLimit, ads.length());
                while (i < count) {
                    // Each ad gets an id built from the trimmed requestId and its index in the
                    // array.
                    Ad ad = Ad.Factory.create(ads.getJSONObject(i), responseStatusMapper.adRequest.placementId, responseStatusMapper.adRequest.adType, responseStatusMapper.adRequest.adSize, requestId + "_" + i, responseStatusMapper.adRequest.clientRequestId, placementConfig.monetizationContext);
                    if (ad != null) {
                        arrayList.add(ad);
                    }
                    i++;
                }
                // Keeps "every ad failed to build" (null, reported as an internal error) apart
                // from a true zero (empty, reported as no fill).
                if (count > 0 && arrayList.isEmpty()) {
                    return null;
                }
            }
            list = arrayList;
        } catch (JSONException e) {
            Map hashMap2 = new HashMap();
            hashMap2.put("errorCode", "ParsingError");
            hashMap2.put("reason", e.getLocalizedMessage());
            hashMap2.put("latency", Long.valueOf(SystemClock.elapsedRealtime() - this.requestStartTime));
            hashMap2.put("im-accid", SdkContext.getAccountId());
            this.listener.trackEvent("ads", "ServerError", hashMap2);
            list = null;
        }
        return list;
    }

    /**
     * After purging expired ads, refills when the cached count for this placement, size, context
     * and extras is below minThreshold. Example: minThreshold 2 with 1 cached triggers a refill; 2
     * cached does not.
     */
    private void requestAdIfBelowThreshold() {
        if (this.placementConfig != null) {
            reportExpiredAds();
            if (this.adCache.countAds(this.placementConfig.placementId, this.placementConfig.adSize, this.placementConfig.monetizationContext, AdFormat.extrasToString(this.placementConfig.extras)) < this.placementConfig.cacheConfig.minThreshold) {
                if ("int".equals(this.placementConfig.adType)) {
                    // Marked before sending so the response only caches the ads and does not fire
                    // onInterstitialAdLoaded again.
                    this.hasServedAd = true;
                    sendServerRequest(this.placementConfig, true);
                    return;
                }
                sendFillRequest();
            }
        }
    }

    /**
     * Nothing is sent when AdFormat.fromString finds no format for the placement's adType.
     */
    private void sendFillRequest() {
        if (this.placementConfig != null) {
            AdFormat adFormat = AdFormat.fromString(this.placementConfig.adType);
            if (adFormat != null) {
                AdFetchRequest fetchRequest = AdFetchRequest.create(this.placementConfig.placementId, this.placementConfig.extras, this.placementConfig.adType, this.placementConfig.keywords);
                fetchRequest.monetizationContext = this.placementConfig.monetizationContext;
                adFormat.prefetch(fetchRequest);
            }
        }
    }

    /**
     * Returns the next cached ad for the key, or null on a miss. On a hit it marks hasServedAd,
     * logs AdCacheHit and, if the count is below minThreshold, refills the cache: native through
     * sendFillRequest, other types through a preload server request.
     */
    @Nullable
    final Ad getCachedAd(long placementId, String adSize, int minThreshold, InMobiAdRequest.MonetizationContext monetizationContext, String extras) {
        reportExpiredAds();
        Ad ad = null;
        // Checking the count first avoids calling getAd on an empty cache entry.
        if (this.adCache.countAds(placementId, adSize, monetizationContext, extras) != 0) {
            Ad cachedAd = this.adCache.getAd(placementId, adSize, monetizationContext, extras);
            if (cachedAd == null) {
                return ad;
            }
            this.hasServedAd = true;
            // The count is read again after getAd, so the threshold test sees the cache as it
            // stands after retrieval.
            int countAds = this.adCache.countAds(placementId, adSize, monetizationContext, extras);
            Map hashMap = new HashMap();
            hashMap.put("clientRequestId", cachedAd.clientRequestId);
            hashMap.put("im-accid", SdkContext.getAccountId());
            hashMap.put("isPreloaded", this.placementConfig.isPreloaded());
            this.listener.trackEvent("ads", "AdCacheHit", hashMap);
            if (countAds < minThreshold && this.placementConfig != null) {
                if ("native".equals(this.placementConfig.adType)) {
                    sendFillRequest();
                    return cachedAd;
                }
                sendServerRequest(this.placementConfig, true);
            }
            ad = cachedAd;
        }
        return ad;
    }

    /**
     * Returns the clientRequestId of either the cached ad or the new server request. A hit calls
     * onAdLoaded at once and, for INMOBIJSON ads, starts the asset download so onAdAssetsReady
     * follows; a miss sends a request whose preload flag is set only when isPreloaded() is "1".
     */
    final String requestAdMarkup() {
        Ad cachedAd = getCachedAd(this.placementConfig.placementId, this.placementConfig.adSize, this.placementConfig.cacheConfig.minThreshold, this.placementConfig.monetizationContext, AdFormat.extrasToString(this.placementConfig.extras));
        if (cachedAd == null) {
            if (this.placementConfig.isPreloaded().equals("1")) {
                return sendServerRequest(this.placementConfig, true);
            }
            return sendServerRequest(this.placementConfig, false);
        }
        this.listener.onAdLoaded(this.placementConfig.placementId, cachedAd);
        if ("INMOBIJSON".equalsIgnoreCase(cachedAd.getAdType())) {
            cacheAdAssets(new ArrayList<>(Arrays.asList(cachedAd)));
        }
        return cachedAd.clientRequestId;
    }

    /**
     * Copies the placement config into an AdRequestData, runs an AdServerRequest with this handler
     * as listener, logs ServerCallInitiated and returns the request's clientRequestId so later
     * events can be matched to it.
     */
    @NonNull
    final String sendServerRequest(AdPlacementConfig adPlacementConfig, boolean isPreload) {
        if (adPlacementConfig != null) {
            Map<String, String> requestParams = adPlacementConfig.requestParams;
            if (requestParams == null) {
                requestParams = new HashMap<>();
            }
            // Written into the config's own map, creating it when absent, so the flag persists on
            // the config and is overwritten by each call.
            requestParams.put("preload-request", String.valueOf(isPreload ? 1 : 0));
            adPlacementConfig.requestParams = requestParams;
        }
        AdRequestData adRequestData = new AdRequestData(adPlacementConfig.requestUrl, adPlacementConfig.placementId, adPlacementConfig.uidMap, MediaCache.getCacheInfo());
        adRequestData.keywords = adPlacementConfig.keywords;
        adRequestData.extras = adPlacementConfig.extras;
        adRequestData.adType = adPlacementConfig.adType;
        adRequestData.requestSource = adPlacementConfig.requestSource;
        adRequestData.fetchLimit = adPlacementConfig.cacheConfig.fetchLimit;
        adRequestData.requestParams = adPlacementConfig.requestParams;
        adRequestData.adSize = adPlacementConfig.adSize;
        // requestTimeout is multiplied by 1000 for both timeouts, e.g. 5 becomes 5000.
        adRequestData.connectTimeout = adPlacementConfig.requestTimeout * 1000;
        adRequestData.readTimeout = adPlacementConfig.requestTimeout * 1000;
        adRequestData.monetizationContext = adPlacementConfig.monetizationContext;
        adRequestData.additionalParams = adPlacementConfig.additionalParams;
        // Recorded before execute so reported latency covers the whole round trip.
        this.requestStartTime = SystemClock.elapsedRealtime();
        new AdServerRequest(adRequestData, this).execute();
        Map hashMap2 = new HashMap();
        hashMap2.put("isPreloaded", adPlacementConfig.isPreloaded());
        hashMap2.put("clientRequestId", adRequestData.clientRequestId);
        hashMap2.put("im-accid", SdkContext.getAccountId());
        this.listener.trackEvent("ads", "ServerCallInitiated", hashMap2);
        return adRequestData.clientRequestId;
    }

    /**
     * Each call starts a new thread, so the caller does not wait on AdCache.cacheAd.
     */
    final void cacheAdInBackground(final Ad ad) {
        new Thread() {
            @Override
            public final void run() {
                AdCache.cacheAd(ad);
            }
        }.start();
    }

    /**
     * A null parse result is reported as INTERNAL_ERROR and an empty one as NO_FILL after a
     * ServerNoFill event, both only when no ad has been served; otherwise ServerFill is logged and
     * the first ad's markup type picks the handling.
     */
    @Override
    public final void onResponse(ResponseStatusMapper responseStatusMapper) {
        List<Ad> ads = parseAdResponse(responseStatusMapper);
        HashMap hashMap;
        if (ads == null) {
            if (!this.hasServedAd) {
                this.listener.onAdRequestFailed(this.placementConfig.placementId, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR));
            }
        } else if (ads.size() == 0) {
            hashMap = new HashMap();
            hashMap.put("latency", Long.valueOf(SystemClock.elapsedRealtime() - this.requestStartTime));
            hashMap.put("isPreloaded", this.placementConfig.isPreloaded());
            hashMap.put("im-accid", SdkContext.getAccountId());
            this.listener.trackEvent("ads", "ServerNoFill", hashMap);
            if (!this.hasServedAd) {
                this.listener.onAdRequestFailed(this.placementConfig.placementId, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
            }
        } else {
            HashMap hashMap2 = new HashMap();
            hashMap2.put("numberOfAdsReturned", Integer.valueOf(ads.size()));
            hashMap2.put("latency", Long.valueOf(SystemClock.elapsedRealtime() - this.requestStartTime));
            hashMap2.put("isPreloaded", this.placementConfig.isPreloaded());
            hashMap2.put("im-accid", SdkContext.getAccountId());
            this.listener.trackEvent("ads", "ServerFill", hashMap2);
            // Only the first ad's type decides how the whole batch is handled.
            String adType = ads.get(0).getAdType();
            String extras = AdFormat.extrasToString(this.placementConfig.extras);
            Ad ad = ads.get(0);
            if (adType != null) {
                switch (adType.toUpperCase(Locale.ENGLISH)) {
                    case "HTML":
                        if (!"native".equals(this.placementConfig.adType)) {
                            // With nothing served yet, ad 0 goes straight to onAdLoaded and the
                            // rest are stored. Example: 3 ads and hasServedAd false store ads 1
                            // and 2; if already served, all 3 are stored.
                            int firstToCache = !this.hasServedAd ? 1 : 0;
                            this.adCache.storeAds(ads.subList(firstToCache, ads.size()), this.placementConfig.placementId, this.placementConfig.cacheConfig.maxCacheSize, this.placementConfig.adType, this.placementConfig.monetizationContext, extras);
                            if (!this.hasServedAd) {
                                this.listener.onAdLoaded(this.placementConfig.placementId, ad);
                                requestAdIfBelowThreshold();
                                break;
                            }
                        } else if (!this.hasServedAd) {
                            this.listener.onAdRequestFailed(this.placementConfig.placementId, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR));
                            return;
                        }
                        break;
                    case "INMOBIJSON":
                        // Interstitial placements store every ad and announce the first unless an
                        // ad was already served.
                        if ("int".equals(this.placementConfig.adType)) {
                            this.adCache.storeAds(ads.subList(0, ads.size()), this.placementConfig.placementId, this.placementConfig.cacheConfig.maxCacheSize, this.placementConfig.adType, this.placementConfig.monetizationContext, extras);
                            if (!this.hasServedAd) {
                                this.listener.onInterstitialAdLoaded(this.placementConfig.placementId, ad);
                            }
                        } else if ("native".equals(this.placementConfig.adType)) {
                            this.adCache.storeAds(ads, this.placementConfig.placementId, this.placementConfig.cacheConfig.maxCacheSize, this.placementConfig.adType, this.placementConfig.monetizationContext, extras);
                            if (!this.hasServedAd) {
                                // The native ad served may be an older cached one rather than the
                                // fresh first ad.
                                Ad cachedAd = this.adCache.getAd(this.placementConfig.placementId, this.placementConfig.adSize, this.placementConfig.monetizationContext, extras);
                                if (cachedAd != null) {
                                    if (!ad.getAssetUrls().equals(cachedAd.getAssetUrls())) {
                                        // Prepended when its assets differ, so cacheAdAssets
                                        // treats it as first and attaches the callback to its
                                        // assets.
                                        ads.add(0, cachedAd);
                                    }
                                    ad = cachedAd;
                                }
                                this.listener.onAdLoaded(this.placementConfig.placementId, ad);
                                requestAdIfBelowThreshold();
                            }
                        }
                        // Runs for every INMOBIJSON response, including placement types matched by
                        // neither branch, which get no ad callback.
                        cacheAdAssets(ads);
                        return;
                    // Unknown markup types are only logged as ServerFill; nothing is stored or
                    // reported.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Removal runs on a new thread so the caller does not wait on AdCache.remove.
     */
    final void removeAdCacheInBackground(@NonNull final String impressionId) {
        new Thread() {
            @Override
            public final void run() {
                AdCache.remove(impressionId);
            }
        }.start();
    }

    /**
     * Only the first ad's batch carries assetCallback, so onAdAssetsReady follows that ad; later
     * ads with assets get batches without a callback. If the first ad has no asset URLs, ready is
     * reported at once and the method returns, so for [A with 0 URLs, B with 2 URLs] no batch is
     * queued for B.
     */
    final void cacheAdAssets(List<Ad> list) {
        if (list != null && list.size() > 0) {
            Ad ad = list.get(0);
            if (ad != null && ad.getAdType().equalsIgnoreCase("inmobiJson")) {
                Set<String> assetUrls = ad.getAssetUrls();
                if (assetUrls.size() == 0) {
                    this.listener.onAdAssetsReady(this.placementConfig.placementId, true);
                    return;
                } else {
                    // A random UUID names the batch, and the ad's clientRequestId ties it to the
                    // request.
                    AssetBatch assetBatch = new AssetBatch(UUID.randomUUID().toString(), ad.clientRequestId, assetUrls, this.assetCallback);
                    AssetStore.getInstance().addBatch(assetBatch);
                }
            }
            for (Ad ad2 : list.subList(1, list.size())) {
                if (ad2 != null && ad2.getAdType().equalsIgnoreCase("inmobiJson")) {
                    Set<String> assetUrls2 = ad2.getAssetUrls();
                    if (assetUrls2.size() != 0) {
                        AssetBatch assetBatch2 = new AssetBatch(UUID.randomUUID().toString(), ad2.clientRequestId, assetUrls2, null);
                        AssetStore.getInstance().addBatch(assetBatch2);
                    }
                }
            }
        }
    }

    /**
     * Removes cached ads of this adType older than the configured timeToLive and logs
     * AdCacheAdExpired with the count, only when at least one was removed.
     */
    final void reportExpiredAds() {
        if (this.placementConfig != null) {
            int expiredCount = this.adCache.removeExpiredAds(this.placementConfig.adType, this.placementConfig.cacheConfig.timeToLive);
            if (expiredCount > 0) {
                Map hashMap = new HashMap();
                hashMap.put("count", Integer.valueOf(expiredCount));
                hashMap.put("im-accid", SdkContext.getAccountId());
                this.listener.trackEvent("ads", "AdCacheAdExpired", hashMap);
            }
        }
    }

    /**
     * Ignored once an ad has been served; otherwise logs ServerError with the numeric error code
     * and message and passes on the status chosen by ResponseStatusMapper.
     */
    @Override
    public final void onError(ResponseStatusMapper responseStatusMapper) {
        if (!this.hasServedAd) {
            Map hashMap = new HashMap();
            hashMap.put("errorCode", String.valueOf(responseStatusMapper.response.error.errorCode.getValue()));
            hashMap.put("reason", responseStatusMapper.response.error.errorMessage);
            hashMap.put("latency", Long.valueOf(SystemClock.elapsedRealtime() - this.requestStartTime));
            hashMap.put("im-accid", SdkContext.getAccountId());
            this.listener.trackEvent("ads", "ServerError", hashMap);
            this.listener.onAdRequestFailed(this.placementConfig.placementId, responseStatusMapper.status);
        }
    }
}
