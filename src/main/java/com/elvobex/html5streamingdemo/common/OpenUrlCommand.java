/*
 * A click listener that opens one fixed URL, using the clicked view's context to start the viewer.
 */
package com.elvobex.html5streamingdemo.common;

import android.view.View;

public class OpenUrlCommand implements View.OnClickListener {
    private final String url;

    public OpenUrlCommand(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        new Navigator(v.getContext()).openUrl(url);
    }
}
