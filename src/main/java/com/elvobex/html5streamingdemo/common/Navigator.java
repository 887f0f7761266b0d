/*
 * Starts activities from a given Context. It can open a game's demo screen, picked by the game's
 * orientation, or hand any URL to the system viewer.
 */
package com.elvobex.html5streamingdemo.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvobex.html5streamingdemo.DemoLandscapeActivity;
import com.elvobex.html5streamingdemo.DemoPortraitActivity;
import com.elvobex.html5streamingdemo.Game;

public class Navigator {
    private final Context context;

    public Navigator(Context context) {
        this.context = context;
    }

    public void openGame(Game game) {
        // The landscape screen gets the game under the portrait activity's extra key, so both
        // screens read it the same way.
        Class<?> activity = game.isPortrait() ? DemoPortraitActivity.class : DemoLandscapeActivity.class;
        context.startActivity(new Intent(context, activity).putExtra(DemoPortraitActivity.EXTRA_GAME, game));
    }

    public void openUrl(String url) {
        // Which app handles the VIEW intent is left to the system.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
