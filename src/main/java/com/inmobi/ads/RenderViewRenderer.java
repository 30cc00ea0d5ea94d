/*
 * Adapts a RenderView that is itself the rendered View. The same object serves as the renderer's
 * container and as its view, so createView and inflate just record a weak reference to it and
 * return it. The ad config comes from the RenderView.
 */
package com.inmobi.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.rendering.RenderView;

public final class RenderViewRenderer extends AdRenderer {
    @NonNull
    private final RenderView renderView;

    public RenderViewRenderer(@NonNull RenderView renderView) {
        super(renderView);
        this.renderView = renderView;
    }

    @Override
    public final View createView() {
        setViewRef(this.renderView);
        return this.renderView;
    }

    @Override
    public final View inflate(View view, ViewGroup viewGroup, boolean attachToParent) {
        return createView();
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
        return this.renderView.getAdConfig();
    }

    @Override
    public final void onDestroy() {
    }
}
