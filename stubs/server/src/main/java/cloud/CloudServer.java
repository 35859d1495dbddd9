// Stand-in for the speech cloud the app talks to: chat messages, status events, SDK registration, uploads, /log statistics
// and the speech server's answer to recognized words.
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A local HTTP server on the loopback interface. The app's base URL (setting appOfflineUrl) is
 * {@link #baseUrl()}; requests are routed by path suffix, so any base path works:
 * {@code /sdk/regist} registration, {@code /log} statistics, {@code /phone/upload} contacts,
 * {@code /music/upload} songs, {@code /v2} the speech server (the setting's duer_voice.voice_server_url);
 * any other POST is the chat endpoint.
 */
public final class CloudServer {
    /** Registration passes only with 1300; this server never gives it. */
    public static final int STATUS_UNREGISTERED = 1301;
    /** The placeholder key and IV of the contacts upload (AES/CBC/PKCS5Padding). */
    private static final String AES_KEY = "YOUR_AES_KEY_16B";
    private static final String AES_IV = "YOUR_AES_IV_16BY";

    /** One request as received: kind is chat, event, regist, log, contacts, songs, voice or other. */
    public record Received(String kind, String path, Map<String, List<String>> headers, Object body, String plain) {
        /** The first value of a header (case-insensitive name), or null. */
        public String header(String name) {
            List<String> v = headers.get(name.toLowerCase(Locale.ROOT));
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** A top-level field of a JSON object body, or null. */
        public Object field(String name) {
            return body instanceof Map<?, ?> m ? m.get(name) : null;
        }
    }

    private final HttpServer http;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger seq = new AtomicInteger();
    private volatile int chatStatus = 0;
    private volatile boolean leaveOutStatus;
    private volatile long chatDelay;
    private volatile PrintStream out;

    private CloudServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on the given port of the loopback interface; 0 takes any free port. */
    public static CloudServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CloudServer server = new CloudServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's appOfflineUrl setting. */
    public String baseUrl() {
        return "http://localhost:" + port() + "/saiya";
    }

    public void stop() {
        http.stop(0);
    }

    /** What was received so far, oldest first. */
    public List<Received> received() {
        return new ArrayList<>(received);
    }

    public void clear() {
        received.clear();
    }

    /** The status the chat endpoint answers: 0 (the default) or 5 accepts, any other value refuses. */
    public void setChatStatus(int status) {
        chatStatus = status;
    }

    /** When on, the chat endpoint's replies carry no "status" field. */
    public void setLeaveOutStatus(boolean on) {
        leaveOutStatus = on;
    }

    /** How long the chat endpoint takes to answer, as a slow cloud would (0 by default). */
    public void setChatDelay(long millis) {
        chatDelay = millis;
    }

    /** Prints one line per request from now on. */
    public CloudServer printTo(PrintStream p) {
        out = p;
        return this;
    }

    /** Usage: CloudServer [port]; prints one line per request. */
    public static void main(String[] args) throws IOException {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8206).printTo(System.out);
        System.out.println("cloud stand-in listening, appOfflineUrl = " + server.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object body = readOrText(text);
            Map<String, Object> in = body instanceof Map<?, ?> ? cast(body) : Map.of();
            Map<String, List<String>> headers = new TreeMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), List.copyOf(v)));

            String kind;
            String plain = null;
            Map<String, Object> reply;
            int code = 200;
            if (!"POST".equals(ex.getRequestMethod())) {
                kind = "other";
                code = 404;
                reply = envelope(1, "only POST is served", null);
            } else if (path.endsWith("/sdk/regist")) {
                kind = "regist";
                reply = new LinkedHashMap<>();
                reply.put("status", STATUS_UNREGISTERED);
                reply.put("msg", "app " + str(in.get("appid")) + " is not registered");
            } else if (path.endsWith("/log")) {
                kind = "log";
                reply = in.get("type") == null ? envelope(1, "no log type", Map.of())
                        : envelope(0, "ok", Map.of("type", in.get("type")));
            } else if (path.endsWith("/phone/upload")) {
                kind = "contacts";
                plain = decrypt(str(in.get("contacts")));
                reply = plain == null ? envelope(1, "contacts cannot be decrypted", Map.of())
                        : envelope(0, "ok", Map.of("received", count(plain)));
            } else if (path.endsWith("/music/upload")) {
                kind = "songs";
                String songs = str(in.get("songs"));
                reply = songs.isEmpty() ? envelope(1, "no songs", Map.of())
                        : envelope(0, "ok", Map.of("received", count(songs)));
            } else if (path.endsWith("/v2")) {
                // the recognizer's words and its Duer message: the message with the words as its query, answered as a chat
                kind = "voice";
                Object pam = readOrText(str(in.get("decoder-server.pam")));
                Map<String, Object> message = pam instanceof Map<?, ?> ? cast(pam) : new LinkedHashMap<>();
                message.put("request_query", str(in.get("words")));
                Map<String, Object> chat = chat(message);
                reply = envelope(0, chatRefused() ? str(chat.get("msg")) : "ok", chatRefused() ? null : chat);
            } else {
                kind = "30".equals(str(in.get("query_type"))) ? "event" : "chat";
                reply = chat(in);
            }
            received.add(new Received(kind, path, headers, body, plain));
            PrintStream p = out;
            if (p != null) p.println(line(kind, path, in, plain) + " -> " + Json.write(reply));
            if (kind.equals("chat")) pause(chatDelay);

            byte[] bytes = Json.write(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    /** Any chat status other than 0 and 5 refuses. */
    private boolean chatRefused() {
        return chatStatus != 0 && chatStatus != 5;
    }

    /** The chat answer: one text item per sentence of request_query; status events get an empty list. */
    private Map<String, Object> chat(Map<String, Object> in) {
        long now = System.currentTimeMillis();
        int n = seq.incrementAndGet() % 1000;
        String queryType = str(in.get("query_type"));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (!leaveOutStatus) reply.put("status", chatStatus);
        List<Object> results = new ArrayList<>();
        if (chatRefused()) {
            reply.put("msg", "refused with status " + chatStatus);
        } else if ("30".equals(queryType)) {
            reply.put("msg", "ack " + eventName(in.get("device_event")));
        } else {
            reply.put("msg", "ok");
            for (String sentence : str(in.get("request_query")).split("(?<=[.!?;。！？；])")) {
                if (sentence.isBlank()) continue;
                Map<String, Object> content = new LinkedHashMap<>();
                content.put("answer", "You said: " + sentence.strip());
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("result_type", "txt");
                item.put("result_content", content);
                results.add(item);
            }
        }
        // id "<secs>_<ms><seq>": the client's sort key is secs followed by the first three digits.
        reply.put("id", (now / 1000) + "_" + String.format("%03d%03d", now % 1000, n));
        reply.put("ctime", now / 1000);
        reply.put("logid", String.format("%d%03d", now, n));
        reply.put("type", "server");
        reply.put("query_type", queryType);
        reply.put("result_list", results);
        return reply;
    }

    /** The JSON value of the text, or the text itself when it is no JSON. */
    private static Object readOrText(String text) {
        try {
            return Json.read(text);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String eventName(Object event) {
        if (!(event instanceof Map<?, ?> e) || !(e.get("header") instanceof Map<?, ?> h)) return "status";
        return str(h.get("namespace")) + "." + str(h.get("name"));
    }

    private static Map<String, Object> envelope(int status, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    /** Base64 (with line breaks) of AES/CBC/PKCS5Padding, decrypted; null when that fails. */
    private static String decrypt(String base64) {
        if (base64.isEmpty()) return null;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The number of items of a JSON array text; 1 for any other non-empty text. */
    private static int count(String text) {
        try {
            return Json.read(text) instanceof List<?> l ? l.size() : 1;
        } catch (IllegalArgumentException e) {
            return 1;
        }
    }

    private static String line(String kind, String path, Map<String, Object> in, String plain) {
        String[] keys = switch (kind) {
            case "chat" -> new String[] {"appid", "CUID", "query_type", "request_query"};
            case "event" -> new String[] {"appid", "query_type", "device_event", "device_status"};
            case "regist" -> new String[] {"appid", "appkey", "cuid", "request_mode"};
            case "log" -> new String[] {"type", "appid", "cuid", "content"};
            case "contacts", "songs" -> new String[] {"appid", "cuid", "songs"};
            case "voice" -> new String[] {"words"};
            default -> new String[0];
        };
        StringBuilder b = new StringBuilder(kind).append(' ').append(path);
        for (String k : keys) {
            if (in.containsKey(k)) b.append(' ').append(k).append('=').append(Json.write(in.get(k)));
        }
        if (plain != null) b.append(" contacts(decrypted)=").append(plain);
        return b.toString();
    }

    private static void pause(long millis) {
        if (millis <= 0) return;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object body) {
        return (Map<String, Object>) body;
    }
}
