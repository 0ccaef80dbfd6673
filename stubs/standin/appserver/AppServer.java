// Stand-in for the app's servers (the hosts in com.sollanor.fuport.contants.UrlHostManagerV2 and
// the remote-settings host), which can't be had: a plain HTTP server on the loopback address only,
// built on the JDK's com.sun.net.httpserver. A GET or POST of /a/b answers with the JSON file
// <data folder>/a/b.json (a trailing slash dropped; whatever the query or body), 404 when there is none, 405 for other
// methods. In a JSON answer, {server} stands for the server's own address (e.g. the sticker list's package prefix). Usage: AppServer [data folder] [port]; port 0 takes a free one, which it prints.
package standin.appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class AppServer {
    private final HttpServer server;
    private final File dataDir;

    public AppServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
    }

    public AppServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:PORT, the address to hand to the app's host setting. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() != -1) {
                // the request body is read and dropped: each path has one answer
            }
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        File file = new File(dataDir, path + ".json").getCanonicalFile();
        int status;
        byte[] body;
        if (!"GET".equals(method) && !"POST".equals(method)) {
            status = 405;
            body = new byte[0];
        } else if (!file.getPath().startsWith(dataDir.getPath() + File.separator) || !file.isFile()) {
            status = 404;
            body = new byte[0];
        } else {
            status = 200;
            body = Files.readAllBytes(file.toPath());
            if (body.length > 0 && body[0] == '{') {
                body = new String(body, StandardCharsets.UTF_8).replace("{server}", baseUrl()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/standin/appserver/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        AppServer server = new AppServer(data, port).start();
        System.out.println("app server stand-in at " + server.baseUrl() + " serving " + data);
    }
}
