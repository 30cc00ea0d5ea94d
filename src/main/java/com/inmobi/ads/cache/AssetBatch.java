package com.inmobi.ads.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The assets of one ad, fetched together into the MediaCache. */
public final class AssetBatch {
    public final String batchId;
    public final String clientRequestId;
    final Set<String> assetUrls;
    final AssetBatchCallback callback;
    /** What the callback is told of: every asset on success, the ones that failed on failure. */
    public final List<MediaAsset> assets = new ArrayList<>();

    public AssetBatch(String batchId, String clientRequestId, Set<String> assetUrls, AssetBatchCallback callback) {
        this.batchId = batchId;
        this.clientRequestId = clientRequestId;
        this.assetUrls = assetUrls;
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "AssetBatch{" + this.batchId + ", " + this.assetUrls + "}";
    }
}
