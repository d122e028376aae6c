// Stand-in for the push server: answers the plug-in's token apply, token cancel and topic
// requests on 127.0.0.1, computing each answer from the request.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PushServer {
    /** Issued token per "aaid|subject_id", and the token_sign issued with each token. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> signs = new ConcurrentHashMap<>();
    private HttpServer server;

    /**
     * Starts on a free port and points the system property push.server.url at it.
     */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rest/", this::handle);
        server.start();
        System.setProperty("push.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("push.server.url");
    }

    private static JSONArray apps(JSONObject request) throws Exception {
        return request.getJSONObject("token_context").getJSONObject("proxy").getJSONArray("apps");
    }

    private JSONObject apply(JSONObject request) throws Exception {
        JSONArray apps = apps(request);
        JSONArray answers = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            String subjectId = app.optString("subject_id");
            JSONObject answer = new JSONObject().put("subject_id", subjectId).put("pkg_name", app.optString("pkg_name"));
            String delegateToken = app.optString("delegate_token");
            if (delegateToken.isEmpty()) {
                answers.put(answer.put("ret", 8).put("msg", "delegate_token is empty"));
                continue;
            }
            String key = app.optString("aaid") + "|" + subjectId;
            String token = hash(key + "|" + delegateToken);
            String tokenSign = hash("sign|" + token);
            tokens.put(key, token);
            signs.put(token, tokenSign);
            answers.put(answer.put("ret", 0).put("token", token).put("token_sign", tokenSign));
        }
        return new JSONObject().put("tokens", answers);
    }

    private JSONObject cancel(JSONObject request) throws Exception {
        JSONArray apps = apps(request);
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            String token = tokens.remove(app.optString("aaid") + "|" + app.optString("subject_id"));
            if (token != null) {
                signs.remove(token);
            }
        }
        return new JSONObject().put("ret", 0);
    }

    private JSONObject topic(JSONObject request) throws Exception {
        String tokenSign = request.optJSONObject("topic_sign") == null ? ""
                : request.getJSONObject("topic_sign").optString("token_sign");
        if (request.optString("topic").isEmpty()) {
            return new JSONObject().put("ret", 1).put("msg", "topic is empty");
        }
        if (!tokenSign.equals(signs.get(request.optString("token")))) {
            return new JSONObject().put("ret", 3).put("msg", "token_sign invalid");
        }
        return new JSONObject().put("ret", 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            switch (exchange.getRequestURI().getPath()) {
                case "/rest/proxy/v1/apply":
                    answer = apply(request).toString();
                    break;
                case "/rest/proxy/v1/cancel":
                    answer = cancel(request).toString();
                    break;
                case "/rest/appdata/v1/topic/subscribe":
                case "/rest/appdata/v1/topic/unsubscribe":
                    answer = topic(request).toString();
                    break;
                default:
                    status = 404;
                    answer = "";
            }
        } catch (Exception e) {
            status = 400;
            answer = "";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String hash(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, digest));
    }
}
