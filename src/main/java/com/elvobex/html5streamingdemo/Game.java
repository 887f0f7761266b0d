/*
 * A serializable record of one demo game, with helpers derived from its aspect, stream type and
 * demo URL.
 */
package com.elvobex.html5streamingdemo;

import android.content.Context;

import java.io.Serializable;

public class Game implements Serializable {
    public String id;
    public String title;
    public int devTimeSpent;
    public int levels;
    public String storeUrl;
    public float screenAspect;
    public String image;
    public String icon;
    public String gameType;
    public String storeImageUrl;
    public String html5DemoUrl;

    public String sharingGameUrl;

    public StreamType streamingType;

    public enum StreamType {
        Html5,
        Html5Streaming,
        AndroidStreaming
    }

    public boolean isPortrait() {
        // The aspect is width over height, so 1.5 counts as landscape, while 2/3 and exactly 1
        // count as portrait.
        return screenAspect <= 1;
    }

    public static String getStreamingModeTitle(Context context, Game.StreamType streamingMode) {
        // The title is found by enum position, so the array must list titles in the order Html5,
        // Html5Streaming, AndroidStreaming.
        return context.getResources().getStringArray(R.array.streaming_modes)[streamingMode.ordinal()];
    }

    public boolean isNeedNetwork() {
        // Only http URLs count as needing the network, so file URLs into app assets do not.
        // html5DemoUrl must be non-null.
        return html5DemoUrl.startsWith("http://");
    }
}
