// Stand-in for the order API and the licence server (neither can be reached): a server on 127.0.0.1 that answers every order unpaid (type 0) and refuses every licence (401).
package app.android.dir.payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PayServerStandIn {

    /**
     * Starts the server on a free port and points OrderService at it; stop() it when done.
     */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/order", exchange -> answer(exchange, 200, "{\"type\":0}"));
        server.createContext("/check", exchange -> answer(exchange, 401, ""));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        OrderService.INSTANCE.setOrderUrl(base + "/api/order");
        OrderService.INSTANCE.setLicenceUrl(base + "/check");
        return server;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
