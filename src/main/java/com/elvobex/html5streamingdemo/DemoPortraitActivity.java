/*
 * Opens the demo screen for the game passed in the intent. It stacks the player, the popup and the
 * error stub in the content frame, all in one transaction.
 */
package com.elvobex.html5streamingdemo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Plays the game it was started with (EXTRA_GAME): the player, with the popup and the error stub
 * over it.
 */
public class DemoPortraitActivity extends AppCompatActivity {
    /**
     * Key for the Serializable Game extra. Navigator and the replay intent use this same key for
     * both orientations.
     */
    public static final String EXTRA_GAME = "game";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            Game game = (Game) getIntent().getSerializableExtra(EXTRA_GAME);
            // Fragments added to the same container draw in the order they are added. The player
            // is therefore at the bottom and the error stub covers the others.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, WebViewPlayerFragment.newInstance(game))
                    .add(android.R.id.content, PopupFragment.newInstance(game))
                    .add(android.R.id.content, ServerErrorStubFragment.newFragment(game))
                    .commit();
        }
    }
}
