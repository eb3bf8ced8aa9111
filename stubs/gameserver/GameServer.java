/*
 * Stand-in for the game's server (plain HTTP/1.1 on a free local port; the JDK's HttpServer refuses
 * the app's device header name, so requests are read off the socket here): answers every path the
 * app's requests name, exactly as the code writes them, from data.json beside this file and from
 * what clients sent. Answers are TextCipher(json, 15), except tag/query (plain JSON). Logs and
 * analytics it receives are kept so they can be counted.
 */
package gameserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import codec.TextCipher;

public class GameServer {
    private static GameServer sInstance;

    private final ServerSocket server;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final JSONObject data;
    private final Map<String, List<String>> received = new HashMap<>();
    private final Map<String, String> userData = new HashMap<>();
    private final Set<String> verifiedTokens = new HashSet<>();
    private JSONObject lastDevice;

    private GameServer() throws Exception {
        try (InputStream in = GameServer.class.getResourceAsStream("/gameserver/data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    workers.execute(() -> handle(socket));
                } catch (Exception e) {
                    return;
                }
            }
        }, "game-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server once and points server.host at it. */
    public static synchronized GameServer start() {
        if (sInstance == null) {
            try {
                sInstance = new GameServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("server.host", "http://127.0.0.1:" + sInstance.server.getLocalPort());
        }
        return sInstance;
    }

    /** What clients sent to this path (query or decoded body), oldest first. */
    public synchronized List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The device header of the last request that carried one. */
    public synchronized JSONObject lastDevice() {
        return lastDevice;
    }

    private static String decodeBase64Cipher(String text) {
        return TextCipher.transform(new String(java.util.Base64.getDecoder().decode(text.trim())), -15);
    }

    private static Map<String, String> params(String text) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String target = requestLine[1];
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).substring(1);
            String query = q < 0 ? null : target.substring(q + 1);
            String device = headers.get("wc1qb3dlci1ceq==");
            String text = new String(body, "UTF-8");
            if (!text.isEmpty() && !text.trim().startsWith("{")) {
                text = decodeBase64Cipher(text);
            }
            Object[] answer;
            synchronized (this) {
                if (device != null) {
                    lastDevice = new JSONObject(URLDecoder.decode(decodeBase64Cipher(device), "UTF-8"));
                }
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(text.isEmpty() ? (query == null ? "" : query) : text);
                answer = answer(path, params(query), text.isEmpty() ? new JSONObject() : new JSONObject(text));
            }
            byte[] out = ((String) answer[1]).getBytes("UTF-8");
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 " + answer[0] + " X\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object[] ok(JSONObject json) {
        return new Object[]{200, TextCipher.transform(json.toString(), 15)};
    }

    private Object[] answer(String path, Map<String, String> query, JSONObject body) throws Exception {
        JSONObject resp = new JSONObject().put("result", 1);
        switch (path) {
            case "cdkey/verify": {
                JSONObject gift = data.getJSONObject("giftcodes").optJSONObject(query.getOrDefault("cdkey", ""));
                return ok(gift == null ? new JSONObject().put("result", 0) : resp.put("data", gift));
            }
            case "cont/ulct":
                return ok(resp.put("data", data.getJSONObject("home")));
            case "Y29udC9sZXZjb250": {
                JSONObject level = data.getJSONObject("levels").optJSONObject(query.getOrDefault("lev", ""));
                if (level == null) {
                    return ok(new JSONObject().put("result", 0));
                }
                return ok(resp.put("data", new JSONObject(level.toString()).put("lev", Integer.parseInt(query.get("lev")))));
            }
            case "Y29uZmlnL2dpcHM=":
                return ok(resp.put("expired", 86400).put("config", data.getJSONObject("config")));
            case "pay/verify": {
                String token = body.getJSONObject("data").optString("productToken");
                boolean fresh = !token.isEmpty() && verifiedTokens.add(token);
                return ok(resp.put("data", new JSONObject().put("consumptionState", fresh ? 0 : 1).put("paymentState", fresh ? 1 : 3)));
            }
            case "tag/query": {
                String group = data.getJSONObject("tags").optString(query.getOrDefault("caseid", ""));
                JSONObject tag = group.isEmpty() ? new JSONObject().put("result", 0)
                        : resp.put("data", new JSONObject().put("testid", query.get("caseid")).put("group", group).put("realtime", 0));
                return new Object[]{200, tag.toString()};
            }
            case "con/udu":
                userData.put(body.optString("userid"), body.getJSONObject("data").get("data").toString());
                return ok(resp);
            case "con/udd": {
                String saved = userData.get(query.getOrDefault("userid", ""));
                return ok(saved == null ? new JSONObject().put("result", 0) : resp.put("data", new JSONObject(saved)));
            }
            case "sdk/config":
                return ok(resp.put("config", data.getJSONObject("sdk_config")));
            default:
                if (path.startsWith("stat/") || path.startsWith("sdk/") || path.startsWith("log/")) {
                    return ok(resp);
                }
                return new Object[]{404, ""};
        }
    }
}
