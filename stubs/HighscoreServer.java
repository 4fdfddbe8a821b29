/*
 * Stand-in for the highscore server that the Highscore screen uses (system property
 * highscore.url), not the real server: an HTTP server on this machine that keeps the scores
 * POSTed to /submit (body: score, a newline, the name) in memory and answers GET /top with the
 * five best, one "name score" per line. Start: java -cp target/classes HighscoreServer PORT
 */
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HighscoreServer {

    public static void main(String[] args) throws Exception {
        final List<Object[]> scores = new ArrayList<Object[]>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", new HttpHandler() {
            public synchronized void handle(HttpExchange exchange) throws java.io.IOException {
                if (exchange.getRequestURI().getPath().equals("/submit")) {
                    String[] lines = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("\n", 2);
                    scores.add(new Object[] {Long.valueOf(lines[0].trim()), lines[1]});
                    LicenceServer.answer(exchange, "ok");
                } else {
                    LicenceServer.answer(exchange, scores.stream()
                            .sorted((x, y) -> ((Long) y[0]).compareTo((Long) x[0])).limit(5)
                            .map(score -> score[1] + " " + score[0]).collect(Collectors.joining("\n")));
                }
            }
        });
        server.start();
    }
}
