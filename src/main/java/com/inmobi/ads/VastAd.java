/*
 * Holds one VAST ad, with its duration, creative id, candidate media files, trackers and
 * verifications, and chooses which media URL to play. selectMediaUrl returns a URL already fixed
 * by the constructor or an earlier call, or else the first media file found in MediaCache. Failing
 * both, it ranks the files by a size estimated from bitrate and duration against the load config's
 * limits. If ranking finds nothing, it fetches media headers in parallel, waits up to the fetch
 * timeout and ranks again. The tracker and verification lists are returned as held, not copied.
 */
package com.inmobi.ads;

import android.os.SystemClock;
import android.text.TextUtils;

import com.inmobi.ads.cache.MediaCache;
import com.inmobi.commons.core.events.ErrorEvent;
import com.inmobi.commons.core.reporting.ErrorReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class VastAd implements AdHeader {
    int status;
    String duration;
    String adId;
    private String mediaUrl;
    List<VastMediaFile> mediaFiles = new ArrayList<>();
    List<NativeTracker> trackers = new ArrayList<>();
    List<VastVerification> verifications = new ArrayList<>();
    private VastMediaFile selectedMediaFile = null;
    private AdRequestConfig.LoadConfig loadConfig;
    private VastVerification verification;

    public VastAd(AdRequestConfig.LoadConfig config) {
        this.loadConfig = config;
        this.status = 0;
    }

    /**
     * Used when a single media URL is already known: mediaUrl is set directly, so selectMediaUrl
     * returns it without ranking. Both lists must be non-null; non-empty ones are copied, and
     * empty ones leave the default empty lists in place.
     */
    public VastAd(String url, String duration, String creativeId, List<NativeTracker> trackers, List<VastVerification> verificationList, AdRequestConfig.LoadConfig loadConfig) {
        this(trackers, loadConfig);
        if (verificationList.size() != 0) {
            this.verifications = new ArrayList<>(verificationList);
        }
        this.mediaUrl = url;
        this.mediaFiles.add(new VastMediaFile(url));
        this.duration = duration;
        this.adId = creativeId;
    }

    private VastAd(List<NativeTracker> trackers, AdRequestConfig.LoadConfig loadConfig) {
        this(loadConfig);
        if (trackers.size() != 0) {
            this.trackers = new ArrayList<>(trackers);
        }
    }

    @Override
    public final String getAdId() {
        return this.adId;
    }

    final void addTracker(NativeTracker tracker) {
        this.trackers.add(tracker);
    }

    @Override
    public final void setVerification(VastVerification verification) {
        this.verification = verification;
    }

    @Override
    public final List<VastMediaFile> getMediaFiles() {
        return this.mediaFiles;
    }

    @Override
    public final List<NativeTracker> getTrackers() {
        return this.trackers;
    }

    @Override
    public final List<VastVerification> getVerifications() {
        return this.verifications;
    }

    @Override
    public final VastVerification getVerification() {
        return this.verification;
    }

    @Override
    public final String selectMediaUrl() {
        // Once a URL has been chosen or given to the constructor, every later call returns it
        // unchanged.
        if (this.mediaUrl != null) {
            return this.mediaUrl;
        }
        VastMediaFile cachedFile = findCachedMediaFile(MediaCache.getInstance().getCachedUrls());
        if (cachedFile != null) {
            this.selectedMediaFile = cachedFile;
            this.mediaUrl = this.selectedMediaFile.url;
            return this.mediaUrl;
        }
        Iterator<VastMediaFile> it = this.mediaFiles.iterator();
        VastMediaFile fallbackFile = null;
        VastMediaFile preferredFile = null;
        // The preferred ceiling is twice preferredSize, and both limits are divided by 1048576;
        // for example, preferredSize 5242880 and maxSize 20971520 give preferredLimit 10.0 and
        // maxLimit 20.0.
        double preferredLimit = (this.loadConfig.preferredSize * 2.0d) / 1048576.0d;
        double maxLimit = this.loadConfig.maxSize / 1048576.0d;
        while (it.hasNext()) {
            VastMediaFile next = it.next();
            String[] split = this.duration.split(":");
            int seconds = 0;
            // The duration is split on colons, and only the second and third fields count:
            // "00:01:30.5" gives 1*60 + 30 = 90 seconds. A malformed duration is reported and
            // leaves seconds at 0.
            try {
                seconds = (Integer.parseInt(split[1]) * 60) + (int) Double.parseDouble(split[2]);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                ErrorReporter.getInstance().report(new ErrorEvent(e));
            }
            // With bitrate 1024 and 90 seconds, the estimate is 1024*90/8192 = 11.25, which with
            // the limits above lands in (10, 20] and becomes a fallback candidate. A zero estimate
            // lies outside both ranges, so a file with zero bitrate or an unparsable duration is
            // not picked in this pass.
            next.estimatedSize = (next.bitrate * 1.0d * seconds) / 8192.0d;
            // Files up to the preferred limit compete to be the largest; files above it but within
            // the maximum compete to be the smallest, so the pick sits as near the preferred limit
            // as the candidates allow.
            if (isInRange(0.0d, preferredLimit, next.estimatedSize)) {
                preferredFile = pickLarger(preferredFile, next, next.estimatedSize);
            } else if (isInRange(preferredLimit, maxLimit, next.estimatedSize)) {
                fallbackFile = pickSmaller(fallbackFile, next, next.estimatedSize);
            }
        }
        selectMediaFile(preferredFile, fallbackFile);
        if (TextUtils.isEmpty(this.mediaUrl)) {
            AdRequestConfig.FetchPolicy fetchPolicy = this.loadConfig.fetchPolicy;
            // Without header fetching, or with no candidate files, the URL stays unset and null or
            // empty is returned.
            if (fetchPolicy.skipHeaderFetch || this.mediaFiles.size() == 0) {
                return this.mediaUrl;
            }
            // The latch starts at one count per media file, and every MediaDownloader gets it. The
            // await returns when the count reaches zero or after timeoutMillis, whichever comes
            // first.
            CountDownLatch countDownLatch = new CountDownLatch(this.mediaFiles.size());
            try {
                fetchMediaHeaders(fetchPolicy, countDownLatch);
                countDownLatch.await(fetchPolicy.timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                ErrorReporter.getInstance().report(new ErrorEvent(e));
            } finally {
                // Runs even if the fetch or wait throws. It re-ranks every file by its current
                // estimatedSize, with preferredFile and fallbackFile carried over from the first
                // pass.
                for (VastMediaFile mediaFile : this.mediaFiles) {
                    if (isInRange(0.0d, preferredLimit, mediaFile.estimatedSize)) {
                        preferredFile = pickLarger(preferredFile, mediaFile, mediaFile.estimatedSize);
                    } else if (isInRange(preferredLimit, maxLimit, mediaFile.estimatedSize)) {
                        fallbackFile = pickSmaller(fallbackFile, mediaFile, mediaFile.estimatedSize);
                    }
                }
                selectMediaFile(preferredFile, fallbackFile);
            }
        }
        return this.mediaUrl;
    }

    private void selectMediaFile(VastMediaFile preferredFile, VastMediaFile fallbackFile) {
        // The preferred candidate wins over the fallback; with neither, selectedMediaFile and
        // mediaUrl keep their earlier values.
        if (preferredFile != null) {
            this.selectedMediaFile = preferredFile;
            this.mediaUrl = preferredFile.url;
        } else if (fallbackFile != null) {
            this.selectedMediaFile = fallbackFile;
            this.mediaUrl = fallbackFile.url;
        }
    }

    private VastMediaFile findCachedMediaFile(List<String> cachedUrls) {
        // Returns the first media file, in list order, whose URL appears in the cached list;
        // otherwise returns null.
        if (!cachedUrls.isEmpty()) {
            for (VastMediaFile next : this.mediaFiles) {
                if (cachedUrls.contains(next.url)) {
                    return next;
                }
            }
        }
        return null;
    }

    private void fetchMediaHeaders(AdRequestConfig.FetchPolicy fetchPolicy, CountDownLatch countDownLatch) {
        for (VastMediaFile next : this.mediaFiles) {
            // Each header fetch runs on MediaDownloader's shared executor with the policy timeout
            // and the shared latch; startTime is stamped before the task is queued.
            final MediaDownloader mediaDownloader = new MediaDownloader(next, fetchPolicy.timeoutMillis, countDownLatch);
            mediaDownloader.startTime = SystemClock.elapsedRealtime();
            MediaDownloader.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    mediaDownloader.fetchHeader();
                }
            });
        }
    }

    private static boolean isInRange(double lower, double upper, double value) {
        // The lower bound is exclusive and the upper bound inclusive, so a size exactly equal to
        // preferredLimit counts as preferred and 0 matches neither range.
        return value > lower && value <= upper;
    }

    private static VastMediaFile pickLarger(VastMediaFile current, VastMediaFile candidate, double size) {
        // On a tie the current file is kept, so the earlier file in list order wins; pickSmaller
        // behaves the same way.
        if (current == null || size > current.estimatedSize) {
            return candidate;
        }
        return current;
    }

    private static VastMediaFile pickSmaller(VastMediaFile current, VastMediaFile candidate, double size) {
        if (current == null || size < current.estimatedSize) {
            return candidate;
        }
        return current;
    }
}
