package com.inmobi.ads;

/** Polls its views' visibility at a fixed interval, again after each poll, while it tracks any view. */
final class PollingViewabilityTracker extends ViewabilityTracker {
    private final int pollIntervalMillis;

    PollingViewabilityTracker(VisibilityChecker checker, int pollIntervalMillis) {
        super(checker);
        this.pollIntervalMillis = pollIntervalMillis;
    }

    @Override
    protected void onPollCompleted() {
        schedulePoll();
    }

    @Override
    protected int getPollInterval() {
        return this.pollIntervalMillis;
    }
}
