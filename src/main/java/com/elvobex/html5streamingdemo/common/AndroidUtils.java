/*
 * Static helpers that all rest on one Context: a connectivity check, and posting work to the main
 * thread. setContext must run first, or getContext returns null and isNetworkConnected throws.
 */
package com.elvobex.html5streamingdemo.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AndroidUtils {
    private static Context context;

    /**
     * Called once by the Application, before any activity starts.
     */
    public static void setContext(Context context) {
        AndroidUtils.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // When there is no active network, the info is null and this counts as disconnected.
        return info != null && info.isConnected();
    }

    public static void invokeOnMain(Runnable action) {
        // A new Handler is made on each call. The action is queued on the main looper and runs
        // later, never inline, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(action);
    }
}
