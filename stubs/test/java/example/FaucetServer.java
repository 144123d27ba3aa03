// Stand-in for the app's server (api.example and faucet.example), which can't be had here: a small
// in-process HTTP server on the JDK's com.sun.net.httpserver, on a free localhost port. It keeps each
// user's Satoshi and the pay-out requests in memory and answers a_get_info.php, a_add_satoshi.php and
// a_request.php in JSON. Its public fields are its own settings, which a run may set.
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FaucetServer {

    /** A pay-out request as the server recorded it. */
    public record Request(String userId, int satoshi, String bitcoinAddress) {
    }

    public volatile String message = "";
    public volatile int exit = 0;
    public volatile String url = "";
    public volatile String messageSatoshiTime = "";
    public volatile int showIFirst = 3;
    public volatile int showIEvery = 5;
    public volatile int showREvery = 12;

    public final Map<String, Integer> totals = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public FaucetServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Scheme, host and port of this server. */
    public String address() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Points the app's api and faucet URLs at this server. */
    public FaucetServer pointAppHere() {
        System.setProperty("freebitcoins.api", address());
        System.setProperty("freebitcoins.faucet", address());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(exchange.getRequestURI().getPath(), new JSONObject(body));
        } catch (JSONException e) {
            answer = new JSONObject(Map.of("result", 0));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject in) throws JSONException {
        JSONObject out = new JSONObject().put("result", 1);
        switch (path) {
            case "/a_get_info.php":
                totals.putIfAbsent(in.getString("user_id"), 0);
                return out.put("message", message).put("exit", exit).put("url", url)
                        .put("message_satoshi_time", messageSatoshiTime)
                        .put("total_satoshi", totals.get(in.getString("user_id")))
                        .put("show_i_first", showIFirst).put("show_i_every", showIEvery).put("show_r_every", showREvery);
            case "/a_add_satoshi.php":
                totals.merge(in.getString("user_id"), in.getInt("satoshi"), Integer::sum);
                return out.put("message_satoshi_time", messageSatoshiTime);
            case "/a_request.php":
                String userId = in.getString("user_id");
                int satoshi = in.getInt("satoshi");
                String address = in.getString("bitcoin_address");
                if (satoshi > totals.getOrDefault(userId, 0)) {
                    return new JSONObject().put("result", 0);
                }
                totals.merge(userId, -satoshi, Integer::sum);
                requests.add(new Request(userId, satoshi, address));
                return out.put("message", "Your request to send " + satoshi + " Satoshi to " + address + " was received.");
            default:
                return new JSONObject().put("result", 0);
        }
    }
}
