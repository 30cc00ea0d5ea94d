/*
 * Checks how VastAd picks one media file. A URL already held by the AssetStore is expected to win.
 * Otherwise bitrates weighed against the ad's duration decide, and when bitrates are 0 the sizes
 * come from HEAD requests, unless the fetch policy skips them. The vastAd helper builds the ads,
 * and the server rule serves the files and records each request.
 */
package com.inmobi.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inmobi.ads.cache.AssetBatch;
import com.inmobi.ads.cache.AssetBatchCallback;
import com.inmobi.ads.cache.AssetStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VastAdTest {
    /**
     * One mebibyte in bytes.
     */
    private static final int MB = 1048576;
    @Rule
    public final LoopbackServer server = new LoopbackServer();

    /** A one-minute ad whose preferred limit is 2 MB and maximum 8 MB, with files of these bitrates (kbit/s). */
    private static VastAd vastAd(AdRequestConfig.LoadConfig loadConfig, String... urlsAndBitrates) {
        loadConfig.preferredSize = MB;
        loadConfig.maxSize = 8 * MB;
        VastAd vastAd = new VastAd(loadConfig);
        vastAd.duration = "00:01:00";
        // Arguments come in URL and bitrate pairs, so an odd count would read past the end.
        for (int i = 0; i < urlsAndBitrates.length; i += 2) {
            VastMediaFile file = new VastMediaFile(urlsAndBitrates[i]);
            file.bitrate = Integer.parseInt(urlsAndBitrates[i + 1]);
            vastAd.mediaFiles.add(file);
        }
        return vastAd;
    }

    @Test
    public void aCachedFileWins() throws Exception {
        server.bodies.put("/cached.mp4", "video");
        final CountDownLatch cached = new CountDownLatch(1);
        AssetStore.getInstance().addBatch(new AssetBatch("b", "c", Collections.singleton(server.url("/cached.mp4")), new AssetBatchCallback() {
            @Override
            public void onAssetsFetchSuccess(AssetBatch assetBatch) {
                cached.countDown();
            }

            @Override
            public void onAssetsFetchFailure(AssetBatch assetBatch) {
            }
        }));
        // Waits up to ten seconds for the store to fetch the file, because the selection below
        // relies on it being stored.
        assertTrue(cached.await(10, TimeUnit.SECONDS));
        // The cached file's 2000 kbit/s is about 14.6 MB for the minute, over the 8 MB maximum,
        // yet it is expected to win over the 250 kbit/s file.
        VastAd vastAd = vastAd(new AdRequestConfig.LoadConfig(), "http://media/preferred.mp4", "250", server.url("/cached.mp4"), "2000");
        assertEquals(server.url("/cached.mp4"), vastAd.selectMediaUrl());
    }

    @Test
    public void bitratesChooseTheLargestPreferredElseTheSmallestFallback() {
        // 200 and 250 kbit/s for a minute are 1.5 and 1.8 MB; 500 and 700 are 3.7 and 5.1 MB; 2000 is 14.6 MB.
        VastAd preferred = vastAd(new AdRequestConfig.LoadConfig(), "http://m/200", "200", "http://m/250", "250",
                "http://m/500", "500", "http://m/2000", "2000");
        assertEquals("http://m/250", preferred.selectMediaUrl());
        VastAd fallback = vastAd(new AdRequestConfig.LoadConfig(), "http://m/700", "700", "http://m/500", "500",
                "http://m/2000", "2000");
        fallback.duration = "00:01:00.250";
        // None of 700, 500 and 2000 kbit/s fits the preferred limit, so the lowest, 500, is
        // expected. The duration also carries a fraction of a second.
        assertEquals("http://m/500", fallback.selectMediaUrl());
    }

    @Test
    public void headerSizesChooseWhenBitratesAreUnknown() {
        server.bodies.put("/three-mb.mp4", new String(new char[3 * MB]).replace('\0', 'x'));
        server.bodies.put("/one-mb.mp4", new String(new char[MB]).replace('\0', 'x'));
        AdRequestConfig.LoadConfig skipping = new AdRequestConfig.LoadConfig();
        skipping.fetchPolicy.skipHeaderFetch = true;
        // With header fetches skipped and no bitrate known, no choice is expected, and the next
        // line checks that no request was made.
        assertNull(vastAd(skipping, server.url("/one-mb.mp4"), "0").selectMediaUrl());
        assertTrue(server.requests.isEmpty());

        AdRequestConfig.LoadConfig fetching = new AdRequestConfig.LoadConfig();
        fetching.fetchPolicy.timeoutMillis = 10000;
        VastAd vastAd = vastAd(fetching, server.url("/missing.mp4"), "0", server.url("/three-mb.mp4"), "0",
                server.url("/one-mb.mp4"), "0");
        // The 404 file gives no size, and 3 MB is larger than 1 MB, so the 1 MB file is expected.
        // One request per file reached the server, and the first was a HEAD.
        assertEquals(server.url("/one-mb.mp4"), vastAd.selectMediaUrl());
        assertEquals(3, server.requests.size());
        assertTrue(server.requests.peek().startsWith("HEAD "));
    }
}
