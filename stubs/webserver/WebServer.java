// Stand-in for the maker's web server, which is not to be had here (see the class comment).
package webserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the maker's web server (not to be had here), on this machine: it keeps the games
 * that hosts post to /submitGame, gives each new one a central id and returns that id, and serves
 * a stored game back by id at /downloadGame?id= (dates as epoch milliseconds, as the app reads
 * them; an unknown id gets an empty body). Games are kept in memory.
 * Run: java -cp ... webserver.WebServer [port]   (the app's url settings point at port 8089)
 */
public class WebServer {
    private final Map<Long, String> games = new ConcurrentHashMap<>();
    private final AtomicLong lastId = new AtomicLong();
    private final HttpServer server;

    public WebServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/submitGame", this::submit);
        server.createContext("/downloadGame", this::download);
    }

    public WebServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The stored game JSON, or null. */
    public String getGame(long id) {
        return games.get(id);
    }

    /** Body: the app's parameter list, "[gd=<url-encoded game JSON>, pid=..., cid=<central id>, pids=...]". */
    private void submit(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(readAll(in), StandardCharsets.UTF_8).trim();
        if (body.startsWith("[") && body.endsWith("]")) {
            body = body.substring(1, body.length() - 1);
        }
        String gameJson = null;
        long centralId = 0;
        for (String field : body.split(", ")) {
            int eq = field.indexOf('=');
            if (eq < 0) continue;
            String name = field.substring(0, eq), value = field.substring(eq + 1);
            if (name.equals("gd")) gameJson = URLDecoder.decode(value, "UTF-8");
            if (name.equals("cid")) centralId = Long.parseLong(value);
        }
        if (gameJson == null) {
            respond(exchange, 400, "");
            return;
        }
        if (centralId <= 0 || !games.containsKey(centralId)) {
            centralId = lastId.incrementAndGet();
        }
        games.put(centralId, gameJson);
        respond(exchange, 200, String.valueOf(centralId));
    }

    private void download(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String game = null;
        if (query != null && query.startsWith("id=")) {
            try {
                game = games.get(Long.parseLong(query.substring(3)));
            } catch (NumberFormatException e) {
                // not an id: nothing found
            }
        }
        respond(exchange, 200, game == null ? "" : datesAsMillis(JsonParser.parseString(game)).toString());
    }

    /** The app writes dates in Gson's default form and reads them back as epoch milliseconds. */
    private static JsonElement datesAsMillis(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    Date date = parseDate(value.getAsString());
                    if (date != null) entry.setValue(new JsonPrimitive(date.getTime()));
                } else {
                    datesAsMillis(value);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) datesAsMillis(item);
        }
        return element;
    }

    private static Date parseDate(String text) {
        try {
            return new Gson().fromJson(new JsonPrimitive(text), Date.class);
        } catch (RuntimeException notADate) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        WebServer server = new WebServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
        System.out.println("Web server stand-in on http://127.0.0.1:" + server.getPort());
    }
}
