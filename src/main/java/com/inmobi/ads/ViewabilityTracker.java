/*
 * Tracks a set of views and periodically reports which ones are visible. trackView registers a
 * view with a caller token and type, and polling starts when the first view arrives. schedulePoll
 * posts a VisibilityPoller to a main-looper Handler after getPollInterval milliseconds. Each poll
 * asks the VisibilityChecker about every tracked view, passes the visible and invisible lists to
 * the listener and then calls onPollCompleted. Removing the last view, or calling stop, runs one
 * poll synchronously and cancels pending callbacks.
 */
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

abstract class ViewabilityTracker {
    /**
     * Backed by a WeakHashMap, so a garbage-collected view leaves the map without removeView
     * running or trackCount being decremented.
     */
    @NonNull
    final Map<View, TrackedView> trackedViews;
    @Nullable
    ImpressionListener listener;
    boolean stopped;
    @NonNull
    private final VisibilityChecker visibilityChecker;
    @NonNull
    private final Handler handler;
    @NonNull
    private final VisibilityPoller poller;
    @NonNull
    private final ArrayList<View> staleViews;
    private boolean pollScheduled;
    /**
     * Raised for each newly added view and lowered by removeView; it stamps trackIndex and decides
     * when trackView sweeps stale views.
     */
    private long trackCount;

    protected abstract void onPollCompleted();

    protected abstract int getPollInterval();

    static final class VisibilityPoller implements Runnable {
        /**
         * Weak so that a pending poll does not keep the tracker alive; if the tracker has been
         * collected, run reports nothing.
         */
        private WeakReference<ViewabilityTracker> trackerRef;
        @NonNull
        private final ArrayList<View> visibleViews;
        @NonNull
        private final ArrayList<View> invisibleViews;

        VisibilityPoller(ViewabilityTracker tracker) {
            this.trackerRef = new WeakReference<>(tracker);
            this.visibleViews = new ArrayList<>();
            this.invisibleViews = new ArrayList<>();
        }

        @Override
        public final void run() {
            ViewabilityTracker viewabilityTracker = this.trackerRef.get();
            if (viewabilityTracker != null) {
                // Cleared first so that schedulePoll can post the next poll, even from
                // onPollCompleted.
                viewabilityTracker.pollScheduled = false;
                for (Map.Entry<View, TrackedView> entry : viewabilityTracker.trackedViews.entrySet()) {
                    View key = entry.getKey();
                    boolean isVisible = viewabilityTracker.visibilityChecker.isVisible(entry.getValue().view, key, entry.getValue().type, entry.getValue().token);
                    if (isVisible) {
                        this.visibleViews.add(key);
                    } else {
                        this.invisibleViews.add(key);
                    }
                }
            }
            if (viewabilityTracker != null && viewabilityTracker.listener != null) {
                viewabilityTracker.listener.onVisibilityChanged(this.visibleViews, this.invisibleViews);
            }
            // The lists are reused across polls and cleared right after the callback, so a
            // listener that keeps them must copy them.
            this.visibleViews.clear();
            this.invisibleViews.clear();
            if (viewabilityTracker != null) {
                viewabilityTracker.onPollCompleted();
            }
        }
    }

    static final class TrackedView {
        int type;
        /**
         * The trackCount value at the last trackView call for this view, compared against the
         * sweep threshold.
         */
        long trackIndex;
        View view;
        Object token;

        TrackedView() {
        }
    }

    interface ImpressionListener {
        void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews);
    }

    interface VisibilityChecker {
        boolean isVisible(@Nullable View view, @Nullable View trackedView, int type, Object token);
    }

    ViewabilityTracker(VisibilityChecker checker) {
        this(new WeakHashMap<View, TrackedView>(10), checker, new Handler(Looper.getMainLooper()));
    }

    private ViewabilityTracker(@NonNull Map<View, TrackedView> map, @NonNull VisibilityChecker checker, @NonNull Handler handler) {
        this.trackCount = 0;
        this.stopped = true;
        this.trackedViews = map;
        this.visibilityChecker = checker;
        this.handler = handler;
        this.poller = new VisibilityPoller(this);
        this.staleViews = new ArrayList<>(50);
    }

    /**
     * Returns the first tracked view whose token equals the argument and stops tracking that view.
     * A null token or no match returns null. With duplicate tokens, which view is found depends on
     * WeakHashMap iteration order.
     */
    final View findViewByToken(@Nullable Object token) {
        if (token == null) {
            return null;
        }
        View view = null;
        for (Map.Entry<View, TrackedView> entry : this.trackedViews.entrySet()) {
            if (token.equals(entry.getValue().token)) {
                view = entry.getKey();
                break;
            }
        }
        if (view != null) {
            removeView(view);
        }
        return view;
    }

    protected final void removeView(@NonNull View view) {
        // Only a view that was actually tracked changes the count. When the map empties, stop runs
        // a final poll over it, so a set listener receives two empty lists.
        if (this.trackedViews.remove(view) != null) {
            this.trackCount--;
            if (this.trackedViews.size() == 0) {
                stop();
            }
        }
    }

    protected final void trackView(@NonNull View view, @Nullable Object token, int type) {
        // Re-tracking a view updates its type, token and trackIndex in place without raising
        // trackCount.
        TrackedView trackedView = this.trackedViews.get(view);
        if (trackedView == null) {
            trackedView = new TrackedView();
            this.trackedViews.put(view, trackedView);
            this.trackCount++;
        }
        trackedView.type = type;
        trackedView.trackIndex = this.trackCount;
        trackedView.view = view;
        trackedView.token = token;
        // Every 50 tracked views, drop the ones that have not been re-tracked recently.
        if (this.trackCount % 50 == 0) {
            // For example, at trackCount 100 the threshold is 50, so views last tracked while the
            // count was below 50 are removed. They are collected into staleViews first because
            // removing entries while iterating the entry set would break the iteration.
            long threshold = this.trackCount - 50;
            for (Map.Entry<View, TrackedView> entry : this.trackedViews.entrySet()) {
                if (entry.getValue().trackIndex < threshold) {
                    this.staleViews.add(entry.getKey());
                }
            }
            Iterator<View> it = this.staleViews.iterator();
            while (it.hasNext()) {
                removeView(it.next());
            }
            this.staleViews.clear();
        }
        // Starts only when the map holds exactly one view; a repeated start is harmless because
        // schedulePoll posts only when no poll is pending.
        if (1 == this.trackedViews.size()) {
            start();
        }
    }

    public void stop() {
        // The poll runs on the calling thread before pending callbacks are removed, so the
        // listener receives one last result.
        this.poller.run();
        this.handler.removeCallbacksAndMessages(null);
        this.pollScheduled = false;
        this.stopped = true;
    }

    public void start() {
        this.stopped = false;
        schedulePoll();
    }

    final void schedulePoll() {
        // Keeps at most one poll pending, and posts none while stopped.
        if (!this.pollScheduled && !this.stopped) {
            this.pollScheduled = true;
            this.handler.postDelayed(this.poller, getPollInterval());
        }
    }

    protected final void clear() {
        // Unlike stop, this runs no final poll and leaves the stopped flag and trackCount as they
        // are; destroy additionally sets stopped and drops the listener.
        this.trackedViews.clear();
        this.handler.removeMessages(0);
        this.pollScheduled = false;
    }

    protected void destroy() {
        clear();
        this.listener = null;
        this.stopped = true;
    }
}
