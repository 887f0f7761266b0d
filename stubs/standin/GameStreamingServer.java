// A stand-in for the game-streaming server, which is not rebuilt here. For /?game=NAME it serves a
// small page with the parts that the app rewrites (the body tag and the page's top bar) whose
// script tells the app that the game has loaded; an unknown game gets 404.
// Start: java -cp target/classes standin.GameStreamingServer [port, 80]; the README tells how the
// demo hosts reach it.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Set;

public class GameStreamingServer {
    private static final Set<String> GAMES = Set.of("gemlegends", "2048", "monument-valley");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = Http.create(port);
        server.createContext("/", exchange -> {
            String game = Http.form(exchange.getRequestURI().getRawQuery()).get("game");
            if (GAMES.contains(game)) {
                Http.reply(exchange, 200, "text/html", page(game));
            } else {
                Http.reply(exchange, 404, "text/plain", "unknown game: " + game);
            }
        });
        server.start();
        return server;
    }

    private static String page(String game) {
        return "<!DOCTYPE html>\n<html>\n<head><title>" + game + "</title></head>\n"
                + "<body class=\"page\" style=\"margin: 8px;\">\n"
                + "<div class=\"b-top js-top\">" + game + ", streamed</div>\n"
                + "<div style=\"width: 200px; height: 200px; background: #1565c0;\"></div>\n"
                + "<script>\n// the game is ready\n__GLOBAL_DEMO_APP.onGameLoaded();\n</script>\n"
                + "</body>\n</html>\n";
    }

    public static void main(String[] args) throws IOException {
        int port = Http.port(args, 80);
        start(port);
        System.out.println("game streaming stand-in on port " + port);
    }
}
