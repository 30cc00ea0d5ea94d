package com.inmobi.ads;

/** What holds an ad to be rendered: its markup, its VAST ad, or a RenderView. */
public interface AdContainer {
}
