// Stand-in for the app's WordPress backend, which can't be had here: a small JDK-only HTTP server.
// GET /wp-json/wp/v2/<type>?lang=<en|zht|zhs> answers the JSON array of the posts of that type and
// language in posts.tsv (type, lang and the post's JSON per line), in file order; an unknown type
// answers []. GET /images/<name> serves the placeholder images beside this file. "{host}" in a post
// becomes the address the request came to, so image links reach this server.
// Run: java stubs/backend/Backend.java [port]   (port 0 picks a free one; the port is printed)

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
import java.util.List;

public class Backend {
    private static final String API = "/wp-json/wp/v2/";

    public static void main(String[] args) throws IOException {
        Path folder = Path.of(System.getProperty("backend.dir", "stubs/backend"));
        List<String[]> posts = new ArrayList<>();
        for (String line : Files.readAllLines(folder.resolve("posts.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) posts.add(line.split("\t", 3));
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API, exchange -> {
            String type = exchange.getRequestURI().getPath().substring(API.length());
            String lang = query(exchange, "lang");
            StringBuilder body = new StringBuilder("[");
            for (String[] post : posts) {
                if (post[0].equals(type) && post[1].equals(lang)) {
                    if (body.length() > 1) body.append(',');
                    body.append(post[2].replace("{host}", "http://" + exchange.getRequestHeaders().getFirst("Host")));
                }
            }
            send(exchange, 200, "application/json; charset=UTF-8", body.append(']').toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/images/", exchange -> {
            Path image = folder.resolve("images").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(image)) {
                send(exchange, 200, "image/png", Files.readAllBytes(image));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("Backend listening on port " + server.getAddress().getPort());
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
