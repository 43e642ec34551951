/*
 * Stand-in for the video-call screen's business server (the server at the "message" JSON's
 * baseUrl), which can't be had. It serves on this machine (127.0.0.1) with okhttp's
 * MockWebServer: it registers users, numbers and keeps rooms, answers a room's users, takes the
 * share and exit reports, stores uploaded recordings, and serves the H5 app and images from a
 * folder. Every request is logged with its answer.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;

public class BusinessServer extends Dispatcher {
    /** MockWebServer's own log of each request, which the log below replaces. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private final MockWebServer server = new MockWebServer();
    private final File webRoot;
    private final File uploads;
    private final Consumer<String> log;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<Integer, Set<String>> rooms = new LinkedHashMap<>();
    private int nextRoom = 10001;
    private String base;

    /** webRoot: the folder served to GET requests (the H5 app, images). */
    public BusinessServer(File webRoot, Consumer<String> log) throws IOException {
        this.webRoot = webRoot.getCanonicalFile();
        this.uploads = Files.createTempDirectory("uploads").toFile();
        this.log = log;
    }

    /** Starts serving; returns the base address, which ends with a slash. */
    public String start() throws IOException {
        SERVER_LOG.setLevel(Level.WARNING);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + server.getPort() + "/";
        return base;
    }

    public File uploads() {
        return uploads;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath().substring(1);
        MockResponse response;
        String asked;
        try {
            if ("GET".equals(request.getMethod())) {
                asked = "";
                response = serveFile(path);
            } else if ("video/upload".equals(path)) {
                asked = "";
                response = json(upload(request));
            } else {
                asked = " " + request.getBody().readUtf8();
                response = json(answer(path, new JSONObject(asked)));
            }
        } catch (Exception e) {
            asked = "";
            response = new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
        }
        String body = response.getBody() == null || path.startsWith("img/") || path.startsWith("app/") ? ""
                : " " + response.getBody().clone().readUtf8();
        log.accept(request.getMethod() + " /" + path + asked + " -> " + response.getStatus().substring(9) + body);
        return response;
    }

    private JSONObject answer(String path, JSONObject asked) throws Exception {
        switch (path) {
            case "user/addUser": {
                String userId = asked.getString("userId");
                users.put(userId, new JSONObject().put("userName", asked.optString("userName"))
                        .put("imageUrl", asked.optString("imageUrl")));
                return reply(200, userId);
            }
            case "room/add": {
                String createId = asked.getString("createId");
                if (!users.containsKey(createId)) return reply(404, "no such user");
                int room = nextRoom++;
                rooms.put(room, new LinkedHashSet<>());
                rooms.get(room).add(createId);
                return reply(200, room);
            }
            case "room/queryUser": {
                Set<String> room = rooms.get(asked.getInt("roomId"));
                JSONObject user = users.get(asked.getString("userId"));
                if (room == null || user == null) return reply(404, "no such room or user");
                // Names go out URL-encoded, images as paths under this server, as the client reads them.
                String image = user.optString("imageUrl");
                return reply(200, new JSONObject()
                        .put("userName", URLEncoder.encode(user.optString("userName"), "UTF-8"))
                        .put("imageUrl", image.startsWith(base) ? image.substring(base.length()) : image));
            }
            case "room/shareOrExit": {
                Set<String> room = rooms.get(asked.getInt("roomId"));
                if (room == null) return reply(404, "no such room");
                if (asked.getInt("type") == 2) {
                    room.remove(asked.getString("userId"));
                    if (room.isEmpty()) rooms.remove(asked.getInt("roomId"));
                }
                return reply(200, room.size());
            }
            default:
                return reply(404, "no such call");
        }
    }

    /** Stores the multipart upload's "file" part under the room, user and type it names. */
    private JSONObject upload(RecordedRequest request) throws Exception {
        String contentType = request.getHeader("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps each byte as one char, so the file's bytes survive the split.
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) file = content.getBytes(StandardCharsets.ISO_8859_1);
            else fields.put(name, content);
        }
        if (file == null || !rooms.containsKey(Integer.parseInt(fields.get("roomId")))) {
            return reply(404, "no file or no such room");
        }
        File stored = new File(uploads, "room" + fields.get("roomId") + "_" + fields.get("userId") + "_type"
                + fields.get("type") + "_" + System.currentTimeMillis() + ".mp4");
        Files.write(stored.toPath(), file);
        return reply(200, new JSONObject().put("file", stored.getName()).put("size", file.length));
    }

    private MockResponse serveFile(String path) throws IOException {
        File file = new File(webRoot, path).getCanonicalFile();
        if (!file.getPath().startsWith(webRoot.getPath()) || !file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        String type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
    }

    private static JSONObject reply(int code, Object body) throws Exception {
        return new JSONObject().put("code", code).put("body", body);
    }

    private static MockResponse json(JSONObject answer) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.toString());
    }
}
