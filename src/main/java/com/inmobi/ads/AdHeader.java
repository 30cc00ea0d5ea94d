package com.inmobi.ads;

import java.util.List;

/** A video ad's description: its media files, trackers and verifications. */
interface AdHeader {
    String getAdId();

    void setVerification(VastVerification verification);

    List<VastMediaFile> getMediaFiles();

    List<NativeTracker> getTrackers();

    List<VastVerification> getVerifications();

    VastVerification getVerification();

    /** The URL of the media file to play. */
    String selectMediaUrl();
}
