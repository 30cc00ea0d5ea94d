/*
 * Measures a VAST media file with an HTTP HEAD on the calling thread, stores its Content-Length on
 * the file in megabytes, and counts down a shared latch so a waiter can tell when every header
 * fetch has ended. startTime is not set here; it only feeds the elapsed time in the debug log.
 */
package com.inmobi.ads;

import android.os.SystemClock;

import com.inmobi.commons.core.utilities.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Asks a media file's server for its size, and counts the latch down when done. */
final class MediaDownloader {
    static final ExecutorService executor = Executors.newCachedThreadPool();
    long startTime;
    private final VastMediaFile mediaFile;
    private final int timeoutMillis;
    private final CountDownLatch latch;

    MediaDownloader(VastMediaFile mediaFile, int timeoutMillis, CountDownLatch latch) {
        this.mediaFile = mediaFile;
        this.timeoutMillis = timeoutMillis;
        this.latch = latch;
    }

    /** Sets the file's estimated size, in megabytes, from the Content-Length of an HTTP HEAD. */
    void fetchHeader() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(this.mediaFile.url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(this.timeoutMillis);
            connection.setReadTimeout(this.timeoutMillis);
            // Only a 200 reply's length is used. Any other status, or a missing Content-Length,
            // gives -1, which leaves estimatedSize unchanged.
            int length = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getContentLength() : -1;
            if (length > 0) {
                // Divides by 2^20, so a length of 5242880 bytes gives 5.0.
                this.mediaFile.estimatedSize = length / 1048576.0d;
            }
            Logger.log(Logger.InternalLogLevel.DEBUG, "InMobi", "Media header of " + this.mediaFile.url + ": " + length
                    + " bytes in " + (SystemClock.elapsedRealtime() - this.startTime) + " ms");
        } catch (IOException e) {
            Logger.log(Logger.InternalLogLevel.DEBUG, "InMobi", "Media header of " + this.mediaFile.url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Counted down in finally, so the waiter is released even when the request fails.
            this.latch.countDown();
        }
    }
}
