/*
 * Tests the keep-alive websocket and the signed config fetch against the SDK servers that the
 * example host runs on this machine. The frames those servers receive come back as "sdkserver ws
 * frame" output lines holding JSON. open resets static state left by earlier tests, then starts a
 * host with debug on, init with a chosen secret, a server pinging each second and a VR page, and
 * waits for the config request. Page, app and RTC events are checked as frames by event, command
 * and data. Later tests check the frame builders, the socket's cookie jar and a kept service
 * binding directly.
 */
package com.cydetec.common.vr.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calroto.example.Host;
import com.cydetec.common.vr.base.VrConfigManager;
import com.cydetec.common.vr.bean.ExtraDataBean;
import com.cydetec.common.vr.client.VrBaseWebViewActivity;
import com.cydetec.common.vr.net.api.request.ApiRequest;
import com.cydetec.common.vr.net.keep.ActionCommand;
import com.cydetec.common.vr.net.keep.BridgeCommand;
import com.cydetec.common.vr.net.keep.DigCommand;
import com.cydetec.common.vr.net.keep.WebSocketManager;
import com.cydetec.common.vr.rtc.net.api.RtcUri;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {
    private Host host;

    private void open(String secret) throws Exception {
        // A life cycle of 1 closes the socket 2 seconds after the last page goes.
        open(secret, 1);
    }

    /**
     * A host with the SDK's servers on this machine (pinging each second, closing lifeCycle + 1 s
     * after the last page), the SDK in debug mode and initialised with this secret, and a VR page
     * open.
     */
    private void open(String secret, int lifeCycle) throws Exception {
        // What the process keeps from an earlier test: the config API, built once with the address
        // in force then, and the pages an earlier test left open.
        Field api = ApiRequest.class.getDeclaredField("SDK_API");
        api.setAccessible(true);
        // Setting it to null makes the API be built again with this test's server address.
        api.set(null, null);
        Field pages = VrBaseWebViewActivity.class.getDeclaredField("mActivitys");
        pages.setAccessible(true);
        ((List<?>) pages.get(null)).clear();
        host = new Host();
        run("wait 2100",
                "RsVrSdkModule setDebug {\"debug\":true}",
                "RsVrSdkModule init {\"appId\":\"a1\",\"appSecret\":\"" + secret + "\",\"appScheme\":\"demo\","
                        + "\"userAgent\":\"Demo/1\",\"userId\":\"u1\",\"userName\":\"Lin\",\"accessToken\":\"\"}",
                "sdkserver start {\"appId\":\"a1\",\"appSecret\":\"s1\",\"ws_config\":{\"ping_interval\":1,\"app_ws_life_cycle\":" + lifeCycle + "}}",
                "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\",\"loadingType\":0}",
                "sdkserver await config");
    }

    @After
    public void closeTheSocket() {
        // The socket manager is a single shared instance, so its socket is closed after every
        // test.
        WebSocketManager.getInstance().close();
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    /** The frames the server has received, as JSON, in order. */
    private List<JsonObject> frames() {
        // The shared output is iterated under its lock, since server threads may add lines while
        // frames are read.
        synchronized (host.output) {
            return host.output.stream().filter(l -> l.startsWith("sdkserver ws frame "))
                    .map(l -> JsonParser.parseString(l.substring("sdkserver ws frame ".length())).getAsJsonObject())
                    .collect(Collectors.toList());
        }
    }

    private JsonObject frame(String event, String key) {
        for (JsonObject frame : frames()) {
            // The key filter matches the text "key":"<key>" anywhere in the frame, for example
            // inside the data's extra.
            if (frame.get("event").getAsString().equals(event)
                    && (key == null || frame.toString().contains("\"key\":\"" + key + "\""))) return frame;
        }
        throw new AssertionError("no frame " + event + " " + key + " in " + frames());
    }

    @Test
    public void theSignedConfigIsFetchedAndItsServerAddressApplied() throws Exception {
        open("s1");
        String base = RtcUri.getServerRelease();
        assertTrue(base, base.matches("http://127.0.0.1:\\d+/"));
        assertTrue(host.output.contains("sdkserver config 200 ws" + base.substring(4) + "ws"));
    }

    @Test
    public void aWrongSecretIsRefusedAndNothingStarts() throws Exception {
        open("wrong");
        assertTrue(host.output.contains("sdkserver config 401 signature mismatch"));
        assertNull(VrConfigManager.getInstance().getSdkConfig());
        // Even after a second's wait, no socket opens without a config.
        run("wait 1000", "sdkserver client");
        assertFalse(host.output.stream().anyMatch(l -> l.startsWith("sdkserver ws open")));
    }

    @Test
    public void theSocketOpensWithTheSdkUserAgentPingsAndReconnects() throws Exception {
        open("s1");
        run("sdkserver await ws open", "wait 1000", "sdkserver await \"event\":\"ping\"");
        // The handshake carries connection c-1, the user agent Demo/1 given to init, and a
        // supportCache reload_0 marker.
        assertTrue(host.output.stream().anyMatch(l -> l.matches("sdkserver ws open c-1 .* Demo/1 .*supportCache reload_0")));
        JsonObject ping = frame("ping", null);
        // A ping is command 9, tagged with the server's connection id and with the app scheme as
        // its source.
        assertEquals(9, ping.get("command").getAsInt());
        assertEquals("c-1", ping.get("connection_id").getAsString());
        assertEquals("demo", ping.get("source").getAsString());
        // The page can read the connection id over the bridge.
        run("page call callAndBackfeed {\"actionUrl\":\"demo://common/wsConnectionId\",\"functionName\":\"fn\"}");
        assertTrue(host.output.contains("page loads javascript:fn('c-1')"));

        // Dropping the connection makes the client connect again under the id c-2, which the
        // newest ping must carry.
        run("sdkserver drop", "wait 1000", "sdkserver await ws open c-2", "wait 1000", "sdkserver await \"event\":\"ping\"");
        assertEquals("c-2", frames().get(frames().size() - 1).get("connection_id").getAsString());
    }

    @Test
    public void pageActionsAndAWebViewErrorArriveAsTheirFrames() throws Exception {
        open("s1");
        // Background, foreground, a load error and back each lead to a frame, and the server is
        // awaited for it before the next step.
        run("sdkserver await ws open", "app background", "sdkserver await onStop", "app foreground",
                "sdkserver await onResume", "page error -2 net::ERR_FAILED", "sdkserver await HttpError", "back",
                "sdkserver await onDestroy");
        // Going to the background also sends onPause as action 3, with the key in extra.
        assertEquals("{\"action\":3,\"extra\":{\"key\":\"onPause\"}}", frame("webview", "onPause").get("data").toString());
        // Webview frames are command 8; resume is action 4 and the close by the back key is action
        // 2.
        assertEquals(8, frame("webview", "onResume").get("command").getAsInt());
        assertEquals(4, frame("webview", "onResume").getAsJsonObject("data").get("action").getAsInt());
        assertEquals(2, frame("webview", "keyclose").getAsJsonObject("data").get("action").getAsInt());
        JsonObject error = frame("HttpError", null);
        // A load error is command 2, with the error code as a string and a description holding the
        // error text.
        assertEquals(2, error.get("command").getAsInt());
        assertEquals("-2", error.getAsJsonObject("data").get("error").getAsString());
        assertTrue(error.toString(), error.getAsJsonObject("data").get("des").getAsString().contains("net::ERR_FAILED"));
    }

    @Test
    public void rtcTrackingEventsAndVoiceDataArriveWithTheirEventAndRoom() throws Exception {
        open("s1");
        // The socket is up and pinging before the microphone is granted and room 8001 is joined.
        run("sdkserver await ws open", "wait 1000", "sdkserver await \"event\":\"ping\"",
                "permissions grant android.permission.RECORD_AUDIO",
                "page call callAndBackfeed {\"actionUrl\":\"demo://live/join?sdkAppID=1400&userID=u1&userSig=s&roomID=8001\",\"functionName\":\"j\"}",
                "sdkserver await \"action\":\"callback\"");
        JsonObject entered = frame("rtc", null);
        assertEquals(1, entered.get("command").getAsInt());
        assertEquals("8001", entered.getAsJsonObject("data").get("roomId").getAsString());
        // The rtc frame is command 1, with the joined room and digId 31770 in its data.
        assertEquals("31770", entered.getAsJsonObject("data").get("digId").getAsString());

        run("page call callAndBackfeed {\"actionUrl\":\"demo://live/userVolumes?intervalMs=300\",\"functionName\":\"v\"}",
                "rtc statistics {\"rtt\":40}", "sdkserver await live_voice_rate",
                "rtc volumes u2:40", "sdkserver await live_voice_volume");
        assertEquals("8001", frame("live_voice_rate", null).getAsJsonObject("data").get("voice_room_id").getAsString());
        JsonObject volumes = frame("live_voice_volume", null);
        // Volume frames are command 21 and list each user's entry.
        assertEquals(21, volumes.get("command").getAsInt());
        assertEquals("8001", volumes.getAsJsonObject("data").get("voice_room_id").getAsString());
        assertTrue(volumes.toString(), volumes.toString().contains("\"u2\""));
    }

    @Test
    public void theSocketClosesAfterTheLifeCycleWhenTheLastPageCloses() throws Exception {
        open("s1");
        run("sdkserver await ws open", "back", "wait 1000", "sdkserver client");
        // One second after back the socket is still open, inside the 2 seconds that a life cycle
        // of 1 gives.
        assertFalse(host.output.stream().anyMatch(l -> l.startsWith("sdkserver ws closed")));
        run("wait 1000", "sdkserver await ws closed");
        // One more second closes it with status 1000, the WebSocket normal closure.
        assertTrue(host.output.contains("sdkserver ws closed 1000"));
    }

    @Test
    public void aClientKeptConnectedHoldsOneBindingThroughADisconnect() throws Exception {
        host = new Host();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Messages from the server are ignored; only the binding matters here.
        com.cydetec.common.vr.client.ClientInProcess client = new com.cydetec.common.vr.client.ClientInProcess(app) {
            @Override
            public void onReceiveMessageFromServer(android.os.Message msg) {
            }
        };
        // keepConnect(true) has the client bind again after a disconnect.
        client.keepConnect(true).connect(WebViewServer.class, null);
        run("wait 10");
        // The service's process dies: the system tells the connection, and the client binds again.
        ((android.content.ServiceConnection) ReflectionHelpers.getField(client, "mServiceConnection"))
                .onServiceDisconnected(new android.content.ComponentName(app, WebViewServer.class));
        run("wait 10");
        // Bound connections are matched to this client through the inner class's outer reference
        // this$0; exactly one must remain after the rebind.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().stream().filter(c -> client == ReflectionHelpers.getField(c, "this$0")).count());
        client.unConnect(true);
        // unConnect(true) releases that binding.
        assertEquals(0, shadowOf(app).getBoundServiceConnections().stream().filter(c -> client == ReflectionHelpers.getField(c, "this$0")).count());
    }

    // The rules these jobs rest on.

    @Test
    public void aFrameIsItsCommandsJsonWithoutNulls() throws Exception {
        JsonObject action = JsonParser.parseString(ActionCommand.newBuilder().event("webview")
                .data(ActionCommand.ActionData.newBuilder().action(1).extra(ExtraDataBean.newBuilder().key("onCreate").build()).build())
                .build().toString()).getAsJsonObject();
        // Null fields are left out of the JSON: data holds only action and extra, and no
        // connection_id appears while none is set.
        assertEquals("{\"action\":1,\"extra\":{\"key\":\"onCreate\"}}", action.get("data").toString());
        assertEquals(8, action.get("command").getAsInt());
        // client_time is a date followed by a time with three-digit milliseconds.
        assertTrue(action.get("client_time").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        assertFalse(action.has("connection_id"));
        JSONObject actions = new JSONObject();
        actions.put("digId", "31770");
        JsonObject dig = JsonParser.parseString(DigCommand.newBuilder().event("rtc").data(actions).build().toString()).getAsJsonObject();
        // An org.json object given as data is written as its plain key-value JSON.
        assertEquals("{\"digId\":\"31770\"}", dig.get("data").toString());
    }

    @Test
    public void aBridgeFrameCarriesTheExtraSetOnItsData() {
        JsonObject bridge = JsonParser.parseString(BridgeCommand.newBuilder().event("jsbridge")
                .data(BridgeCommand.BridgeData.newBuilder().type("t").extra(ExtraDataBean.newBuilder().key("k").build()).build())
                .build().toString()).getAsJsonObject();
        // The extra set on BridgeData is written inside the frame's data.
        assertEquals("{\"type\":\"t\",\"extra\":{\"key\":\"k\"}}", bridge.get("data").toString());
    }

    @Test
    public void aHostOnlyCookieIsSentBackToItsHost() throws Exception {
        Field client = WebSocketManager.class.getDeclaredField("mClient");
        client.setAccessible(true);
        // The socket manager's OkHttp client is read by reflection to reach its cookie jar.
        CookieJar jar = ((OkHttpClient) client.get(WebSocketManager.getInstance())).cookieJar();
        HttpUrl url = HttpUrl.get("https://ws.example.com/ws");
        // A cookie parsed without a Domain attribute is host-only, so it must come back for the
        // same host.
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "sid=7")));
        assertTrue(jar.loadForRequest(url).toString().contains("sid=7"));
    }

    @Test
    public void afterAReconnectOnePingGoesOutEachInterval() throws Exception {
        open("s1");
        run("sdkserver await ws open", "wait 1000", "sdkserver await \"event\":\"ping\"", "sdkserver drop", "wait 1000",
                "sdkserver await ws open c-2", "wait 1000", "wait 1000", "wait 1000", "sdkserver await \"event\":\"never\"");
        // Only pings on the new connection c-2 are counted, over the three seconds waited after it
        // opened.
        long pings = frames().stream().filter(f -> f.get("event").getAsString().equals("ping")
                && f.get("connection_id").getAsString().equals("c-2")).count();
        // Exactly three means one ping per one-second interval, not two.
        assertEquals(3, pings);
    }

    @Test
    public void aPageOpenedWithinTheLifeCycleKeepsTheSocket() throws Exception {
        // A life cycle of 3 keeps the socket for 4 seconds after the last page closes.
        open("s1", 3);
        // A new page opens 2.1 seconds after back, inside that span; the waits then run past the 4
        // seconds the socket would otherwise have lasted.
        run("sdkserver await ws open", "back", "wait 2100",
                "RsVrSdkModule openVr {\"webUrl\":\"{server}/u.html\",\"loadingType\":0}", "wait 1000", "wait 1000",
                "wait 1000", "sdkserver await onResume", "sdkserver client");
        assertFalse(host.output.stream().anyMatch(l -> l.startsWith("sdkserver ws closed")));
        // The client still reports the first connection c-1, so the socket was neither closed nor
        // reopened.
        assertTrue(host.output.get(host.output.size() - 1).contains("socket Connected, connection c-1"));
    }
}
