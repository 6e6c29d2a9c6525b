/*
 * Replacement for the app's content backend, which cannot be reached from here: a small HTTP server
 * on 127.0.0.1. It serves place data per language from revision files (<root>/data/<lang>/<n>.json,
 * each a map of place id to place, or to null for a deletion, read afresh on each request), takes
 * push registrations, and serves the place images in <root>/images. "${base}" in the data stands
 * for this server's own base URL. Data and registrations need the Basic auth pair that the app
 * sends.
 *
 * Run on its own: mvn -q compile exec:java -Dexec.mainClass=backend.ContentBackend -Dexec.args="8080 stubs/backend"
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import dk.ralrilix.mobileapp.data.HttpRequester;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentBackend implements HttpHandler {

    private static final String CONTEXT = "/app/";
    private static final Pattern PLACES = Pattern.compile("data/(\\w+)/place/v1/(?:delta/(\\d+))?");
    private static final Pattern REGISTER = Pattern.compile("push/register/(\\w+)/([^/]+)");
    private static final Pattern IMAGE = Pattern.compile("images/([\\w.-]+\\.png)");
    private static final String AUTHORIZATION = "Basic "
            + Base64.getEncoder().encodeToString(HttpRequester.BASE_AUTHORIZATION_DATA.getBytes(StandardCharsets.UTF_8));

    private final File mRoot;
    private final HttpServer mServer;
    private final Map<String, List<String>> mRegistrations = new ConcurrentHashMap<String, List<String>>();

    public ContentBackend(File root, int port) throws IOException {
        mRoot = root;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(CONTEXT, this);
    }

    public static void main(String[] args) throws IOException {
        ContentBackend backend = new ContentBackend(new File(args.length > 1 ? args[1] : "stubs/backend"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.start();
        System.out.println("Backend at " + backend.getBaseUrl());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + CONTEXT;
    }

    /** The registration ids sent for a language, oldest first. */
    public List<String> getRegisteredIds(String language) {
        List<String> ids = mRegistrations.get(language);
        return ids == null ? new ArrayList<String>() : ids;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
            Matcher image = IMAGE.matcher(path);
            if (image.matches()) {
                File file = new File(mRoot, "images/" + image.group(1));
                if (file.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            }
            if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "text/plain", new byte[0]);
                return;
            }
            JsonObject body = null;
            Matcher places = PLACES.matcher(path);
            Matcher register = REGISTER.matcher(path);
            if (places.matches()) {
                int after = places.group(2) == null ? -1 : Integer.parseInt(places.group(2));
                body = places(places.group(1), after, "http://" + exchange.getRequestHeaders().getFirst("Host") + CONTEXT);
            } else if (register.matches() && new File(mRoot, "data/" + register.group(1)).isDirectory()) {
                mRegistrations.putIfAbsent(register.group(1), new CopyOnWriteArrayList<String>());
                mRegistrations.get(register.group(1)).add(register.group(2));
                body = new JsonObject();
                body.addProperty("registered", register.group(2));
            }
            if (body == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * With after -1 the places that stand at the newest revision; else the changes after that
     * revision, with null for a deleted place. Null for an unknown language.
     */
    private JsonObject places(String language, int after, String base) throws IOException {
        File[] files = new File(mRoot, "data/" + language).listFiles();
        if (files == null) {
            return null;
        }
        TreeMap<Integer, File> revisions = new TreeMap<Integer, File>();
        for (File file : files) {
            if (file.getName().matches("\\d+\\.json")) {
                revisions.put(Integer.valueOf(file.getName().replace(".json", "")), file);
            }
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<Integer, File> revision : revisions.tailMap(after, false).entrySet()) {
            String text = new String(Files.readAllBytes(revision.getValue().toPath()), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> place : JsonParser.parseString(text.replace("${base}", base))
                    .getAsJsonObject().entrySet()) {
                if (place.getValue().isJsonNull() && after < 0) {
                    data.remove(place.getKey());
                } else {
                    data.add(place.getKey(), place.getValue());
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("revision", revisions.isEmpty() ? 0 : revisions.lastKey());
        result.add("data", data);
        return result;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
