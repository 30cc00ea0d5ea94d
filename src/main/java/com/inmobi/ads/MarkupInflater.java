/*
 * Chooses the view by the type of the data model. A VastAd gets a VideoView playing its selected
 * media URL; anything else is treated as an HTML string and loaded into the given RenderView.
 * destroy stops any video that inflate created or reused.
 */
package com.inmobi.ads;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.inmobi.rendering.RenderView;

/** Turns a container's data model into a view: HTML markup into the RenderView, a VAST ad into a VideoView. */
final class MarkupInflater extends AdRenderer.ViewInflater {
    private final Context context;
    private final Object dataModel;
    private VideoView videoView;

    MarkupInflater(Context context, AdRequestConfig adConfig, AdContainer adContainer, Object dataModel) {
        this.context = context;
        this.dataModel = dataModel;
    }

    @Override
    public View inflate(View view, ViewGroup viewGroup, boolean attachToParent, RenderView renderView) {
        View inflated;
        if (this.dataModel instanceof VastAd) {
            String mediaUrl = ((VastAd) this.dataModel).selectMediaUrl();
            // With no playable media there is no view: null is returned and nothing is attached.
            if (mediaUrl == null) {
                return null;
            }
            // A VideoView that is passed in is reused instead of creating another; it is kept so
            // destroy can stop it.
            this.videoView = view instanceof VideoView ? (VideoView) view : new VideoView(this.context);
            this.videoView.setVideoURI(Uri.parse(mediaUrl));
            inflated = this.videoView;
        } else if (renderView != null) {
            // The non-VAST model must be a String, or this cast throws.
            renderView.loadDataWithBaseURL(null, (String) this.dataModel, "text/html", "UTF-8", null);
            inflated = renderView;
        } else {
            return null;
        }
        // Adds only a view that has no parent yet, since addView throws for a view that already
        // has one.
        if (attachToParent && viewGroup != null && inflated.getParent() == null) {
            viewGroup.addView(inflated);
        }
        return inflated;
    }

    @Override
    public void destroy() {
        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }
        super.destroy();
    }
}
