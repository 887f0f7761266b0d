/*
 * A retained fragment listing the games of one stream type in a RecyclerView. onCreate reads the
 * type from arguments made by createArgs, subscribes to the query and feeds the result into one
 * adapter that survives configuration changes. onCreateView attaches that adapter to a fresh list
 * and points it at the current activity. Play buttons open a game through Navigator, or show a
 * toast when the game needs the network and none is reported. onDestroy ends the subscription.
 */
package com.elvobex.html5streamingdemo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvobex.html5streamingdemo.common.AndroidUtils;
import com.elvobex.html5streamingdemo.common.Navigator;
import com.elvobex.html5streamingdemo.common.OpenUrlCommand;

import rx.Observable;
import rx.Subscription;

public class GamesFragment extends Fragment{
    public static final String ARG_GAME_TYPE = "arg_game_type";

    private GamesAdapter adapter;
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A retained fragment outlives its activity: the adapter navigates from the current one.
        adapter.context = getActivity();
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate and onDestroy run once across rotations,
        // while onCreateView runs for each new activity.
        setRetainInstance(true);
        adapter = new GamesAdapter(getActivity());

        // Observable.just emits during subscribe, so the adapter holds its games before any view
        // exists.
        subscription = getGames().subscribe(adapter::replace);

    }

    private Observable<Games> getGames() {
        // Requires arguments from createArgs carrying a StreamType under ARG_GAME_TYPE.
        return Games.queryGames((Game.StreamType) getArguments().getSerializable(ARG_GAME_TYPE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery to the adapter once the fragment is finally destroyed.
        subscription.unsubscribe();
    }

    public static Bundle createArgs(Game.StreamType type) {
        Bundle result = new Bundle();
        result.putSerializable(ARG_GAME_TYPE, type);
        return result;
    }

    /**
     * A raw adapter; every row uses the single ViewHolder type, so the view type argument is
     * ignored.
     */
    static class GamesAdapter extends RecyclerView.Adapter {
        private Games games;
        private Context context;

        public GamesAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(viewGroup.getContext());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            ViewHolder vh = (ViewHolder) viewHolder;
            Game game = games.get(pos);

            vh.title.setText(game.title);
            vh.levels.setText(getLevelsCountText(vh.itemView, game));
            // Converted to a String because setText with an int would treat the number as a string
            // resource id.
            vh.devTimeSpent.setText("" + game.devTimeSpent);
            vh.social.setGame(game);

            // Listeners are set on every bind, so a recycled row always acts on the game now at
            // its position.
            vh.installNowButton.setOnClickListener(new OpenUrlCommand(game.storeUrl));
            vh.playButton.setOnClickListener(v -> onOpenGame(game));
            vh.playButton2.setOnClickListener(v -> onOpenGame(game));

            vh.icon.setSource(game.icon);
            vh.image.setSource(game.image);
            vh.gameType.setText(game.gameType);
        }

        private void onOpenGame(Game game) {
            // Only games whose demo URL is http are checked, so asset-based games open without a
            // connection.
            if(game.isNeedNetwork() && !AndroidUtils.isNetworkConnected()) {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
            }
            else {
                new Navigator(context).openGame(game);
            }
        }

        private String getLevelsCountText(View view, Game game) {
            return game.levels > 0 ? "" + game.levels : view.getContext().getString(R.string.all);
        }

        @Override
        public int getItemCount() {
            // Shows no rows until replace delivers the first list.
            return games == null ? 0 : games.size();
        }

        public void replace(Games games) {
            this.games = games;
            // With no diff, the whole list rebinds on each replacement.
            notifyDataSetChanged();
        }

        private static class ViewHolder extends RecyclerView.ViewHolder {
            WebImageView image;
            TextView title;
            WebImageView icon;

            SocialShareButtonPanel social;
            TextView devTimeSpent;
            TextView levels;
            View installNowButton;
            TextView gameType;
            View playButton;
            View playButton2;

            public ViewHolder(Context context) {
                // The row is inflated without a parent view.
                this(View.inflate(context, R.layout.item_game, null));
            }

            public ViewHolder(View itemView) {
                super(itemView);

                this.title = itemView.findViewById(R.id.title);
                this.levels = itemView.findViewById(R.id.levels);
                this.devTimeSpent = itemView.findViewById(R.id.devTimeSpent);
                this.image = itemView.findViewById(R.id.image);
                this.icon = itemView.findViewById(R.id.icon);
                this.social = itemView.findViewById(R.id.social);
                this.installNowButton = itemView.findViewById(R.id.installNow);
                this.playButton = itemView.findViewById(R.id.play);
                this.playButton2 = itemView.findViewById(R.id.play2);
                this.gameType = itemView.findViewById(R.id.gameType);
            }
        }
    }
}
