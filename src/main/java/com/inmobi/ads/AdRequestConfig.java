package com.inmobi.ads;

/** How ads are loaded and shown. */
public final class AdRequestConfig {

    static final class LoadConfig {
        /** Bytes. */
        long preferredSize;
        /** Bytes. */
        long maxSize;
        final FetchPolicy fetchPolicy = new FetchPolicy();
    }

    static final class FetchPolicy {
        boolean skipHeaderFetch;
        int timeoutMillis;
    }
}
