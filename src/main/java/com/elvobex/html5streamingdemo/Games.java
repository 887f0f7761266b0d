/*
 * A list of games plus a static query that returns a fixed catalogue for one stream type, wrapped
 * in an RxJava Observable. The data source builds the list eagerly when queryGames is called, and
 * Observable.just emits that single list and completes. Each branch adds the games of one type. A
 * final pass stamps that type on every entry so callers know how each game is opened.
 */
package com.elvobex.html5streamingdemo;

import java.util.ArrayList;

import rx.Observable;

public class Games extends ArrayList<Game>{
    public static Observable<Games> queryGames(Game.StreamType type) {
        // A new data source per call, so every query builds fresh Game objects.
        return new GameDataSource().queryGames(type);
    }

    private static class GameDataSource {
        public Observable<Games> queryGames(Game.StreamType type) {
            // The list is built before anyone subscribes, and every subscriber gets that same
            // instance.
            return Observable.just(getGames(type));
        }

        private Games getGames(Game.StreamType type) {
            Games result = new Games();

            if(type == Game.StreamType.Html5) {
                Game game = new Game();
                game.title = "Gem Legends";
                game.devTimeSpent = 3;
                game.levels = 3;
                game.storeUrl = "https://play.google.com/store/apps/details?id=com.eightfloor.gemlegends.paymium.mob";
                game.image = "images/GemLegend_960x640.jpg";
                game.icon = "images/gemlegends-icon.webp";
                game.id = "gemlegends";
                // Width over height of 1.5, so Game.isPortrait reports landscape.
                game.screenAspect = 1.5f;

                game.gameType = "Match three";
                game.storeImageUrl = "https://lh3.ggpht.com/RdsZuXJbY1c57aLxA4ZjOBmegVz7VP6GlahfGmH6VXHlF9g0iYDNg1Yhz6lqlXvWNawQ";
                game.sharingGameUrl = "http://m.demo-streaming.example/test/index.html";

                // A file URL into app assets, so this entry does not need a network connection,
                // while its sharing URL is a web page.
                game.html5DemoUrl = "file:///android_asset/game/index.html";
                result.add(game);
            }

            // Same game as the Html5 entry but with a different id and an http demo URL, so
            // opening it requires a connection.
            if(type == Game.StreamType.Html5Streaming) {
                Game game = new Game();
                game.title = "Gem Legends";
                game.devTimeSpent = 3;
                game.levels = 3;
                game.storeUrl = "https://play.google.com/store/apps/details?id=com.eightfloor.gemlegends.paymium.mob";
                game.image = "images/GemLegend_960x640.jpg";
                game.icon = "images/gemlegends-icon.webp";
                game.id = "gem-legends";
                game.screenAspect = 1.5f;

                game.gameType = "Match three";
                game.storeImageUrl = "https://lh3.ggpht.com/RdsZuXJbY1c57aLxA4ZjOBmegVz7VP6GlahfGmH6VXHlF9g0iYDNg1Yhz6lqlXvWNawQ";
                game.html5DemoUrl = "http://stream2html5.demo-streaming.example/?game=gemlegends";
                game.sharingGameUrl = "http://stream2html5.demo-streaming.example/?game=gemlegends";
                result.add(game);

                // Reuses the local variable; the first object is already stored in the list.
                game = new Game();
                game.title = "2048";
                game.devTimeSpent = 2;
                // Zero levels is shown as the "all" text in the game list.
                game.levels = 0;
                game.storeUrl = "https://play.google.com/store/apps/details?id=im.delight.a2048";
                game.image = "images/GrandDot2048_960x640.jpg";
                game.icon = "images/GrandDot2048_256x256.webp";
                game.id = "2048";
                // 2/3 is taller than wide, so this game counts as portrait.
                game.screenAspect = 2.f/3.f;

                game.gameType = "Puzzle";
                game.storeImageUrl = "https://lh5.ggpht.com/9TgGrfthwSSCPnIWB2thzqAAT4Gbi_STbtfCOjoLRTV65oCqS109G2WSuz1VmUJA0DI";
                game.html5DemoUrl = "http://stream2html5.demo-streaming.example/?game=2048";
                game.sharingGameUrl = "http://stream2html5.demo-streaming.example/?game=2048";
                result.add(game);

            }

            if(type == Game.StreamType.AndroidStreaming) {
                Game game = new Game();
                game.title = "Monument Valley";
                game.devTimeSpent = 0;
                game.levels = 0;
                game.storeUrl = "https://play.google.com/store/apps/details?id=com.ustwo.monumentvalley";
                game.image = "images/MonumentValley_960x640.jpg";
                game.icon = "images/monument-icon.webp";
                game.id = "monument-valley";
                game.screenAspect = 2.f/3.f;
                game.gameType = "Puzzle";
                game.storeImageUrl = "https://lh4.ggpht.com/_neHKwCEl0rwIzGysMlYVDnLiruipNoTkrmbenZNikLINpq4QMhF4fjKOW26O9FprvM";
                game.sharingGameUrl = "http://streamandroid.demo-streaming.example/?game=monument-valley";
                game.html5DemoUrl = "http://streamandroid.demo-streaming.example/?game=monument-valley";
                result.add(game);
            }

            // Runs after all branches; a null type matches none and yields an empty list.
            setStreamingType(result, type);
            return result;
        }

        private void setStreamingType(Games games, Game.StreamType streamingType) {
            for (Game g:games) {
                g.streamingType = streamingType;
            }
        }
    }
}
