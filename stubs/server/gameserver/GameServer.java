// Stand-in for the game's server, which can't be had: it answers api.php on 127.0.0.1. "login"
// gives a new player's game, read from new_player.json beside this file, with a fresh session
// token and its cells started now; any other method answers success. It keeps each request's
// parameters in the order they came.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final HttpServer server;

    /** Starts the server on a free port of 127.0.0.1. */
    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api.php", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** The request's parameters, from the query and, for a POST, the form body. */
    public static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int equals = part.indexOf('=');
            if (equals > 0)
                parameters.put(URLDecoder.decode(part.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(equals + 1), StandardCharsets.UTF_8));
        }
        parameters.put("httpMethod", exchange.getRequestMethod());
        return parameters;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = parameters(exchange);
        requests.add(parameters);
        try {
            JSONObject answer = new JSONObject().put("callResult", new JSONObject().put("success", true));
            if ("login".equals(parameters.get("method")))
                answer.put("gameData", newPlayer());
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A new player's game data, as login gives it. */
    public static JSONObject newPlayer() throws IOException, JSONException {
        JSONObject gameData;
        try (InputStream in = GameServer.class.getResourceAsStream("new_player.json")) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            in.transferTo(data);
            gameData = new JSONObject(data.toString(StandardCharsets.UTF_8));
        }
        gameData.put("session", new JSONObject().put("token", UUID.randomUUID().toString()));
        int now = (int) (System.currentTimeMillis() / 1000);
        JSONArray cells = gameData.getJSONObject("board").getJSONArray("cells");
        for (int i = 0; i < cells.length(); i++)
            cells.getJSONArray(i).put(5, now);
        return gameData;
    }
}
