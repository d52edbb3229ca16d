// Stand-in for the radio directory server that the app asks for stations (not to be had here).
// It answers every request from stations.json beside this file: /search, /stream, /home, /genres,
// /genre and /topsongs, as the app's models read them. Streams and logos are named under this
// server's address (/live/ID, /logo/ID.png) but not served. Listens on loopback only.
// Run: java ... directory.DirectoryServer PORT
package directory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class DirectoryServer {

    private final List<Map<String, String>> stations;

    private DirectoryServer(List<Map<String, String>> stations) {
        this.stations = stations;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Starts the server on the port (0: a free one) and returns it. */
    public static HttpServer start(int port) throws IOException {
        String json = Files.readString(Path.of("stubs/directory/stations.json"));
        DirectoryServer directory = new DirectoryServer(new Gson().fromJson(json, new TypeToken<List<Map<String, String>>>() {
        }.getType()));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", directory::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Object answer = answer(exchange.getRequestURI().getPath(), query, base);
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> query, String base) {
        List<Object> list = new ArrayList<>();
        switch (path) {
            case "/search":
                String text = query.getOrDefault("search", "").toLowerCase();
                for (Map<String, String> s : stations) {
                    if ((s.get("name") + "\n" + s.get("city") + "\n" + s.get("country")).toLowerCase().contains(text)) {
                        list.add(Map.of("stationId", s.get("id"), "callsign", s.get("name"), "city", s.get("city"),
                                "country", s.get("country"), "imageurl", logo(base, s)));
                    }
                }
                return Map.of("stations", list);
            case "/stream":
                for (Map<String, String> s : stations) {
                    if (s.get("id").equals(query.get("station_id"))) {
                        list.add(Map.of("url", base + "/live/" + s.get("id"), "stationId", s.get("id"), "callsign", s.get("name"),
                                "city", s.get("city"), "country", s.get("country"), "image_url", logo(base, s)));
                        return Map.of("success", true, "genre", s.get("genre"), "result", list);
                    }
                }
                return Map.of("success", false, "result", list);
            case "/home":
                return Map.of("data", beans(base, null));
            case "/genres":
                TreeSet<String> genres = new TreeSet<>();
                stations.forEach(s -> genres.add(s.get("genre")));
                return genres;
            case "/genre":
                return beans(base, query.get("name"));
            case "/topsongs":
                for (Map<String, String> s : stations) {
                    list.add(Map.of("songtitle", s.get("song"), "songartist", s.get("artist"), "stationId", s.get("id"),
                            "uberurl", Map.of("url", base + "/live/" + s.get("id"), "callsign", s.get("name"))));
                }
                return Map.of("result", list);
            default:
                return null;
        }
    }

    /** The stations of a genre (all for null) as the app's station beans; catId is the city, added the country. */
    private List<Object> beans(String base, String genre) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> s : stations) {
            if (genre == null || genre.equals(s.get("genre"))) {
                list.add(Map.of("id", s.get("id"), "name", s.get("name"), "radioUrl", base + "/live/" + s.get("id"),
                        "catId", s.get("city"), "added", s.get("country"), "imageUrl", logo(base, s)));
            }
        }
        return list;
    }

    private static String logo(String base, Map<String, String> s) {
        return base + "/logo/" + s.get("id") + ".png";
    }
}
