/*
 * Base for objects that turn an ad container into an Android View: subclasses implement inflate
 * (or createView) and record the result through setViewRef. setViewRef keeps only a weak
 * reference, so the renderer never keeps the view alive. getView reads that reference back and
 * clearView drops it, while getInflater exposes whichever ViewInflater a subclass installed.
 */
package com.inmobi.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.rendering.RenderView;

import java.lang.ref.WeakReference;

public abstract class AdRenderer {
    @Nullable
    ViewInflater inflater;
    @Nullable
    protected WeakReference<View> viewRef;
    @NonNull
    AdContainer adContainer;

    public abstract void onDestroy();

    public abstract void onStateChanged(Context context, int state);

    public abstract void setVisibility(int visibility);

    public abstract void trackViews(@Nullable View... views);

    public AdRenderer() {
    }

    public AdRenderer(@NonNull AdContainer adContainer) {
        this.adContainer = adContainer;
    }

    public void clearView() {
        if (this.viewRef != null) {
            this.viewRef.clear();
        }
    }

    @Nullable
    public View createView() {
        return null;
    }

    @Nullable
    public abstract View inflate(View view, ViewGroup viewGroup, boolean attachToParent);

    protected final void setViewRef(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Nullable
    public View getView() {
        // Returns null before any setViewRef call, and also after clearView has run or the view
        // has been garbage collected.
        if (this.viewRef == null) {
            return null;
        }
        return this.viewRef.get();
    }

    @NonNull
    AdRequestConfig getAdConfig() {
        return new AdRequestConfig();
    }

    @Nullable
    public ViewInflater getInflater() {
        return this.inflater;
    }

    abstract static class ViewInflater {
        private boolean destroyed;

        public abstract View inflate(View view, ViewGroup viewGroup, boolean attachToParent, RenderView renderView);

        /**
         * Idempotent: only the first call sets the flag that isDestroyed reports.
         */
        public void destroy() {
            if (destroyed) {
                return;
            }
            destroyed = true;
        }

        public boolean isDestroyed() {
            return destroyed;
        }
    }
}
