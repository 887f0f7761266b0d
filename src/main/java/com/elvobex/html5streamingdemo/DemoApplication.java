/*
 * Gives the process-wide application context to AndroidUtils when the process starts, before any
 * activity can need it.
 */
package com.elvobex.html5streamingdemo;

import android.app.Application;

import com.elvobex.html5streamingdemo.common.AndroidUtils;

public class DemoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AndroidUtils.setContext(this);
    }
}
