// Stand-in for the cloud server that relays commands to the boards (not rebuilt here), for trying and
// testing the app. It keeps each account's eight relay states in memory.
// Start: java stubs/CloudStub.java PORT USER:PASSWORD [USER:PASSWORD ...]   (listens on 127.0.0.1:PORT)
// POST /rxx/user.php with form fields user_name, user_password and optional data_in (one digit a relay):
// 401 for an unknown user or a wrong password; otherwise data_in, when given, becomes the user's states,
// and the answer is 200 with the user's states as {"relay1":0,...,"relay8":0}.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CloudStub {
    static final Map<String, String> passwords = new HashMap<>();
    static final Map<String, int[]> states = new HashMap<>();

    public static void main(String[] args) throws IOException {
        for (int a = 1; a < args.length; a++) {
            int colon = args[a].indexOf(':');
            passwords.put(args[a].substring(0, colon), args[a].substring(colon + 1));
            states.put(args[a].substring(0, colon), new int[8]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/rxx/user.php", CloudStub::handle);
        server.start();
        System.out.println("cloud stand-in on 127.0.0.1:" + args[0] + " with " + passwords.size() + " accounts");
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            reply(ex, 405, "POST only");
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String user = form.get("user_name");
        String password = passwords.get(user);
        if (password == null || !password.equals(form.get("user_password"))) {
            reply(ex, 401, "Unauthorized");
            return;
        }
        String data = form.get("data_in");
        if (data != null) {
            if (!data.matches("[0-9]{8,}")) {
                reply(ex, 400, "data_in must hold a digit for each relay");
                return;
            }
            for (int i = 0; i < 8; i++) states.get(user)[i] = data.charAt(i) - '0';
        }
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < 8; i++) sb.append(i > 0 ? "," : "").append("\"relay").append(i + 1).append("\":").append(states.get(user)[i]);
        reply(ex, 200, sb.append('}').toString());
    }

    static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
