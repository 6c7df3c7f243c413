// Stand-in for the app's notification server (notification.php), for runs and tries on this
// machine; loopback only. Start it with:  java stubs/server/NotificationServer.java PORT FILE
//
// FILE is plain text, one record a line, fields separated by tabs, a field of just - empty,
// other lines ignored:
//   user          <user_id> <token>
//   notification  <to user_id> <ntype> <username> <uid> <photo_id> <avatar: base64 image> <content>
//
// GET /valdero/files/notification.php?new_notif_amount=&user_id=U&token=T answers
// {"data": [{username, uid, photo_id, avatar, ntype, content}, ...], "amount": "<count>"} with U's
// notifications not yet delivered, and marks them delivered; an unknown user or a wrong token gets
// an empty list.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NotificationServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Map<String, String> tokens = new HashMap<>();
        List<String[]> undelivered = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].equals("-") ? "" : fields[i];
            }
            if (fields[0].equals("user") && fields.length == 3) {
                tokens.put(fields[1], fields[2]);
            } else if (fields[0].equals("notification") && fields.length == 8) {
                undelivered.add(fields);
            }
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/valdero/files/notification.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
            String user = query.getOrDefault("user_id", "");
            StringBuilder data = new StringBuilder();
            int amount = 0;
            synchronized (undelivered) {
                if (tokens.containsKey(user) && tokens.get(user).equals(query.get("token"))) {
                    for (Iterator<String[]> it = undelivered.iterator(); it.hasNext(); ) {
                        String[] n = it.next();
                        if (n[1].equals(user)) {
                            it.remove();
                            data.append(amount++ == 0 ? "" : ",")
                                    .append("{\"username\":").append(quote(n[3])).append(",\"uid\":").append(quote(n[4]))
                                    .append(",\"photo_id\":").append(quote(n[5])).append(",\"avatar\":").append(quote(n[6]))
                                    .append(",\"ntype\":").append(quote(n[2])).append(",\"content\":").append(quote(n[7]))
                                    .append("}");
                        }
                    }
                }
            }
            byte[] body = ("{\"data\":[" + data + "],\"amount\":\"" + amount + "\"}").getBytes(StandardCharsets.UTF_8);
            System.out.println("user_id=" + user + ": " + amount + " delivered");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Notification server on 127.0.0.1:" + port + ", " + undelivered.size() + " notifications");
    }

    // a JSON string literal
    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
