package com.inmobi.ads;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The ads that were fetched and not yet served, oldest first. */
final class AdCache {
    private static final AdCache INSTANCE = new AdCache();
    private final List<Ad> ads = new ArrayList<>();

    private AdCache() {
    }

    static AdCache getInstance() {
        return INSTANCE;
    }

    private static boolean matches(Ad ad, long placementId, String adSize, InMobiAdRequest.MonetizationContext monetizationContext, String extras) {
        return ad.placementId == placementId && TextUtils.equals(ad.adSize, adSize)
                && ad.monetizationContext == monetizationContext && TextUtils.equals(ad.extras, extras);
    }

    synchronized int countAds(long placementId, String adSize, InMobiAdRequest.MonetizationContext monetizationContext, String extras) {
        int count = 0;
        for (Ad ad : this.ads) {
            if (matches(ad, placementId, adSize, monetizationContext, extras)) {
                count++;
            }
        }
        return count;
    }

    /** Takes the oldest matching ad out of the cache; null when there is none. */
    synchronized Ad getAd(long placementId, String adSize, InMobiAdRequest.MonetizationContext monetizationContext, String extras) {
        for (Iterator<Ad> it = this.ads.iterator(); it.hasNext(); ) {
            Ad ad = it.next();
            if (matches(ad, placementId, adSize, monetizationContext, extras)) {
                it.remove();
                return ad;
            }
        }
        return null;
    }

    /** Adds the ads of a placement, dropping its oldest ones beyond maxCacheSize. */
    synchronized void storeAds(List<Ad> newAds, long placementId, int maxCacheSize, String adType,
                               InMobiAdRequest.MonetizationContext monetizationContext, String extras) {
        for (Ad ad : newAds) {
            ad.extras = extras;
            this.ads.add(ad);
        }
        int excess = -maxCacheSize;
        for (Ad ad : this.ads) {
            if (ad.placementId == placementId && adType.equals(ad.placementType)) {
                excess++;
            }
        }
        for (Iterator<Ad> it = this.ads.iterator(); excess > 0 && it.hasNext(); ) {
            Ad ad = it.next();
            if (ad.placementId == placementId && adType.equals(ad.placementType)) {
                it.remove();
                excess--;
            }
        }
    }

    static void cacheAd(Ad ad) {
        synchronized (INSTANCE) {
            INSTANCE.ads.add(ad);
        }
    }

    /** Removes the ad of that impression id. */
    static void remove(String impressionId) {
        synchronized (INSTANCE) {
            for (Iterator<Ad> it = INSTANCE.ads.iterator(); it.hasNext(); ) {
                if (it.next().impressionId.equals(impressionId)) {
                    it.remove();
                }
            }
        }
    }

    /** Removes the ads of that ad type older than timeToLive seconds; returns how many. */
    synchronized int removeExpiredAds(String adType, long timeToLive) {
        int removed = 0;
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Ad> it = this.ads.iterator(); it.hasNext(); ) {
            Ad ad = it.next();
            if (adType.equals(ad.placementType) && now - ad.insertionTimestamp > timeToLive * 1000) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    synchronized List<Ad> getAdsForAsset(String url, String adSize) {
        List<Ad> found = new ArrayList<>();
        for (Ad ad : this.ads) {
            if (TextUtils.equals(ad.adSize, adSize) && ad.getAssetUrls().contains(url)) {
                found.add(ad);
            }
        }
        return found;
    }

    /** The ads that need an asset that could not be fetched: they cannot be shown, so they leave the cache. */
    synchronized List<Ad> getAdsForFailedAsset(String url, String adSize) {
        List<Ad> found = getAdsForAsset(url, adSize);
        this.ads.removeAll(found);
        return found;
    }
}
