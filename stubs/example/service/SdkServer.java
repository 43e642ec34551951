/*
 * Stand-in for the VR SDK's servers, which can't be had: the config gateway
 * (init-gateway.service.example, GET /sdk/startup/cold.json) and the keep-alive websocket whose
 * address the config names. It serves both on this machine (loopback) with OkHttp's MockWebServer:
 * the config request's Authorization is checked against the app ids and secrets it was given, the
 * way RtcSignUtils signs it, and the config answered names this server's own websocket; after each
 * upgrade it sends the CONNECT frame with a new connection_id and the ws_config, answers pings, and
 * keeps every frame it receives. It also serves the file that the SDK downloads to measure the
 * network (/probe). What happens is kept as events, in order, for the example and the tests.
 */
package example.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ServerSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class SdkServer {
    public static final String CONFIG_PATH = "/sdk/startup/cold.json";
    public static final String WS_PATH = "/ws";
    public static final String PROBE_PATH = "/probe";

    private final MockWebServer server = new MockWebServer();
    private final List<Socket> accepted = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> secrets = new HashMap<>();
    private final JsonObject wsConfig = new JsonObject();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final List<String> frames = Collections.synchronizedList(new ArrayList<>());
    private int connections;
    private int requests;

    /**
     * A server that knows one app; wsConfig (may be null) overrides the ws_config defaults:
     * ping_interval 5, app_ws_life_cycle 30, both voice reports on every 1000 ms, and the probe
     * file of this server as cdn_file_link.
     */
    public SdkServer(String appId, String appSecret, JsonObject wsConfig) {
        secrets.put(appId, appSecret);
        this.wsConfig.addProperty("ping_interval", 5);
        this.wsConfig.addProperty("app_ws_life_cycle", 30);
        this.wsConfig.addProperty("voice_rate_enable", true);
        this.wsConfig.addProperty("voice_volume_enable", true);
        this.wsConfig.addProperty("voice_volume_interval", 1000);
        if (wsConfig != null) {
            for (String key : wsConfig.keySet()) this.wsConfig.add(key, wsConfig.get(key));
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (CONFIG_PATH.equals(path)) return config(request);
                if (WS_PATH.equals(path)) return upgrade(request);
                if (PROBE_PATH.equals(path)) return new MockResponse().setBody(new Buffer().write(new byte[16 * 1024]));
                return new MockResponse().setResponseCode(404);
            }
        });
        // Keeps the connections it accepts, for drop().
        server.setServerSocketFactory(new ServerSocketFactory() {
            @Override
            public ServerSocket createServerSocket() throws IOException {
                return new ServerSocket() {
                    @Override
                    public Socket accept() throws IOException {
                        Socket socket = super.accept();
                        accepted.add(socket);
                        return socket;
                    }
                };
            }

            @Override
            public ServerSocket createServerSocket(int port) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress address) {
                throw new UnsupportedOperationException();
            }
        });
    }

    /** Starts serving on loopback; answers the base URL, e.g. "http://127.0.0.1:40123/". */
    public String start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        if (!wsConfig.has("cdn_file_link")) wsConfig.addProperty("cdn_file_link", url(PROBE_PATH));
        return url("/");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /** The next event (see the methods below for their forms), or null after timeoutMs. */
    public String nextEvent(long timeoutMs) throws InterruptedException {
        return events.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Every frame received, in order. */
    public List<String> frames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    /** Cuts every open connection without a close handshake, as a network failure does. */
    public void drop() throws IOException {
        synchronized (accepted) {
            for (Socket socket : accepted) socket.close();
            accepted.clear();
        }
    }

    private void event(String text) {
        events.add(text);
    }

    /** Event "config 200 <endpoint>" or "config 401 <reason>". */
    private synchronized MockResponse config(RecordedRequest request) {
        String refused = checkSignature(request);
        JsonObject body = new JsonObject();
        body.addProperty("request_id", "r-" + ++requests);
        if (refused != null) {
            event("config 401 " + refused);
            body.addProperty("code", 401);
            body.addProperty("status", refused);
            return new MockResponse().setResponseCode(401).setBody(body.toString());
        }
        String endpoint = "ws://127.0.0.1:" + server.getPort() + WS_PATH;
        JsonObject http = new JsonObject();
        http.addProperty("core", url("/"));
        JsonObject websocket = new JsonObject();
        websocket.addProperty("endpoint", endpoint);
        websocket.addProperty("heartbeat_period", wsConfig.get("ping_interval").getAsString());
        JsonObject data = new JsonObject();
        data.add("http", http);
        data.add("websocket", websocket);
        body.addProperty("code", 0);
        body.addProperty("status", "ok");
        body.addProperty("cost", 0);
        body.add("data", data);
        event("config 200 " + endpoint);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /**
     * Null when the Authorization header, base64 of "appId:signature:seconds", signs this request:
     * the signature is the upper-case hex HMAC-SHA256, keyed with the upper-case MD5 hex of
     * appId + secret + seconds, of "body_crc32=<crc>method=<METHOD>url=<path>" (the keys sorted,
     * the pairs joined without separator; body_crc32 only for a query), where crc is the CRC32 of
     * the query's parameters sorted by name and URL-encoded as "k=v&k=v". Else the reason.
     */
    private String checkSignature(RecordedRequest request) {
        String header = request.getHeader("Authorization");
        if (header == null) return "no Authorization";
        String[] parts;
        try {
            parts = new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8).split(":");
        } catch (IllegalArgumentException e) {
            return "Authorization is not base64";
        }
        if (parts.length != 3) return "Authorization is not appId:signature:time";
        String secret = secrets.get(parts[0]);
        if (secret == null) return "unknown app id " + parts[0];
        HttpUrl url = request.getRequestUrl();
        Map<String, String> sorted = new TreeMap<>();
        for (String name : url.queryParameterNames()) sorted.put(name, url.queryParameter(name));
        StringBuilder signed = new StringBuilder();
        if (!sorted.isEmpty()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                if (query.length() > 0) query.append('&');
                query.append(encode(e.getKey())).append('=').append(encode(e.getValue() == null ? "" : e.getValue()));
            }
            CRC32 crc = new CRC32();
            crc.update(query.toString().getBytes(StandardCharsets.UTF_8));
            signed.append("body_crc32=").append(crc.getValue());
        }
        signed.append("method=").append(request.getMethod().toUpperCase()).append("url=").append(url.encodedPath());
        try {
            String key = hex(MessageDigest.getInstance("MD5")
                    .digest((parts[0] + secret + parts[2]).getBytes(StandardCharsets.UTF_8))).toUpperCase();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = hex(mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8))).toUpperCase();
            return expected.equals(parts[1]) ? null : "signature mismatch";
        } catch (Exception e) {
            return e.toString();
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }

    /**
     * Events: "ws open <connection_id> <User-Agent>", "ws frame <json>" for each frame received,
     * "ws closed <code>" when the client closes, "ws failed" when the connection is lost.
     */
    private MockResponse upgrade(final RecordedRequest request) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                String id;
                synchronized (SdkServer.this) {
                    id = "c-" + ++connections;
                }
                event("ws open " + id + " " + request.getHeader("User-Agent"));
                JsonObject data = new JsonObject();
                data.addProperty("connection_id", id);
                data.addProperty("create_connection", "success");
                data.add("ws_config", wsConfig);
                webSocket.send(reply(7, data).toString());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                frames.add(text);
                event("ws frame " + text);
                JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
                if (frame.has("command") && frame.get("command").getAsInt() == 9) {
                    JsonObject data = new JsonObject();
                    data.addProperty("ws_ping_result", "success");
                    webSocket.send(reply(0, data).toString());
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
                event("ws closed " + code);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                event("ws failed");
            }
        });
    }

    private JsonObject reply(int command, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("command", command);
        reply.addProperty("module", "web_socket");
        synchronized (this) {
            reply.addProperty("request_id", "r-" + ++requests);
        }
        reply.addProperty("trace_id", "");
        reply.addProperty("message", "");
        reply.addProperty("system_message", "");
        reply.add("data", data);
        return reply;
    }
}
