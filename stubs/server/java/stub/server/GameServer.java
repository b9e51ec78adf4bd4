// Stub game server: stands in for the Ulike game server (the real one is not available here).
// JDK only. Serves the catalogue in games.json (one game object per line) and hands out user ids.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    private static final Pattern GAME_ID = Pattern.compile("\"gameId\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern USER_ID = Pattern.compile("\"userId\"\\s*:\\s*(\"\"|null)");

    private final HttpServer server;
    private final List<String> games = new ArrayList<String>();
    private final Map<String, String> gamesById = new HashMap<String, String>();
    private final AtomicInteger nextUser = new AtomicInteger(1001);

    private GameServer(int port) throws IOException {
        InputStream in = GameServer.class.getResourceAsStream("/games.json");
        if (in == null) {
            throw new IOException("games.json is not on the classpath");
        }
        for (String line : read(in).split("\n")) {
            line = line.trim().replaceAll(",$", "");
            Matcher m = GAME_ID.matcher(line);
            if (line.startsWith("{") && m.find()) {
                games.add(line);
                gamesById.put(m.group(1), line);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(method) && "/games".equals(path)) {
            String query = exchange.getRequestURI().getQuery();
            int offset = param(query, "offset", 0);
            int end = Math.min(games.size(), offset + param(query, "size", 10));
            StringBuilder page = new StringBuilder("[");
            for (int i = offset; i < end; i++) {
                page.append(i > offset ? "," : "").append(games.get(i));
            }
            send(exchange, 200, page.append("]").toString());
        } else if ("GET".equals(method) && path.startsWith("/games/") && gamesById.containsKey(path.substring(7))) {
            send(exchange, 200, gamesById.get(path.substring(7)));
        } else if ("POST".equals(method) && "/user".equals(path)) {
            String user = read(exchange.getRequestBody()).trim();
            if (!user.startsWith("{") || !user.endsWith("}")) {
                send(exchange, 400, "{\"error\":\"expected a JSON object\"}");
                return;
            }
            String id = "\"userId\":\"u" + nextUser.getAndIncrement() + "\"";
            Matcher m = USER_ID.matcher(user);
            if (m.find()) {
                user = user.substring(0, m.start()) + id + user.substring(m.end());
            } else if (!user.contains("\"userId\"")) {
                String rest = user.substring(1).trim();
                user = "{" + id + ("}".equals(rest) ? "" : ",") + rest;
            }
            send(exchange, 200, user);
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private static int param(String query, String name, int def) {
        Matcher m = Pattern.compile("(^|&)" + name + "=(\\d+)").matcher(query == null ? "" : query);
        return m.find() ? (int) Math.min(Integer.MAX_VALUE / 2, Double.parseDouble(m.group(2))) : def;
    }

    private static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        System.out.println("Stub game server running at " + server.getUrl());
    }
}
