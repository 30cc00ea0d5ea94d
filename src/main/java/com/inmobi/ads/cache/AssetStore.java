/*
 * Queues each AssetBatch on one background thread, so batches are fetched strictly one after
 * another. For each URL, a file the MediaCache already holds is reused; otherwise the asset is
 * downloaded into a new cache file and registered under its URL. When the batch is done, the
 * callback hears of success if nothing failed, or of failure with the batch's assets list replaced
 * by only the failed ones.
 */
package com.inmobi.ads.cache;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads the assets of each batch into the MediaCache, one batch after another, and tells its callback. */
public final class AssetStore {
    private static final AssetStore INSTANCE = new AssetStore();
    private static final int TIMEOUT_MILLIS = 60000;
    /**
     * A single thread, so two batches never download at the same time and each batch's assets list
     * is written by one thread only.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AssetStore() {
    }

    public static AssetStore getInstance() {
        return INSTANCE;
    }

    public void addBatch(final AssetBatch assetBatch) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                fetch(assetBatch);
            }
        });
    }

    private void fetch(AssetBatch assetBatch) {
        List<MediaAsset> failed = new ArrayList<>();
        for (String url : assetBatch.assetUrls) {
            long start = SystemClock.elapsedRealtime();
            File cached = MediaCache.getInstance().get(url);
            if (cached != null) {
                // A cache hit costs no time: its latency is 0 and its size is that of the file on
                // disk.
                assetBatch.assets.add(new MediaAsset(url, 0, cached.length(), true));
                continue;
            }
            try {
                long size = download(url);
                assetBatch.assets.add(new MediaAsset(url, SystemClock.elapsedRealtime() - start, size, false));
            } catch (IOException e) {
                // A failed asset records the time spent and a size of 0, and the loop moves on to
                // the remaining URLs instead of stopping.
                failed.add(new MediaAsset(url, SystemClock.elapsedRealtime() - start, 0, false));
            }
        }
        if (assetBatch.callback == null) {
            return;
        }
        if (failed.isEmpty()) {
            assetBatch.callback.onAssetsFetchSuccess(assetBatch);
        } else {
            assetBatch.assets.clear();
            assetBatch.assets.addAll(failed);
            assetBatch.callback.onAssetsFetchFailure(assetBatch);
        }
    }

    /** Writes the asset of the URL into the MediaCache; returns its size. */
    private static long download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 is thrown as a failure, so fetch records it.
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            File file = MediaCache.getInstance().newFile(url);
            long size = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // size adds up the bytes written, so it equals the file's length once the copy
                // ends.
                for (int n; (n = in.read(buffer)) != -1; size += n) {
                    out.write(buffer, 0, n);
                }
            }
            // The URL is registered only after the copy has finished, so a download that throws
            // partway leaves its file unregistered, and get never returns it.
            MediaCache.getInstance().put(url, file);
            return size;
        } finally {
            connection.disconnect();
        }
    }
}
