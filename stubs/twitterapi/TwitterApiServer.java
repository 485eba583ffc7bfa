// Stand-in for Twitter's API server (it is not on these machines): a small HTTP server on loopback for
// the OAuth 1.0a sign-in and for tweets, as twitter4j 4.0.7 calls them. It checks no OAuth signature.
// start() points twitter4j at it through the twitter4j.* system properties.
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiServer {
    /** A tweet as the server received it; media is null for a tweet without a picture. */
    public static class Tweet {
        public final String text;
        public final byte[] media;

        Tweet(String text, byte[] media) {
            this.text = text;
            this.media = media;
        }
    }

    private static final long USER_ID = 1001;
    private static final String SCREEN_NAME = "player";

    public final List<Tweet> tweets = Collections.synchronizedList(new ArrayList<Tweet>());
    private final Map<String, String> requestTokens = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String> accessTokens = Collections.synchronizedMap(new HashMap<String, String>());
    private final HttpServer server;
    private long nextId = 1;

    private TwitterApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    send(exchange, 500, "text/plain", e.toString());
                }
            }
        });
        server.start();
    }

    /** Starts the server on a free loopback port and points twitter4j at it. */
    public static TwitterApiServer start() throws IOException {
        TwitterApiServer api = new TwitterApiServer();
        String base = api.baseUrl();
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String token = oauthToken(exchange.getRequestHeaders().getFirst("Authorization"));
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.equals("/oauth/request_token")) {
            // Any caller gets a request token here; the consumer key in the Authorization header
            // is never read, while Twitter refuses an unknown one.
            String requestToken = UUID.randomUUID().toString();
            requestTokens.put(requestToken, UUID.randomUUID().toString());
            send(exchange, 200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret="
                    + requestTokens.get(requestToken) + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize")) {
            String requestToken = query.get("oauth_token");
            // The page links to this server's /oauth/done rather than redirecting to the app's
            // oauth_callback, which is never read here, as Twitter does.
            send(exchange, 200, "text/html", "<html><body><h1>Sign in to Twitter</h1>"
                    + "<a href=\"/oauth/done?oauth_token=" + requestToken + "&oauth_verifier=" + UUID.randomUUID()
                    + "\">Authorize app</a> <a href=\"/oauth/done?denied=" + requestToken + "\">Cancel</a></body></html>");
        } else if (path.equals("/oauth/done")) {
            send(exchange, 200, "text/html", "<html><body>" + (query.containsKey("denied") ? "Denied" : "Signed in") + "</body></html>");
        } else if (path.equals("/oauth/access_token") && requestTokens.remove(token) != null) {
            // Any issued request token is exchanged once whatever oauth_verifier comes with it,
            // and every sign-in gets the same user 1001, while Twitter checks the verifier.
            String accessToken = USER_ID + "-" + UUID.randomUUID();
            accessTokens.put(accessToken, UUID.randomUUID().toString());
            send(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret="
                    + accessTokens.get(accessToken) + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
        } else if (path.startsWith("/1.1/statuses/update") && accessTokens.containsKey(token)) {
            // Unlike Twitter, no length limit and no refusal of a duplicate status; any path
            // starting with /1.1/statuses/update is handled alike.
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> parts = contentType != null && contentType.startsWith("multipart/form-data")
                    ? multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9))
                    : new HashMap<String, byte[]>();
            String text = parts.containsKey("status") ? new String(parts.get("status"), StandardCharsets.UTF_8)
                    : form(new String(body, StandardCharsets.UTF_8)).get("status");
            byte[] media = parts.get("media[]");
            tweets.add(new Tweet(text, media));
            send(exchange, 200, "application/json", status(text, media).toString());
        } else {
            // Unknown paths also get 401 with error 89 here, where Twitter answers them with 404.
            send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        }
    }

    /**
     * A small subset of Twitter's status fields; the text comes back unchanged, with no media link
     * appended as Twitter does.
     */
    private synchronized JSONObject status(String text, byte[] media) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        String now = format.format(new Date());
        long id = nextId++;
        JSONObject user = new JSONObject().put("id", USER_ID).put("id_str", String.valueOf(USER_ID))
                .put("name", SCREEN_NAME).put("screen_name", SCREEN_NAME).put("created_at", now);
        JSONObject entities = new JSONObject().put("hashtags", new JSONArray()).put("urls", new JSONArray())
                .put("user_mentions", new JSONArray());
        // The media entity's indices are a fixed 0,0 here instead of the link's place in the text.
        if (media != null) {
            long mediaId = nextId++;
            String url = baseUrl() + "media/" + mediaId + ".jpg";
            entities.put("media", new JSONArray().put(new JSONObject().put("id", mediaId)
                    .put("id_str", String.valueOf(mediaId)).put("type", "photo").put("media_url", url)
                    .put("media_url_https", url).put("url", url).put("display_url", url).put("expanded_url", url)
                    .put("sizes", new JSONObject()).put("indices", new JSONArray().put(0).put(0))));
        }
        return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", text)
                .put("created_at", now).put("user", user).put("entities", entities);
    }

    private static String oauthToken(String authorization) {
        if (authorization == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(authorization);
        return matcher.find() ? decode(matcher.group(1)) : null;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                int contentStart = headersEnd + 4;
                byte[] content = new byte[next - 2 - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                parts.put(name.group(1), content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
