package com.inmobi.ads;

import android.content.Context;

import java.lang.ref.WeakReference;

/** An HTML ad's markup, to be rendered into a RenderView of the ad unit. */
final class InlineAdContainer implements AdContainer {
    final AdRequestConfig adConfig;
    private final WeakReference<Context> contextRef;
    private final String markup;
    /** Set once the markup is in a view: the ad unit reads it before it reports the ad as shown. */
    boolean viewInflated;

    InlineAdContainer(Context context, AdRequestConfig adConfig, String markup) {
        this.contextRef = new WeakReference<>(context);
        this.adConfig = adConfig;
        this.markup = markup;
    }

    Context getContext() {
        return this.contextRef.get();
    }

    String getDataModel() {
        return this.markup;
    }

    void notifyViewInflated() {
        this.viewInflated = true;
    }
}
