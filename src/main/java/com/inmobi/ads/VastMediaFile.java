package com.inmobi.ads;

/** A media file of a VAST ad. */
final class VastMediaFile {
    /**
     * Only the url is set here; bitrate and estimatedSize start at zero.
     */
    final String url;
    /** Kilobits a second. */
    int bitrate;
    /** Megabytes. */
    double estimatedSize;

    VastMediaFile(String url) {
        this.url = url;
    }
}
