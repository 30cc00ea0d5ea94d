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
import com.inmobi.commons.core.utilities.uid.UidMap;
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

class AdRequestHandler implements AdServerRequest.Listener {
    private static final String TAG = "h";
    @Nullable
    AdPlacementConfig placementConfig;
    boolean hasServedAd = false;
    long requestStartTime = 0;
    @NonNull
    final AdCache adCache;
    @NonNull
    final AdRequestListener listener;
    private final AssetBatchCallback assetCallback = new AssetBatchCallback() {
        @Override
        public final void onAssetsFetchSuccess(AssetBatch assetBatch) {
            Object obj = AdRequestHandler.TAG;
            StringBuilder stringBuilder = new StringBuilder("onAssetsFetchSuccess of batch ");
            stringBuilder.append(assetBatch.toString());
            List<Long> arrayList = new ArrayList<>();
            AdRequestListener adRequestListener;
            String str;
            if (assetBatch != null) {
                for (MediaAsset mediaAsset : assetBatch.assets) {
                    Map hashMap = new HashMap();
                    hashMap.put("url", mediaAsset.url);
                    hashMap.put("latency", mediaAsset.latency);
                    hashMap.put("size", SizeUtils.formatSize(mediaAsset.size));
                    hashMap.put("clientRequestId", assetBatch.clientRequestId);
                    if (mediaAsset.isCached) {
                        adRequestListener = AdRequestHandler.this.listener;
                        str = "GotCachedVideoAsset";
                    } else {
                        adRequestListener = AdRequestHandler.this.listener;
                        str = "VideoAssetDownloaded";
                    }
                    adRequestListener.trackEvent("ads", str, hashMap);
                    List<Ad> adsForAsset = AdRequestHandler.this.adCache.getAdsForAsset(mediaAsset.url, AdRequestHandler.this.placementConfig == null ? null : AdRequestHandler.this.placementConfig.adSize);
                    Object obj2 = AdRequestHandler.TAG;
                    StringBuilder stringBuilder2 = new StringBuilder("Found ");
                    stringBuilder2.append(adsForAsset.size());
                    stringBuilder2.append(" ads mapping to this asset");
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
            for (Long longValue : arrayList) {
                long longValue2 = longValue.longValue();
                String str2 = AdRequestHandler.TAG;
                StringBuilder stringBuilder3 = new StringBuilder("Notifying ad unit with placement ID (");
                stringBuilder3.append(longValue2);
                stringBuilder3.append(")");
                AdRequestHandler.this.listener.onAdAssetsReady(longValue2, true);
            }
        }

        @Override
        public final void onAssetsFetchFailure(AssetBatch assetBatch) {
            Object obj = AdRequestHandler.TAG;
            StringBuilder stringBuilder = new StringBuilder("onAssetsFetchFailure of batch ");
            stringBuilder.append(assetBatch.toString());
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
            for (Long longValue : arrayList) {
                AdRequestHandler.this.listener.onAdAssetsReady(longValue.longValue(), false);
            }
        }
    };

    public interface AdRequestListener {
        void onAdAssetsReady(long j, boolean z);

        void onAdLoaded(long j, Ad ad);

        void onAdRequestFailed(long j, InMobiAdRequestStatus inMobiAdRequestStatus);

        void onInterstitialAdLoaded(long j, Ad ad);

        void trackEvent(String str, String str2, Map<String, Object> map);
    }

    public AdRequestHandler(AdRequestListener adRequestListener) {
        this.listener = adRequestListener;
        this.adCache = AdCache.getInstance();
    }

    private List<Ad> parseAdResponse(ResponseStatusMapper responseStatusMapper) {
        List<Ad> list;
        int min;
        int i = 0;
        List<Ad> arrayList = new ArrayList();
        try {
            JSONObject jSONObject = new JSONObject(responseStatusMapper.response.getResponseBody());
            JSONArray jSONArray;
            String trim = jSONObject.getString("requestId").trim();
            JSONArray jSONArray2 = jSONObject.getJSONArray("ads");
            if (jSONArray2 != null) {
                jSONArray = jSONArray2;
                list = arrayList;
                min = Math.min(responseStatusMapper.adRequest.fetchLimit, jSONArray.length());
                while (i < min) {
                    Ad create = Ad.Factory.create(jSONArray.getJSONObject(i), responseStatusMapper.adRequest.placementId, responseStatusMapper.adRequest.adType, responseStatusMapper.adRequest.adSize, new StringBuilder().append(trim).append("_").append(i).toString(), responseStatusMapper.adRequest.clientRequestId, placementConfig.monetizationContext);
                    if (create != null) {
                        list.add(create);
                    }
                    i++;
                }
                if (min > 0 && list.isEmpty()) {
                    arrayList = null;
                    return arrayList;
                }
            }
            list = arrayList;
        } catch (JSONException e2) {
            Map hashMap2 = new HashMap();
            hashMap2.put("errorCode", "ParsingError");
            hashMap2.put("reason", e2.getLocalizedMessage());
            hashMap2.put("latency", Long.valueOf(SystemClock.elapsedRealtime() - this.requestStartTime));
            hashMap2.put("im-accid", SdkContext.getAccountId());
            this.listener.trackEvent("ads", "ServerError", hashMap2);
            list = null;
        }
        arrayList = list;
        return arrayList;
    }

    private void requestAdIfBelowThreshold() {
        if (this.placementConfig != null) {
            reportExpiredAds();
            if (this.adCache.countAds(this.placementConfig.placementId, this.placementConfig.adSize, this.placementConfig.monetizationContext, AdFormat.extrasToString(this.placementConfig.extras)) < this.placementConfig.cacheConfig.minThreshold) {
                StringBuilder stringBuilder = new StringBuilder("Cached ad count below threshold, firing ad request for Placement : ");
                stringBuilder.append(this.placementConfig.placementId);
                if ("int".equals(this.placementConfig.adType)) {
                    this.hasServedAd = true;
                    sendServerRequest(this.placementConfig, true);
                    return;
                }
                sendFillRequest();
            }
        }
    }

    private void sendFillRequest() {
        if (this.placementConfig != null) {
            AdFormat fromString = AdFormat.fromString(this.placementConfig.adType);
            if (fromString != null) {
                AdFetchRequest fetchRequest = AdFetchRequest.create(this.placementConfig.placementId, this.placementConfig.extras, this.placementConfig.adType, this.placementConfig.keywords);
                fetchRequest.monetizationContext = this.placementConfig.monetizationContext;
                fromString.prefetch(fetchRequest);
            }
        }
    }

    @Nullable
    final Ad getCachedAd(long j, String str, int i, InMobiAdRequest.MonetizationContext monetizationContext, String str2) {
        reportExpiredAds();
        Ad ad = null;
        if (this.adCache.countAds(j, str, monetizationContext, str2) != 0) {
            Ad ad2 = this.adCache.getAd(j, str, monetizationContext, str2);
            if (ad2 == null) {
                return ad;
            }
            this.hasServedAd = true;
            int countAds = this.adCache.countAds(j, str, monetizationContext, str2);
            Map hashMap = new HashMap();
            hashMap.put("clientRequestId", ad2.clientRequestId);
            hashMap.put("im-accid", SdkContext.getAccountId());
            hashMap.put("isPreloaded", this.placementConfig.isPreloaded());
            this.listener.trackEvent("ads", "AdCacheHit", hashMap);
            if (countAds < i && this.placementConfig != null) {
                StringBuilder stringBuilder = new StringBuilder("Cached ad count below threshold, firing ad request for Placement : ");
                stringBuilder.append(this.placementConfig.placementId);
                if ("native".equals(this.placementConfig.adType)) {
                    sendFillRequest();
                    ad = ad2;
                    return ad;
                }
                sendServerRequest(this.placementConfig, true);
            }
            ad = ad2;
        }
        return ad;
    }

    final String requestAdMarkup() {
        String sendServerRequest;
        Ad cachedAd = getCachedAd(this.placementConfig.placementId, this.placementConfig.adSize, this.placementConfig.cacheConfig.minThreshold, this.placementConfig.monetizationContext, AdFormat.extrasToString(this.placementConfig.extras));
        String str;
        if (cachedAd == null) {
            if (this.placementConfig.isPreloaded().equals("1")) {
                sendServerRequest = sendServerRequest(this.placementConfig, true);
            } else {
                sendServerRequest = sendServerRequest(this.placementConfig, false);
            }
            return sendServerRequest;
        }
        str = cachedAd.clientRequestId;
        this.listener.onAdLoaded(this.placementConfig.placementId, cachedAd);
        if ("INMOBIJSON".equalsIgnoreCase(cachedAd.getAdType())) {
            cacheAdAssets(new ArrayList(Arrays.asList(new Ad[]{cachedAd})));
        }
        return str;
    }

    @NonNull
    final String sendServerRequest(AdPlacementConfig adPlacementConfig, boolean z) {
        if (adPlacementConfig != null) {
            Map hashMap;
            Map map = adPlacementConfig.requestParams;
            if (map == null) {
                hashMap = new HashMap();
            } else {
                hashMap = map;
            }
            hashMap.put("preload-request", String.valueOf(z ? 1 : 0));
            adPlacementConfig.requestParams = hashMap;
        }
        String str = adPlacementConfig.requestUrl;
        long j = adPlacementConfig.placementId;
        UidMap uidMap = adPlacementConfig.uidMap;
        MediaCache.getInstance();
        AdRequestData adRequestData = new AdRequestData(str, j, uidMap, MediaCache.getCacheInfo());
        adRequestData.keywords = adPlacementConfig.keywords;
        adRequestData.extras = adPlacementConfig.extras;
        adRequestData.adType = adPlacementConfig.adType;
        adRequestData.requestSource = adPlacementConfig.requestSource;
        adRequestData.fetchLimit = adPlacementConfig.cacheConfig.fetchLimit;
        adRequestData.requestParams = adPlacementConfig.requestParams;
        adRequestData.requestSource = adPlacementConfig.requestSource;
        adRequestData.adSize = adPlacementConfig.adSize;
        adRequestData.connectTimeout = adPlacementConfig.requestTimeout * 1000;
        adRequestData.readTimeout = adPlacementConfig.requestTimeout * 1000;
        adRequestData.monetizationContext = adPlacementConfig.monetizationContext;
        adRequestData.additionalParams = adPlacementConfig.additionalParams;
        this.requestStartTime = SystemClock.elapsedRealtime();
        new AdServerRequest(adRequestData, this).execute();
        Map hashMap2 = new HashMap();
        hashMap2.put("isPreloaded", adPlacementConfig.isPreloaded());
        hashMap2.put("clientRequestId", adRequestData.clientRequestId);
        hashMap2.put("im-accid", SdkContext.getAccountId());
        this.listener.trackEvent("ads", "ServerCallInitiated", hashMap2);
        return adRequestData.clientRequestId;
    }

    final void cacheAdInBackground(final Ad ad) {
        new Thread() {
            @Override
            public final void run() {
                AdCache adCache = AdRequestHandler.this.adCache;
                AdCache.cacheAd(ad);
            }
        }.start();
    }

    @Override
    public final void onResponse(ResponseStatusMapper responseStatusMapper) {
        List parseAdResponse = parseAdResponse(responseStatusMapper);
        HashMap hashMap;
        if (parseAdResponse == null) {
            new StringBuilder("Could not parse ad response:").append(responseStatusMapper.response.getResponseBody());
            if (!this.hasServedAd) {
                this.listener.onAdRequestFailed(this.placementConfig.placementId, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR));
            }
        } else if (parseAdResponse.size() == 0) {
            new StringBuilder("Ad response received but no ad available:").append(responseStatusMapper.response.getResponseBody());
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
            hashMap2.put("numberOfAdsReturned", Integer.valueOf(parseAdResponse.size()));
            hashMap2.put("latency", Long.valueOf(SystemClock.elapsedRealtime() - this.requestStartTime));
            hashMap2.put("isPreloaded", this.placementConfig.isPreloaded());
            hashMap2.put("im-accid", SdkContext.getAccountId());
            this.listener.trackEvent("ads", "ServerFill", hashMap2);
            String adType = ((Ad) parseAdResponse.get(0)).getAdType();
            String fromString = AdFormat.extrasToString(this.placementConfig.extras);
            Ad ad = (Ad) parseAdResponse.get(0);
            if (adType != null) {
                Ad ad2;
                switch (adType.toUpperCase(Locale.ENGLISH)) {
                    case "HTML":
                        if (!"native".equals(this.placementConfig.adType)) {
                            int i = !this.hasServedAd ? 1 : 0;
                            this.adCache.storeAds(parseAdResponse.subList(i, parseAdResponse.size()), this.placementConfig.placementId, this.placementConfig.cacheConfig.maxCacheSize, this.placementConfig.adType, this.placementConfig.monetizationContext, fromString);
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
                        if ("int".equals(this.placementConfig.adType)) {
                            this.adCache.storeAds(parseAdResponse.subList(0, parseAdResponse.size()), this.placementConfig.placementId, this.placementConfig.cacheConfig.maxCacheSize, this.placementConfig.adType, this.placementConfig.monetizationContext, fromString);
                            if (!this.hasServedAd) {
                                this.listener.onInterstitialAdLoaded(this.placementConfig.placementId, ad);
                            }
                        } else if ("native".equals(this.placementConfig.adType)) {
                            this.adCache.storeAds(parseAdResponse, this.placementConfig.placementId, this.placementConfig.cacheConfig.maxCacheSize, this.placementConfig.adType, this.placementConfig.monetizationContext, fromString);
                            if (!this.hasServedAd) {
                                ad2 = this.adCache.getAd(this.placementConfig.placementId, this.placementConfig.adSize, this.placementConfig.monetizationContext, fromString);
                                if (ad2 != null) {
                                    Object assetUrls = ad.getAssetUrls();
                                    Object assetUrls2 = ad2.getAssetUrls();
                                    if (!assetUrls.equals(assetUrls2)) {
                                        parseAdResponse.add(0, ad2);
                                    }
                                    ad = ad2;
                                }
                                this.listener.onAdLoaded(this.placementConfig.placementId, ad);
                                requestAdIfBelowThreshold();
                            }
                        }
                        cacheAdAssets(parseAdResponse);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    final void removeAdCacheInBackground(@NonNull final String str) {
        new Thread() {
            @Override
            public final void run() {
                AdCache adCache = AdRequestHandler.this.adCache;
                AdCache.remove(str);
            }
        }.start();
    }

    final void cacheAdAssets(List<Ad> list) {
        if (list != null && list.size() > 0) {
            Ad ad = (Ad) list.get(0);
            if (ad != null && ad.getAdType().equalsIgnoreCase("inmobiJson")) {
                Set assetUrls = ad.getAssetUrls();
                if (assetUrls.size() == 0) {
                    this.listener.onAdAssetsReady(this.placementConfig.placementId, true);
                    return;
                } else {
                    AssetBatch assetBatch = new AssetBatch(UUID.randomUUID().toString(), ad.clientRequestId, assetUrls, this.assetCallback);
                    AssetStore.getInstance().addBatch(assetBatch);
                }
            }
            for (Ad ad2 : list.subList(1, list.size())) {
                if (ad2 != null && ad2.getAdType().equalsIgnoreCase("inmobiJson")) {
                    Set assetUrls2 = ad2.getAssetUrls();
                    if (assetUrls2.size() != 0) {
                        AssetBatch assetBatch2 = new AssetBatch(UUID.randomUUID().toString(), ad2.clientRequestId, assetUrls2, null);
                        AssetStore.getInstance().addBatch(assetBatch2);
                    }
                }
            }
        }
    }

    final void reportExpiredAds() {
        if (this.placementConfig != null) {
            int removeExpiredAds = this.adCache.removeExpiredAds(this.placementConfig.adType, this.placementConfig.cacheConfig.timeToLive);
            if (removeExpiredAds > 0) {
                Map hashMap = new HashMap();
                hashMap.put("count", Integer.valueOf(removeExpiredAds));
                hashMap.put("im-accid", SdkContext.getAccountId());
                this.listener.trackEvent("ads", "AdCacheAdExpired", hashMap);
            }
        }
    }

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
