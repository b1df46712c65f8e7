import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the online Hall of Fame server (Java SE, not part of the MIDlet jar). It keeps in
 * memory the scores it is sent: a request with "score=N" (and optionally "name=X") in its query
 * stores one entry and answers "OK"; any other request answers the ten best entries, highest
 * first, one "name<TAB>score" line each.
 * Run: java -cp target/classes HallOfFameServer PORT
 */
public final class HallOfFameServer implements HttpHandler {

    private final List<String> names = new ArrayList<String>();
    private final List<Integer> scores = new ArrayList<Integer>();
    private HttpServer server;

    public static HallOfFameServer start(int port) throws IOException {
        HallOfFameServer hallOfFame = new HallOfFameServer();
        hallOfFame.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        hallOfFame.server.createContext("/", hallOfFame);
        hallOfFame.server.start();
        return hallOfFame;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String name = "";
        String score = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (key.equals("name")) {
                    name = value;
                } else if (key.equals("score")) {
                    score = value;
                }
            }
        }
        StringBuilder answer = new StringBuilder();
        if (score != null) {
            int value = Integer.parseInt(score);
            int at = 0;
            while (at < scores.size() && scores.get(at) >= value) {
                at++;
            }
            names.add(at, name);
            scores.add(at, value);
            answer.append("OK\n");
        } else {
            for (int i = 0; i < scores.size() && i < 10; i++) {
                answer.append(names.get(i)).append('\t').append(scores.get(i)).append('\n');
            }
        }
        System.out.println(exchange.getRequestURI() + " -> " + answer.toString().replace("\n", " | "));
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Hall of Fame stand-in listening on http://localhost:" + args[0] + "/");
    }
}
