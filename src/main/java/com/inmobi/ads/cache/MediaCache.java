package com.inmobi.ads.cache;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The ads' assets on disk, in the app's temporary folder, by their URL. */
public final class MediaCache {
    private static final MediaCache INSTANCE = new MediaCache();
    private final File directory = new File(System.getProperty("java.io.tmpdir"), "im_cached_content");
    private final Map<String, File> files = new LinkedHashMap<>();

    private MediaCache() {
    }

    public static MediaCache getInstance() {
        return INSTANCE;
    }

    /** The URLs of the cached assets, as JSON, for the ad server to prefer ads that need no download. */
    public static String getCacheInfo() {
        return new JSONArray(INSTANCE.getCachedUrls()).toString();
    }

    public synchronized List<String> getCachedUrls() {
        List<String> urls = new ArrayList<>();
        for (Map.Entry<String, File> entry : this.files.entrySet()) {
            if (entry.getValue().isFile()) {
                urls.add(entry.getKey());
            }
        }
        return urls;
    }

    /** The cached file of the URL, or null. */
    synchronized File get(String url) {
        File file = this.files.get(url);
        return file != null && file.isFile() ? file : null;
    }

    /** Where the asset of the URL is to be written; it is cached once put. */
    File newFile(String url) {
        this.directory.mkdirs();
        return new File(this.directory, Integer.toHexString(url.hashCode()) + "_" + System.nanoTime());
    }

    synchronized void put(String url, File file) {
        this.files.put(url, file);
    }
}
