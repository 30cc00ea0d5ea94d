/*
 * Renders a VAST ad container through a MarkupInflater built from the container's context, config
 * and data model. It keeps a weak reference to the result and notifies the container after each
 * inflation. clearView runs at most once: it destroys the inflater, drops the view reference and
 * makes inflate return null from then on. The other lifecycle overrides do nothing.
 */
package com.inmobi.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

final class VastContainerRenderer extends AdRenderer {
    @NonNull
    private final VastContainer vastContainer;
    private boolean destroyed = false;

    VastContainerRenderer(@NonNull VastContainer vastContainer) {
        super(vastContainer);
        this.vastContainer = vastContainer;
    }

    @Override
    @Nullable
    public final View inflate(View view, ViewGroup viewGroup, boolean attachToParent) {
        if (this.destroyed) {
            return null;
        }
        Context context = this.vastContainer.getContext();
        if (context == null) {
            return null;
        }
        // Each call builds a new inflater, so clearView destroys only the last one created.
        this.inflater = new MarkupInflater(context, this.vastContainer.adConfig, this.vastContainer, this.vastContainer.getDataModel());
        // No RenderView is passed, and the caller's attachToParent is ignored: false is always
        // used.
        View inflated = this.inflater.inflate(view, viewGroup, false, null);
        setViewRef(inflated);
        this.vastContainer.notifyViewInflated();
        return inflated;
    }

    @Override
    public final void setVisibility(int visibility) {
    }

    @Override
    public final void onStateChanged(Context context, int state) {
    }

    @Override
    public final void trackViews(@Nullable View... views) {
    }

    @NonNull
    @Override
    final AdRequestConfig getAdConfig() {
        return this.vastContainer.adConfig;
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void clearView() {
        if (!this.destroyed) {
            // Only the inflater and the view reference are released; the container itself is left
            // alone.
            this.destroyed = true;
            if (this.inflater != null) {
                this.inflater.destroy();
            }
            super.clearView();
        }
    }
}
