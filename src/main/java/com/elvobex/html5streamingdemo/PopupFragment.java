/*
 * Shows the title, icon and share buttons of the Game stored in the fragment arguments, plus
 * install and replay buttons. A blur panel starts hidden and is shown when a local broadcast
 * matching BROADCAST_FILTER arrives. The arguments must be set through newInstance or
 * createArguments, because getGame reads them again on every call. The receiver lives from
 * onActivityCreated until onDestroyView.
 */
package com.elvobex.html5streamingdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvobex.html5streamingdemo.common.Navigator;

public class PopupFragment extends Fragment {
    private static final String ARG_GAME="arg_game";
    public static final String BROADCAST_FILTER="broadcast_filter";

    private BroadcastReceiver messageReceiver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SocialShareButtonPanel)getView().findViewById(R.id.social)).setGame(getGame());
        ((TextView)getView().findViewById(R.id.title)).setText(getGame().title);
        ((WebImageView)getView().findViewById(R.id.icon)).setSource(getGame().icon);
        ((FixAspectPanel)getView().findViewById(R.id.blurPanel)).setAspect(getGame().screenAspect);

        // Install opens the game's storeUrl through Navigator.
        getView().findViewById(R.id.install).setOnClickListener((View v)->onInstallGame());
        getView().findViewById(R.id.replay).setOnClickListener((View v)->onReplay());
        // The blur panel stays hidden until the broadcast receiver below makes it visible.
        getView().findViewById(R.id.blurPanel).setVisibility(View.GONE);
        // The receiver is kept in a field so onDestroyView unregisters the same instance that was
        // registered; a view made again registers a new one.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getView().findViewById(R.id.blurPanel).setVisibility(View.VISIBLE);
            }
        },new IntentFilter(BROADCAST_FILTER));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
    }

    private void onInstallGame() {
        new Navigator(getActivity()).openUrl(getGame().storeUrl);
    }
    private void onReplay() {
        // Replay starts the hosting activity again with the intent it was launched with; CLEAR_TOP
        // finishes activities above an existing instance, and the zero transitions make the switch
        // without animation.
        startActivity(getActivity().getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().overridePendingTransition(0, 0);
    }

    private Game getGame() {
        // Deserializes the Game under ARG_GAME each time; without arguments, getArguments()
        // returns null and this throws a NullPointerException.
        return (Game)getArguments().getSerializable(ARG_GAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_popup,null);
    }
    /**
     * Uses the same ARG_GAME key that getGame reads, so any Game passed here is what the popup
     * shows.
     */
    public static Bundle createArguments(Game game){
        Bundle result=new Bundle();
        result.putSerializable(ARG_GAME,game);
        return result;
    }
    public static PopupFragment newInstance(Game game){
        PopupFragment result=new PopupFragment();
        result.setArguments(createArguments(game));
        return result;
    }
}
