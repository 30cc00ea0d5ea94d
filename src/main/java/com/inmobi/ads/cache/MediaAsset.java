package com.inmobi.ads.cache;

/** An asset of an ad as it was fetched: how long that took, its size, and whether the cache had it already. */
public final class MediaAsset {
    public final String url;
    public final long latency;
    public final long size;
    public final boolean isCached;

    MediaAsset(String url, long latency, long size, boolean isCached) {
        this.url = url;
        this.latency = latency;
        this.size = size;
        this.isCached = isCached;
    }
}
