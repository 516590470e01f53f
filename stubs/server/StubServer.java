import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the sites and streams the app reaches: a plain static file server on this machine
 * (127.0.0.1 only), serving the files of stubs/server/www. The app's settings (string resources)
 * point at it for runs. Audio: 7.html is a SHOUTcast v1 status page for any stream on this port;
 * audio409617/ holds a "live stream" (live.ogg, a few seconds of tone) and tracks.m3u, a remote
 * playlist of two tagged one-second tones (remote1.ogg, remote2.ogg). Podcast:
 * podcast1604902507/ holds two RSS feeds (feed.xml, three episodes; bonus.xml, one) and the
 * episodes' tones.
 *
 * Run from the project folder: java stubs/server/StubServer.java [port] [folder]
 * (port 18468 and folder stubs/server/www unless given). Stop it with Ctrl-C.
 */
public final class StubServer {
    static final int DEFAULT_PORT = 18468;
    static final String DEFAULT_ROOT = "stubs/server/www";

    /** Content types by file extension; anything else is application/octet-stream. */
    static final Map<String, String> CONTENT_TYPES = new HashMap<>();

    static {
        CONTENT_TYPES.put("html", "text/html; charset=utf-8");
        CONTENT_TYPES.put("htm", "text/html; charset=utf-8");
        CONTENT_TYPES.put("css", "text/css; charset=utf-8");
        CONTENT_TYPES.put("js", "application/javascript; charset=utf-8");
        CONTENT_TYPES.put("json", "application/json; charset=utf-8");
        CONTENT_TYPES.put("txt", "text/plain; charset=utf-8");
        CONTENT_TYPES.put("xml", "application/xml; charset=utf-8");
        CONTENT_TYPES.put("rss", "application/rss+xml; charset=utf-8");
        CONTENT_TYPES.put("png", "image/png");
        CONTENT_TYPES.put("jpg", "image/jpeg");
        CONTENT_TYPES.put("jpeg", "image/jpeg");
        CONTENT_TYPES.put("gif", "image/gif");
        CONTENT_TYPES.put("svg", "image/svg+xml");
        CONTENT_TYPES.put("ico", "image/x-icon");
        CONTENT_TYPES.put("mp3", "audio/mpeg");
        CONTENT_TYPES.put("m4a", "audio/mp4");
        CONTENT_TYPES.put("aac", "audio/aac");
        CONTENT_TYPES.put("ogg", "audio/ogg");
        CONTENT_TYPES.put("wav", "audio/wav");
        CONTENT_TYPES.put("m3u", "audio/x-mpegurl");
        CONTENT_TYPES.put("pls", "audio/x-scpls");
        CONTENT_TYPES.put("mp4", "video/mp4");
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final Path root = Paths.get(args.length > 1 ? args[1] : DEFAULT_ROOT).toAbsolutePath().normalize();
        if (!Files.isDirectory(root)) {
            System.err.println("No such folder: " + root);
            System.exit(1);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new FileHandler(root));
        // One thread per request, so a long stream does not hold up the pages.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Serving " + root + " at http://127.0.0.1:" + port + "/");
    }

    static String contentType(Path file) {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        // A name with no dot or an unknown extension falls back to application/octet-stream;
        // "Logo.PNG" still maps to image/png.
        String type = dot < 0 ? null : CONTENT_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type != null ? type : "application/octet-stream";
    }

    /** Serves GET and HEAD from the folder; a folder gives its index.html. */
    static final class FileHandler implements HttpHandler {
        private final Path root;

        FileHandler(Path root) {
            this.root = root;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String method = exchange.getRequestMethod();
                URI uri = exchange.getRequestURI();
                System.out.println(method + " " + uri);
                if (!"GET".equals(method) && !"HEAD".equals(method)) {
                    exchange.getResponseHeaders().set("Allow", "GET, HEAD");
                    sendText(exchange, 405, "Method not allowed");
                    return;
                }
                // getPath() is already decoded; the normalized path must stay inside the folder.
                Path file = root.resolve(uri.getPath().replaceFirst("^/+", "")).normalize();
                if (file.startsWith(root) && Files.isDirectory(file)) {
                    file = file.resolve("index.html");
                }
                // A folder without index.html also ends here as 404.
                if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                    sendText(exchange, 404, "Not found");
                    return;
                }
                long length = Files.size(file);
                exchange.getResponseHeaders().set("Content-Type", contentType(file));
                if ("HEAD".equals(method)) {
                    exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
                    exchange.sendResponseHeaders(200, -1);
                    return;
                }
                // Length 0 would mean chunked to HttpServer: an empty file is sent with no body.
                exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
                if (length > 0) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file, out);
                    }
                }
            } finally {
                exchange.close();
            }
        }

        private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
            byte[] body = (text + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
