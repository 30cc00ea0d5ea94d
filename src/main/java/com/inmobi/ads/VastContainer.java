package com.inmobi.ads;

import android.content.Context;

import java.lang.ref.WeakReference;

/** A VAST video ad, to be rendered as a view of its selected media. */
final class VastContainer implements AdContainer {
    final AdRequestConfig adConfig;
    private final WeakReference<Context> contextRef;
    private final VastAd vastAd;
    /** Set once the media is in a view: the ad unit reads it before it reports the ad as shown. */
    boolean viewInflated;

    VastContainer(Context context, AdRequestConfig adConfig, VastAd vastAd) {
        this.contextRef = new WeakReference<>(context);
        this.adConfig = adConfig;
        this.vastAd = vastAd;
    }

    Context getContext() {
        return this.contextRef.get();
    }

    VastAd getDataModel() {
        return this.vastAd;
    }

    void notifyViewInflated() {
        this.viewInflated = true;
    }
}
