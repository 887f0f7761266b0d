/*
 * Sets up the main screen: a three-tab pager with one games list per stream type, and a click
 * handler on the email button. The Facebook SDK is initialized before the tabs are built.
 */
package com.elvobex.html5streamingdemo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.elvobex.html5streamingdemo.common.SendEmailCommand;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FacebookSdk.sdkInitialize(getApplicationContext());

        // initialize() returns a builder that only records tabs; nothing is shown until build()
        // installs the pager adapter.
        ViewPagerTabHost.TabBuilder builder= (
                (ViewPagerTabHost)findViewById(R.id.pageHost)).initialize();
        // Tabs appear in the order they are added here: Html5, Html5Streaming, AndroidStreaming.
        addTab(builder, Game.StreamType.Html5);
        addTab(builder,Game.StreamType.Html5Streaming);
        addTab(builder,Game.StreamType.AndroidStreaming);
        builder.build();

        findViewById(R.id.sendEmail).setOnClickListener(new SendEmailCommand(this));
    }

    private void addTab(ViewPagerTabHost.TabBuilder builder, Game.StreamType streamType) {
        builder.addTab(Game.getStreamingModeTitle(this,streamType), GamesFragment.class,GamesFragment.createArgs(streamType));
    }
}
