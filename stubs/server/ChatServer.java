/*
 * Stand-in for the chat server, which can't be had here: plain Java on the JDK's HTTP server, state
 * in memory, on localhost. Start: java stubs/server/ChatServer.java PORT [ROOM...]
 * Each call is GET /ACTION?NAME=VALUE&..., answered in plain text (see answer()). A message waits
 * for its receiver's poll, which answers a line a message: the sender's imei and nickname and the
 * message, URL-encoded, tab-separated. Lists: admins, watchers, bans, reports.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ChatServer {
    static final Map<String, List<String>> queues = new HashMap<>();
    static final Map<String, Map<String, String>> lists = new HashMap<>();
    static int nicknameLength = 20;
    static int messageLength = 500;
    static List<String> rooms;

    public static void main(String[] args) throws IOException {
        rooms = Arrays.asList(args).subList(1, args.length);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                query.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8));
            }
            byte[] answer;
            synchronized (ChatServer.class) {
                answer = answer(exchange.getRequestURI().getPath().substring(1), query).getBytes(UTF_8);
            }
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    static Map<String, String> list(String name) {
        return lists.computeIfAbsent(name, key -> new LinkedHashMap<>());
    }

    static String encode(String text) {
        return URLEncoder.encode(text, UTF_8).replace("+", "%20");
    }

    static String answer(String action, Map<String, String> query) {
        String imei = query.getOrDefault("imei", query.get("from"));
        String nickname = query.get("nickname");
        switch (action) {
            case "send":  // from, nickname, to, message
                list("users").put(imei, nickname);
                queues.computeIfAbsent(query.get("to"), key -> new ArrayList<>())
                        .add(encode(imei) + "\t" + encode(nickname) + "\t" + encode(query.get("message")));
                return "ok";
            case "poll":  // imei, nickname
                list("users").put(imei, nickname);
                List<String> queue = queues.remove(imei);
                return queue == null ? "" : String.join("\n", queue);
            case "add":  // list, imei, nickname
                list(query.get("list")).put(imei, nickname);
                return "ok";
            case "has":  // list, imei
                return String.valueOf(list(query.get("list")).containsKey(imei));
            case "list":  // list: a line a room, or "nickname (imei)"
                List<String> rows = new ArrayList<>(query.get("list").equals("rooms") ? rooms : List.of());
                list(query.get("list")).forEach((key, name) -> rows.add(name + " (" + key + ")"));
                return String.join("\n", rows);
            case "config":  // [nickname, message]: sets the two limits; answers both
                if (nickname != null) {
                    nicknameLength = Integer.parseInt(nickname);
                    messageLength = Integer.parseInt(query.get("message"));
                }
                return nicknameLength + " " + messageLength;
            case "random":  // imei: "imei<TAB>nickname" of another user seen, or nothing
                List<String> others = new ArrayList<>(list("users").keySet());
                others.remove(imei);
                if (others.isEmpty()) {
                    return "";
                }
                String other = others.get(new Random().nextInt(others.size()));
                return other + "\t" + list("users").get(other);
            default:
                return "unknown action " + action;
        }
    }
}
