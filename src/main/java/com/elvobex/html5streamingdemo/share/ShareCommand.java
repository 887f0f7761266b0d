/*
 * A click listener that shares one game through the target fixed at construction. Facebook gets
 * the SDK share dialog with the game's link. Twitter gets a fragment that posts a ready-made text.
 * Common opens the system chooser with a subject and the same text. The first two targets cast the
 * context to Activity or FragmentActivity, so any other context throws ClassCastException on
 * click.
 */
package com.elvobex.html5streamingdemo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elvobex.html5streamingdemo.Game;
import com.elvobex.html5streamingdemo.R;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares a game on the given target. The context must be the activity that shows the button.
 */
public class ShareCommand implements View.OnClickListener {
    /**
     * Selects the branch that onClick takes.
     */
    public enum Target {
        Facebook,
        Twitter,
        Common
    }

    private final Target target;
    private final Context context;
    private final Game game;

    public ShareCommand(Target target, Context context, Game game) {
        this.target = target;
        this.context = context;
        this.game = game;
    }

    @Override
    public void onClick(View v) {
        switch (target) {
            case Facebook:
                new ShareDialog((Activity) context).show(new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(game.sharingGameUrl))
                        .build());
                break;
            case Twitter:
                new TwitterShareFragment().show(getShareText(),
                        ((FragmentActivity) context).getSupportFragmentManager());
                break;
            case Common:
                Intent send = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, game.title)
                        .putExtra(Intent.EXTRA_TEXT, getShareText());
                // A null title lets the system supply the chooser's heading.
                context.startActivity(Intent.createChooser(send, null));
                break;
        }
    }

    private String getShareText() {
        // The share_text format receives the title first and the sharing URL second, so its
        // placeholders must follow that order.
        return context.getString(R.string.share_text, game.title, game.sharingGameUrl);
    }
}
