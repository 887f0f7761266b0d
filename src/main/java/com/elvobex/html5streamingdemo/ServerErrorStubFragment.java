/*
 * Shows a stub with a game's title and icon, hidden at first and made visible when a local
 * ACTION_SHOW broadcast arrives. The view is inflated and filled in onCreateView and hidden in
 * onActivityCreated. The receiver is registered in onActivityCreated and unregistered in
 * onDestroy. The Game comes from the "game" argument set by newFragment.
 */
package com.elvobex.html5streamingdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ServerErrorStubFragment extends Fragment {
    public static final String ACTION_SHOW="ACTION_SHOW";
    /**
     * The root view from onCreateView, kept in a field so the receiver can make it visible.
     */
    private View content;
    /**
     * A single receiver instance for the fragment's lifetime, so the unregister call removes the
     * same object that was registered.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            content.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The stub stays hidden until an ACTION_SHOW broadcast arrives.
        content.setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,new IntentFilter(ACTION_SHOW));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content=inflater.inflate(R.layout.fragment_server_error_stub,null);
        ((TextView)content.findViewById(R.id.title)).setText(getGame().title);
        ((WebImageView)content.findViewById(R.id.icon)).setSource(getGame().icon);
        return content;
    }

    private Game getGame() {
        // The key "game" must match the one used in newFragment.
        return (Game)getArguments().getSerializable("game");
    }

    public static ServerErrorStubFragment newFragment(Game game){
        ServerErrorStubFragment result=new ServerErrorStubFragment();
        Bundle args=new Bundle();
        args.putSerializable("game",game);
        result.setArguments(args);
        return result;
    }
}
