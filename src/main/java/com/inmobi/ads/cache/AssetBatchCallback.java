package com.inmobi.ads.cache;

/** Told when all the assets of a batch are in the MediaCache, or when one could not be fetched. */
public interface AssetBatchCallback {
    void onAssetsFetchSuccess(AssetBatch assetBatch);

    void onAssetsFetchFailure(AssetBatch assetBatch);
}
