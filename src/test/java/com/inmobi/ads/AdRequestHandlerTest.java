/*
 * Drives AdRequestHandler against a LoopbackServer: the test sets what each path answers through
 * its bodies map and status field, and reads back its requests queue. Recorder turns each listener
 * call into one string on a blocking queue. Each test sets handler.placementConfig through
 * placement(), sets the answer with answer(), calls requestAdMarkup or reportExpiredAds, then
 * awaits the events it expects by prefix. AdCache and MediaCache are process-wide singletons, so
 * each test uses its own placement ids to keep ads cached by one test out of another's counts.
 */
package com.inmobi.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inmobi.ads.InMobiAdRequest.MonetizationContext;
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode;
import com.inmobi.ads.cache.MediaCache;
import com.inmobi.commons.core.network.NetworkResponse;
import com.inmobi.commons.core.network.NetworkResponse.ErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdRequestHandlerTest {
    private static final MonetizationContext ACTIVITY = MonetizationContext.MONETIZATION_CONTEXT_ACTIVITY;
    @Rule
    public final LoopbackServer server = new LoopbackServer();
    private final Recorder recorder = new Recorder();
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh handler and
     * recorder, though the caches are shared.
     */
    private final AdRequestHandler handler = new AdRequestHandler(recorder);

    /** Records what the handler tells its ad unit, one line an event. */
    static final class Recorder implements AdRequestHandler.AdRequestListener {
        /**
         * A blocking queue lets await wait for events that the handler may report after
         * requestAdMarkup has returned.
         */
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void onAdAssetsReady(long placementId, boolean ready) {
            events.add("assets " + placementId + " " + ready);
        }

        @Override
        public void onAdLoaded(long placementId, Ad ad) {
            events.add("loaded " + ad.impressionId);
        }

        @Override
        public void onAdRequestFailed(long placementId, InMobiAdRequestStatus status) {
            events.add("failed " + status.getStatusCode());
        }

        @Override
        public void onInterstitialAdLoaded(long placementId, Ad ad) {
            events.add("interstitial " + ad.impressionId);
        }

        @Override
        public void trackEvent(String type, String name, Map<String, Object> params) {
            // Params are recorded as the map's text, so tests match entries such as
            // "numberOfAdsReturned=3" as substrings.
            events.add(name + " " + params);
        }

        /** The next event that starts with the prefix, skipping others. */
        String await(String prefix) throws InterruptedException {
            // Each poll waits up to ten seconds, and events that do not match are taken off the
            // queue and lost: a test must await events in the order they are reported, or an
            // earlier await swallows a later one.
            for (String event; (event = events.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
            throw new AssertionError("no event " + prefix);
        }
    }

    private AdPlacementConfig placement(long placementId, String adType) {
        // The AdPlacementConfig constructor registers the config by placement id, so
        // AdPlacementConfig.forPlacement, which AdFormat.prefetch uses, finds this same config.
        handler.placementConfig = new AdPlacementConfig(placementId, adType, server.url("/ads"));
        return handler.placementConfig;
    }

    /**
     * With no ads the body carries an empty ads array, which the no-fill test expects to end in
     * NO_FILL.
     */
    private void answer(String requestId, JSONObject... ads) throws Exception {
        JSONObject response = new JSONObject().put("requestId", requestId);
        response.put("ads", new JSONArray(Arrays.asList(ads)));
        server.bodies.put("/ads", response.toString());
    }

    /**
     * The shape Ad.Factory.create reads; markup types other than "html" or "inmobiJson" would make
     * it return null.
     */
    static JSONObject ad(String markupType, String... assetUrls) throws Exception {
        return new JSONObject().put("markupType", markupType).put("pubContent", "<p>ad</p>")
                .put("assetUrls", new JSONArray(Arrays.asList(assetUrls)));
    }

    private String nextRequest() throws InterruptedException {
        return server.requests.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Waits up to 200 times 50 ms, ten seconds, since caching may finish after the awaited events.
     * countAds matches adSize and extras exactly, and extras "" is what AdFormat.extrasToString
     * gives for null or empty extras.
     */
    private void awaitCount(long placementId, int count) throws InterruptedException {
        for (int i = 0; i < 200 && AdCache.getInstance().countAds(placementId, null, ACTIVITY, "") != count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, AdCache.getInstance().countAds(placementId, null, ACTIVITY, ""));
    }

    @Test
    public void aFilledRequestLoadsTheFirstAdAndCachesTheRest() throws Exception {
        // fetchLimit 3 is expected in the request as fetch-limit=3, and maxCacheSize 5 leaves room
        // for every ad returned.
        placement(11, "banner").cacheConfig.fetchLimit = 3;
        handler.placementConfig.cacheConfig.maxCacheSize = 5;
        answer("r11", ad("html"), ad("html"), ad("html"));
        String clientRequestId = handler.requestAdMarkup();
        String request = nextRequest();
        // The client-request-id in the request must be the id that requestAdMarkup returned.
        assertTrue(request, request.startsWith("POST /ads ") && request.contains("im-plid=11&client-request-id=" + clientRequestId));
        assertTrue(request, request.contains("fetch-limit=3") && request.contains("preload-request=0"));
        assertTrue(recorder.await("ServerFill").contains("numberOfAdsReturned=3"));
        // The served ad's impression id is the response's requestId plus "_0"; the other two of
        // the three ads are expected to stay in the AdCache.
        assertEquals("loaded r11_0", recorder.await("loaded"));
        assertEquals(2, AdCache.getInstance().countAds(11, null, ACTIVITY, ""));
    }

    @Test
    public void emptyAndUnreadableResponsesFail() throws Exception {
        placement(12, "banner");
        answer("r12");
        handler.requestAdMarkup();
        recorder.await("ServerNoFill");
        assertEquals("failed NO_FILL", recorder.await("failed"));

        // A body with an empty ads array but no requestId is expected to fail as a parsing error,
        // unlike the empty answer above.
        server.bodies.put("/ads", "{\"ads\": []}");
        handler.requestAdMarkup();
        assertTrue(recorder.await("ServerError").contains("errorCode=ParsingError"));
        assertEquals("failed INTERNAL_ERROR", recorder.await("failed"));

        // An ad with no pubContent makes Ad.Factory.create return null, which the test expects to
        // end in INTERNAL_ERROR.
        answer("r12", new JSONObject().put("markupType", "html"));
        handler.requestAdMarkup();
        assertEquals("failed INTERNAL_ERROR", recorder.await("failed"));
    }

    @Test
    public void httpErrorsAndUnreachableServersFail() throws Exception {
        placement(13, "banner");
        answer("r13", ad("html"));
        server.status = 503;
        handler.requestAdMarkup();
        assertTrue(recorder.await("ServerError").contains("errorCode=503"));
        assertEquals("failed SERVER_ERROR", recorder.await("failed"));

        // Ending the rule's server early leaves its URL unreachable, so the next request is
        // expected to fail as NETWORK_UNREACHABLE.
        server.after();
        handler.requestAdMarkup();
        assertEquals("failed NETWORK_UNREACHABLE", recorder.await("failed"));
    }

    @Test
    public void errorCodesMapToStatuses() {
        // fromValue(404) gives UNKNOWN_ERROR, since no constant has the value 404, and that row
        // expects INTERNAL_ERROR.
        Object[][] cases = {
                {ErrorCode.NETWORK_UNAVAILABLE_ERROR, StatusCode.NETWORK_UNREACHABLE},
                {ErrorCode.BAD_REQUEST, StatusCode.REQUEST_INVALID},
                {ErrorCode.HTTP_GATEWAY_TIMEOUT, StatusCode.REQUEST_TIMED_OUT},
                {ErrorCode.HTTP_INTERNAL_SERVER_ERROR, StatusCode.SERVER_ERROR},
                {ErrorCode.HTTP_VERSION_NOT_SUPPORTED, StatusCode.SERVER_ERROR},
                {ErrorCode.GDPR_COMPLIANCE_ENFORCED, StatusCode.GDPR_COMPLIANCE_ENFORCED},
                {ErrorCode.fromValue(404), StatusCode.INTERNAL_ERROR},
        };
        for (Object[] mapping : cases) {
            NetworkResponse response = new NetworkResponse(null, new NetworkResponse.NetworkError((ErrorCode) mapping[0], "why"));
            InMobiAdRequestStatus status = new ResponseStatusMapper(null, response).status;
            assertEquals(String.valueOf(mapping[0]), mapping[1], status.getStatusCode());
        }
        NetworkResponse badRequest = new NetworkResponse(null, new NetworkResponse.NetworkError(ErrorCode.BAD_REQUEST, "no placement"));
        // A BAD_REQUEST status is expected to keep the network error's message.
        assertEquals("no placement", new ResponseStatusMapper(null, badRequest).status.getMessage());
    }

    @Test
    public void aCachedAdIsServedAndTheCacheRefilledByAPreload() throws Exception {
        placement(21, "native");
        // One ad, impression id "cached_0", is stored beforehand under adSize null and extras "",
        // the same keys that awaitCount counts by.
        AdCache.getInstance().storeAds(Collections.singletonList(Ad.Factory.create(ad("inmobiJson"), 21, "native", null,
                "cached_0", "c", ACTIVITY)), 21, 5, "native", ACTIVITY, "");
        answer("r21", ad("inmobiJson"));
        handler.requestAdMarkup();
        recorder.await("AdCacheHit");
        assertEquals("loaded cached_0", recorder.await("loaded"));
        assertEquals("assets 21 true", recorder.await("assets"));
        // The first request the server sees is a preload, so the cache hit sent no ordinary ad
        // request; the preload's one ad refills the cache to a count of 1.
        assertTrue(nextRequest().contains("preload-request=1"));
        awaitCount(21, 1);
    }

    @Test
    public void expiredAdsAreDroppedAndCounted() throws Exception {
        placement(31, "int").cacheConfig.timeToLive = 60;
        AdCache.getInstance().storeAds(Arrays.asList(Ad.Factory.create(ad("html"), 31, "int", null, "e_0", "e", ACTIVITY),
                Ad.Factory.create(ad("html"), 31, "int", null, "e_1", "e", ACTIVITY)), 31, 5, "int", ACTIVITY, "");
        // removeExpiredAds drops an ad only when more than timeToLive times 1000 ms have passed,
        // so at exactly 60 s both ads stay; one second more removes both, reported as count=2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        handler.reportExpiredAds();
        assertEquals(2, AdCache.getInstance().countAds(31, null, ACTIVITY, ""));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        handler.reportExpiredAds();
        assertTrue(recorder.await("AdCacheAdExpired").contains("count=2"));
        assertEquals(0, AdCache.getInstance().countAds(31, null, ACTIVITY, ""));
    }

    @Test
    public void adAssetsAreDownloadedOnceAndReported() throws Exception {
        // The asset body "video bytes" is 11 bytes, below 1024, so SizeUtils.formatSize gives "11
        // B".
        String asset = server.url("/video.mp4");
        server.bodies.put("/video.mp4", "video bytes");
        placement(41, "native");
        answer("r41", ad("inmobiJson", asset));
        handler.requestAdMarkup();
        assertEquals("loaded r41_0", recorder.await("loaded"));
        assertTrue(recorder.await("VideoAssetDownloaded").contains("size=11 B"));
        assertEquals("assets 41 true", recorder.await("assets"));
        assertTrue(MediaCache.getInstance().getCachedUrls().contains(asset));
        awaitCount(41, 1);

        handler.requestAdMarkup();
        assertEquals("loaded r41_0", recorder.await("loaded"));
        assertTrue(recorder.await("GotCachedVideoAsset").contains(asset));
        assertEquals("assets 41 true", recorder.await("assets"));
        int downloads = 0;
        // This test never polls server.requests, so every request is still queued; exactly one GET
        // for the video shows the second load used the MediaCache copy.
        for (String request : server.requests) {
            downloads += request.startsWith("GET /video.mp4") ? 1 : 0;
        }
        assertEquals(1, downloads);

        placement(42, "native");
        // No body is registered for this path, and the test expects its download to fail, so the
        // ad's assets are reported not ready.
        answer("r42", ad("inmobiJson", server.url("/missing.mp4")));
        handler.requestAdMarkup();
        recorder.await("VideoAssetDownloadFailed");
        assertEquals("assets 42 false", recorder.await("assets"));
    }
}
