/*
 * Robolectric tests check that each ad container renders into a view and that the polling
 * viewability tracker reports on its views. An inline container's markup is expected in the
 * RenderView it is given, and the renderer stops inflating once cleared. A VAST container is
 * expected to inflate to a VideoView of its media URL. The tracker should report visible and
 * invisible views once each interval until no view is left. The main looper only advances when a
 * test idles it, so each poll runs at a point the test chooses.
 */
package com.inmobi.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.inmobi.rendering.RenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdRenderingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void inlineMarkupIsLoadedIntoTheRenderViewUntilCleared() {
        RenderView renderView = new RenderView(context, new AdRequestConfig());
        // This markup is what the test later expects as the data of the RenderView's last
        // loadDataWithBaseURL call.
        InlineAdContainer container = new InlineAdContainer(context, new AdRequestConfig(), "<p>ad</p>");
        InlineRenderer renderer = new InlineRenderer(container, renderView);
        FrameLayout parent = new FrameLayout(context);
        // With attach true, inflate is expected to hand back the very RenderView passed to the
        // renderer and make the parent its parent.
        assertSame(renderView, renderer.inflate(null, parent, true));
        assertSame(parent, renderView.getParent());
        assertEquals("<p>ad</p>", shadowOf(renderView).getLastLoadDataWithBaseURL().data);
        // InlineAdContainer sets viewInflated only in notifyViewInflated, so this checks that the
        // renderer called it.
        assertTrue(container.viewInflated);
        // A second renderer over the same RenderView, with attach false, is expected to return
        // that same view rather than a new one.
        assertSame(renderView, new RenderViewRenderer(renderView).inflate(null, parent, false));

        // After clearView the view and the inflater are expected to be destroyed, and inflate
        // returns null from then on.
        renderer.clearView();
        assertTrue(shadowOf(renderView).wasDestroyCalled());
        assertTrue(renderer.getInflater().isDestroyed());
        assertNull(renderer.inflate(null, parent, false));
    }

    @Test
    public void aVastContainerInflatesToItsMedia() {
        // The first argument is the media URL that the inflated VideoView is expected to play;
        // trackers and verifications are empty.
        VastAd vastAd = new VastAd("http://media/ad.mp4", "00:00:30", "creative", Collections.<NativeTracker>emptyList(),
                Collections.<VastVerification>emptyList(), new AdRequestConfig.LoadConfig());
        VastContainer container = new VastContainer(context, new AdRequestConfig(), vastAd);
        View view = new VastContainerRenderer(container).inflate(null, new FrameLayout(context), false);
        assertEquals("http://media/ad.mp4", shadowOf((VideoView) view).getVideoURIString());
        assertTrue(container.viewInflated);
    }

    @Test
    public void theTrackerPollsItsViewsUntilTheLastIsRemoved() {
        final List<String> polls = new ArrayList<>();
        // The checker counts a view as visible only when its token is "shown", so of the two views
        // tracked below exactly one is visible on each poll.
        ViewabilityTracker tracker = new PollingViewabilityTracker(new ViewabilityTracker.VisibilityChecker() {
            @Override
            public boolean isVisible(View view, View trackedView, int type, Object token) {
                return "shown".equals(token);
            }
        }, 100);
        tracker.listener = new ViewabilityTracker.ImpressionListener() {
            @Override
            public void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews) {
                polls.add(visibleViews.size() + " visible, " + invisibleViews.size() + " invisible");
            }
        };
        View shown = new View(context);
        View hidden = new View(context);
        tracker.trackView(shown, "shown", 0);
        tracker.trackView(hidden, "hidden", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Collections.singletonList("1 visible, 1 invisible"), polls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, polls.size());

        // Removing the last view is expected to stop the tracker, so idling 500 ms, five
        // intervals, adds no poll.
        tracker.removeView(shown);
        tracker.removeView(hidden);
        assertTrue(tracker.stopped);
        int pollsWhenStopped = polls.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(pollsWhenStopped, polls.size());
    }
}
