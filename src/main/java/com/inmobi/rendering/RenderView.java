/*
 * A web view that acts as an ad container and keeps, for its whole life, the ad request
 * configuration passed when it was built; nothing here changes it.
 */
package com.inmobi.rendering;

import android.content.Context;
import android.webkit.WebView;

import com.inmobi.ads.AdContainer;
import com.inmobi.ads.AdRequestConfig;

/** The WebView that an HTML ad is rendered in. */
public final class RenderView extends WebView implements AdContainer {
    private final AdRequestConfig adConfig;

    public RenderView(Context context, AdRequestConfig adConfig) {
        super(context);
        this.adConfig = adConfig;
    }

    public AdRequestConfig getAdConfig() {
        return this.adConfig;
    }
}
