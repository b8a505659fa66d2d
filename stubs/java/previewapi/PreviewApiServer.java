// Stand-in for the preview API server, which can't be had here. It serves the JSON documents of a
// folder, main/<username>.json, navigation/<username>.json and screen/<id>.json, over HTTP on
// 127.0.0.1 at /main/<username>, /navigation/<username> and /screen/<id>; any other path is 404.
// Start: java stubs/java/previewapi/PreviewApiServer.java <folder> <port>
package previewapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreviewApiServer {

    private static final Pattern PATH = Pattern.compile("/(main|navigation|screen)/([^/]+)");

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        File file = new File(folder, matcher.matches() ? matcher.group(1) + "/" + matcher.group(2) + ".json" : "");
        if (file.isFile()) {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
    }
}
