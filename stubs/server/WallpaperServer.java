/*
 * Stand-in for the app's remote server, on the JDK alone. It works from its own data file
 * wallpapers.csv and its own config.json (both in the folder it is given) and answers every
 * request the app makes: the new rows above a top id, the download and favourite counters,
 * the ratings and downloads of a category's batch, the config, and a solid placeholder JPEG
 * for each wallpaper's thumbnail and big image. It listens on 127.0.0.1 only.
 * Run by itself: java stubs/server/WallpaperServer.java [PORT] (8080 by default).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class WallpaperServer {
    public static class Wp {
        public int id, downloads, ratings;
        public String filename, title, category;
    }

    public final Map<String, Wp> wps = new LinkedHashMap<>();
    public String config;
    private HttpServer http;

    public WallpaperServer(File folder) throws IOException {
        for (String line : Files.readAllLines(new File(folder, "wallpapers.csv").toPath())) {
            String[] f = line.split(",");
            if (f[0].equals("_id")) {
                continue;
            }
            Wp wp = new Wp();
            wp.id = Integer.parseInt(f[0]);
            wp.filename = f[1];
            wp.title = f[2];
            wp.downloads = Integer.parseInt(f[3]);
            wp.ratings = Integer.parseInt(f[4]);
            wp.category = f[5];
            wps.put(wp.filename, wp);
        }
        config = Files.readString(new File(folder, "config.json").toPath());
    }

    /** Starts listening on 127.0.0.1 at the port (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body;
        String type = "application/json";
        int code = 200;
        if (path.startsWith("thumb/") || path.startsWith("big/")) {
            Wp wp;
            synchronized (this) {
                wp = wps.get(path.substring(path.indexOf('/') + 1).replaceFirst("\\.jpg$", ""));
            }
            body = wp == null ? null : path.startsWith("big/") ? jpeg(wp, 1280, 1000) : jpeg(wp, 320, 250);
            type = "image/jpeg";
        } else {
            body = answer(path, query);
        }
        if (body == null) {
            code = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized byte[] answer(String path, Map<String, String> query) {
        List<Wp> rows = new ArrayList<>();
        boolean figuresOnly = true;
        switch (path) {
            case "config.json":
                return config.getBytes(StandardCharsets.UTF_8);
            case "db_sync_new_remote.php":
                int topId = Integer.parseInt(query.getOrDefault("topid", "0"));
                for (Wp wp : wps.values()) {
                    if (wp.id > topId) {
                        rows.add(wp);
                    }
                }
                figuresOnly = false;
                break;
            case "db_set_downloads.php":
            case "db_set_favorite.php":
                Wp wp = wps.get(query.get("filename"));
                if (wp != null && path.equals("db_set_downloads.php")) {
                    wp.downloads++;
                } else if (wp != null) {
                    wp.ratings++;
                }
                return ("{\"success\":\"" + (wp == null ? 0 : 1) + "\"}").getBytes(StandardCharsets.UTF_8);
            case "db_sync_ratings_remote.php":
            case "db_sync_downloads_remote.php":
                String category = query.getOrDefault("category", "All");
                for (Wp row : wps.values()) {
                    if (category.equals("All") ? !row.category.equals("Quote") : row.category.equals(category)) {
                        rows.add(row);
                    }
                }
                rows.sort(Comparator.comparingInt((Wp row) -> path.contains("ratings") ? row.ratings : row.downloads).reversed());
                int start = Math.min(Integer.parseInt(query.getOrDefault("startIndex", "0")), rows.size());
                rows = rows.subList(start, Math.min(start + 128, rows.size()));
                break;
            default:
                return null;
        }
        StringBuilder json = new StringBuilder("{\"success\":\"1\",\"wps\":[");
        for (Wp row : rows) {
            json.append(row == rows.get(0) ? "{" : ",{");
            if (!figuresOnly) {
                json.append("\"_id\":").append(row.id).append(",\"title\":\"").append(row.title)
                        .append("\",\"category\":\"").append(row.category).append("\",");
            }
            json.append("\"filename\":\"").append(row.filename).append("\",\"downloads\":\"").append(row.downloads)
                    .append("\",\"ratings\":\"").append(row.ratings).append("\"}");
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A plain solid placeholder, its colour taken from the file name. */
    private static byte[] jpeg(Wp wp, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((wp.filename.hashCode() * 37 & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = new WallpaperServer(new File("stubs/server")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Wallpaper server stand-in on http://127.0.0.1:" + port + "/");
    }
}
