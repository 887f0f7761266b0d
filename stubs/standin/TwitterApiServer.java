// A stand-in for Twitter's API; sign-in is not rebuilt. It hands out request tokens, authorizes one
// at once (/oauth/authorize redirects to the callback URL with a verifier), trades it for an access
// token, and posts statuses: it keeps what was posted and answers a repeated status with Twitter's
// error 187. Start: java -cp target/classes standin.TwitterApiServer [port, 8091]; twitter4j's own
// settings point at it (see the README).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiServer {
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final Map<String, String> callbacks = new ConcurrentHashMap<>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private HttpServer server;

    public TwitterApiServer start(int port) throws IOException {
        server = Http.create(port);
        // The OAuth signature is never checked on any route here, while Twitter answers a badly
        // signed request with 401.
        server.createContext("/oauth/request_token", exchange -> {
            String token = "request-" + ids.incrementAndGet();
            callbacks.put(token, params(exchange).get("oauth_callback"));
            Http.reply(exchange, 200, "text/plain",
                    "oauth_token=" + token + "&oauth_token_secret=secret-" + token + "&oauth_callback_confirmed=true");
        });
        server.createContext("/oauth/authorize", exchange -> {
            String token = params(exchange).get("oauth_token");
            String callback = callbacks.remove(String.valueOf(token));
            if (callback == null) {
                Http.reply(exchange, 401, "text/plain", "unknown request token");
                return;
            }
            String verifier = "verifier-" + ids.incrementAndGet();
            verifiers.put(token, verifier);
            exchange.getResponseHeaders().set("Location", callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
            Http.reply(exchange, 302, "text/plain", "");
        });
        server.createContext("/oauth/access_token", exchange -> {
            Map<String, String> params = params(exchange);
            String verifier = verifiers.remove(String.valueOf(params.get("oauth_token")));
            if (verifier == null || !verifier.equals(params.get("oauth_verifier"))) {
                Http.reply(exchange, 401, "text/plain", "invalid verifier");
                return;
            }
            String token = "access-" + ids.incrementAndGet();
            accessTokens.add(token);
            // Every access token names the same fixed user, where Twitter names the account that
            // authorized it.
            Http.reply(exchange, 200, "text/plain",
                    "oauth_token=" + token + "&oauth_token_secret=secret-" + token + "&user_id=1&screen_name=demo");
        });
        server.createContext("/1.1/statuses/update.json", exchange -> {
            Map<String, String> params = params(exchange);
            String status = params.get("status");
            if (!accessTokens.contains(String.valueOf(params.get("oauth_token")))) {
                error(exchange, 401, 89, "Invalid or expired token.");
            } else if (statuses.contains(status)) {
                error(exchange, 403, 187, "Status is a duplicate.");
            } else {
                statuses.add(status);
                String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
                // The id is the count of statuses and the body holds only id, text and created_at,
                // where Twitter gives a large unique id and the full tweet with its user.
                Http.reply(exchange, 200, "application/json", "{\"id\":" + statuses.size() + ",\"text\":\""
                        + status.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"created_at\":\"" + createdAt + "\"}");
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The statuses posted so far, oldest first. */
    public List<String> getStatuses() {
        return statuses;
    }

    /** The OAuth parameters of the Authorization header, then the query's and the form body's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> result = Http.form(exchange.getRequestURI().getRawQuery());
        result.putAll(Http.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            Matcher m = OAUTH_PARAM.matcher(authorization);
            while (m.find()) {
                result.put(m.group(1), Http.decode(m.group(2)));
            }
        }
        return result;
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        Http.reply(exchange, status, "application/json",
                "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
    }

    public static void main(String[] args) throws IOException {
        int port = Http.port(args, 8091);
        new TwitterApiServer().start(port);
        System.out.println("Twitter API stand-in on port " + port);
    }
}
