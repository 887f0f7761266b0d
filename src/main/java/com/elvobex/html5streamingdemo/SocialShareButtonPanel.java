/*
 * Panel of three share buttons (Facebook, Twitter and a common share), each running a ShareCommand
 * for the same game. The click listeners are attached only in setGame.
 */
package com.elvobex.html5streamingdemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elvobex.html5streamingdemo.share.ShareCommand;

public class SocialShareButtonPanel extends FrameLayout {

    public SocialShareButtonPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_social_share_button_panel,this);
    }

    /**
     * Each call replaces all three listeners, so the buttons share the game from the latest call.
     */
    public void setGame(Game game){
        findViewById(R.id.shareFacebook).setOnClickListener(new ShareCommand(ShareCommand.Target.Facebook,getContext(),game));
        findViewById(R.id.shareTwitter).setOnClickListener(new ShareCommand(ShareCommand.Target.Twitter,getContext(),game));
        findViewById(R.id.share).setOnClickListener(new ShareCommand(ShareCommand.Target.Common,getContext(),game));
    }
}
