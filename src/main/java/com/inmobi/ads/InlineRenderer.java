/*
 * Renders an inline ad through a MarkupInflater built from the container's context, config and
 * data model, which receives the optional RenderView. The result is kept as a weak reference and
 * the container is told the view exists. clearView is a one-shot teardown of the inflater and
 * RenderView, after which inflate always returns null. The remaining lifecycle overrides do
 * nothing.
 */
package com.inmobi.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.commons.core.utilities.Logger;
import com.inmobi.rendering.RenderView;

final class InlineRenderer extends AdRenderer {
    @NonNull
    private final InlineAdContainer inlineAdContainer;
    @Nullable
    private RenderView renderView;
    private boolean destroyed = false;

    InlineRenderer(@NonNull InlineAdContainer inlineAdContainer, @Nullable RenderView renderView) {
        super(inlineAdContainer);
        this.inlineAdContainer = inlineAdContainer;
        this.renderView = renderView;
    }

    @Override
    @Nullable
    public final View inflate(View view, ViewGroup viewGroup, boolean attachToParent) {
        // Once clearView has set this flag, the renderer cannot produce a view again.
        if (this.destroyed) {
            return null;
        }
        Context context = this.inlineAdContainer.getContext();
        if (context == null) {
            return null;
        }
        // A fresh inflater replaces any earlier one on each call, so clearView destroys only the
        // most recently created inflater.
        this.inflater = new MarkupInflater(context, this.inlineAdContainer.adConfig, this.inlineAdContainer, this.inlineAdContainer.getDataModel());
        Logger.log(Logger.InternalLogLevel.DEBUG, "InMobi", "Ad markup loaded into the container will be inflated into a View.");
        View inflated = this.inflater.inflate(view, viewGroup, attachToParent, this.renderView);
        setViewRef(inflated);
        // The notification comes after setViewRef, so getView already returns the new view if it
        // is called while the container reacts.
        this.inlineAdContainer.notifyViewInflated();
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
        return this.inlineAdContainer.adConfig;
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void clearView() {
        if (!this.destroyed) {
            // The flag is set before the teardown so repeated calls skip it entirely.
            this.destroyed = true;
            if (this.inflater != null) {
                this.inflater.destroy();
            }
            if (this.renderView != null) {
                this.renderView.destroy();
                // Dropping the reference keeps the destroyed RenderView from being handed to later
                // code.
                this.renderView = null;
            }
            super.clearView();
        }
    }
}
