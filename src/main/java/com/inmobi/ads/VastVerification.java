package com.inmobi.ads;

/** A verification script of a VAST ad, carried with it for the ad unit's measurement. */
final class VastVerification {
}
