/*
 * Stand-in for the licence server that Activation asks (system property activation.url), not the
 * real server: an HTTP server on this machine that answers "invalid" to every request, so no code
 * is ever accepted. Start: java -cp target/classes LicenceServer PORT
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LicenceServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                System.out.println("refused " + exchange.getRequestURI());
                answer(exchange, "invalid");
            }
        });
        server.start();
    }

    static void answer(HttpExchange exchange, String text) throws java.io.IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
