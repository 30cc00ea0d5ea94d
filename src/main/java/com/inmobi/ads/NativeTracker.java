package com.inmobi.ads;

/** An event tracker of an ad, carried with it for the ad unit that fires it. */
final class NativeTracker {
}
