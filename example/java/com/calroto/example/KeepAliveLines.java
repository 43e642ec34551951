package com.calroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydetec.common.vr.net.keep.WebSocketManager;
import com.cydetec.common.vr.rtc.DigUtil;
import com.cydetec.common.vr.rtc.net.api.RtcUri;
import com.cydetec.common.vr.server.KeepAliveService;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import example.service.SdkServer;

/**
 * The example's `sdkserver` lines (see README.md): the stand-in of the SDK's servers serves on this
 * machine, the SDK is pointed at it through its own debug setting "urlDebug" (the one its debug
 * window sets), and what the server sees is printed.
 */
class KeepAliveLines {
    private final Host host;
    private SdkServer server;

    KeepAliveLines(Host host) {
        this.host = host;
    }

    /** `sdkserver start <json>|await <text>|drop|client`. */
    void line(String what, String args) throws Exception {
        switch (what) {
            case "start":
                JsonObject options = JsonParser.parseString(args).getAsJsonObject();
                server = new SdkServer(options.get("appId").getAsString(), options.get("appSecret").getAsString(),
                        options.getAsJsonObject("ws_config"));
                String url = server.start();
                SPCrossingProcessUtil.put("urlDebug", url);
                host.print("sdkserver started " + url);
                break;
            case "await":
                await(args);
                break;
            case "drop":
                server.drop();
                break;
            case "client":
                host.print("sdkserver client: server " + RtcUri.getServerRelease()
                        + ", socket " + WebSocketManager.getInstance().getStatus()
                        + ", connection " + KeepAliveService.getInstance().getConnectionId()
                        + ", voice reports: rate " + DigUtil.isVoiceRateEnable() + " volume " + DigUtil.isVoiceVolumeEnable());
                break;
            default:
                throw new IllegalArgumentException("no sdkserver " + what);
        }
    }

    /**
     * Waits (up to 10 s) until the server's next event that contains the text, printing each
     * event; the app's main looper runs meanwhile, as the answers it waits for arrive.
     */
    private void await(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = server.nextEvent(20);
            if (event == null) continue;
            host.print("sdkserver " + event);
            if (event.contains(text)) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        host.print("sdkserver no \"" + text + "\" in 10 s");
    }
}
