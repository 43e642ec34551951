package com.cydetec.common.vr.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calroto.example.Host;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.webview.VrWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** What the VR page asks of the app through HybridBridgeLJ, as its JavaScript calls it. */
@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGM4oaEBRwzEcQDRQxGBSNLB6wAAAABJRU5ErkJggg==";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The VR page refuses an open within 2 s of the last one, which an earlier test may have made.
        run("wait 2100", "RsVrSdkModule init {\"appId\":\"a1\",\"appSecret\":\"s1\",\"appScheme\":\"demo\",\"userAgent\":\"Demo/1\","
                + "\"userId\":\"u1\",\"userName\":\"Lin\",\"accessToken\":\"t1\"}", "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\"}");
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    /** The page's JavaScript calls callAndBackfeed with demo://<path> and the function fn. */
    private void call(String path) throws Exception {
        run("page call callAndBackfeed {\"actionUrl\":\"demo://" + path.replace("\"", "\\\"") + "\",\"functionName\":\"fn\"}");
    }

    private String last() {
        return host.output.get(host.output.size() - 1);
    }

    /** What the page's function fn got since the output's line from. */
    private List<String> answers(int from) {
        return host.output.subList(from, host.output.size()).stream()
                .filter(l -> l.startsWith("page loads javascript:fn(")).map(l -> l.substring(26, l.length() - 2))
                .collect(java.util.stream.Collectors.toList());
    }

    /** Time passes until the page's function fn gets an answer after the line from (up to 5 s), which it returns. */
    private String awaitAnswer(int from) throws Exception {
        for (int i = 0; i < 50 && answers(from).isEmpty(); i++) run("wait 100");
        return answers(from).get(0);
    }

    @Test
    public void hostActionsReachUniAppJsAndComeBack() throws Exception {
        call("common/login");
        assertEquals("callback init#1 {\"action\":\"actionLogin\",\"requestCode\":9804}", last());
        run("RsVrSdkModule jsActionUrlFinish {\"actionUrl\":\"actionLogin\",\"actionResult\":\"ok\"}");
        assertEquals("page loads javascript:fn('ok')", last());
        call("house/detail?id=7");
        assertEquals("callback init#1 {\"action\":\"actionUrlWithFinishBlock\",\"url\":\"demo://house/detail?id=7\"}", last());
        run("RsVrSdkModule jsActionUrlFinish {\"actionUrl\":\"demo://house/detail?id=7\",\"actionResult\":\"done\"}");
        assertEquals("page loads javascript:fn('done')", last());
        run("RsVrSdkModule jsActionUrlFinish {\"actionUrl\":\"\"}");
        assertEquals("callback jsActionUrlFinish#1 {\"result\":\"0\",\"action\":\"jsActionUrlFinish\"}", last());
        run("RsVrSdkModule jsActionUrlFinish {\"actionUrl\":\"demo://other\"}");
        assertEquals("callback jsActionUrlFinish#1 {\"result\":\"0\",\"action\":\"jsActionUrlFinish\"}", last());

        int from = host.output.size();
        call("common/actionRouter?router=demo://home");
        assertTrue(host.output.contains("callback init#1 {\"action\":\"onActionRouter\",\"routerUrl\":\"demo://home\"}"));
        call("common/actionRouter");
        call("common/actionShare?sharePublicEntity={\"copy\":{\"url\":\"u\"}}");
        assertTrue(host.output.contains("callback init#1 {\"param\":\"{\\\"copy\\\":{\\\"url\\\":\\\"u\\\"}}\",\"action\":\"shareWithParam\"}"));
        call("common/actionShare");
        assertEquals(List.of("1", "0", "1", "0"), answers(from));
    }

    @Test
    public void thePageGetsTheAppsDataAndItsHistory() throws Exception {
        run("page call getStaticData fn");
        assertTrue(last(), last().matches("page loads javascript:fn\\('\\{\"appName\".*\"appId\":\"a1\",\"scheme\":\"demo\"}'\\)"));
        int from = host.output.size();
        call("common/getDeviceInfo");
        call("common/getUserInfo");
        call("common/wsConnectionId");
        call("common/restartHistoryUrl");
        List<String> answers = answers(from);
        assertTrue(answers.get(0).contains("\"appId\":\"a1\""));
        assertEquals("{\"userId\":\"u1\",\"userName\":\"Lin\",\"token\":\"t1\"}", answers.get(1));
        assertEquals("[]", answers.get(3));
        // Escapes, line breaks and percent signs in an answer reach the page's function as they are.
        run("RsVrSdkModule init {\"appId\":\"a1\",\"appSecret\":\"s1\",\"appScheme\":\"demo\",\"userId\":\"u1\",\"userName\":\"O'Neil\\n100%27\"}");
        call("common/getUserInfo");
        assertEquals("page loads javascript:fn('{\"userId\":\"u1\",\"userName\":\"O\\\\u0027Neil\\\\n100\\x2527\"}')", last());

        // closeAndRestartWeb keeps the page's url for the next page; back there drops it, and only back does.
        call("common/closeAndRestartWeb");
        assertNull(host.vrPage());
        run("wait 2100", "RsVrSdkModule openVr {\"webUrl\":\"{server}/u.html\"}");
        call("common/restartHistoryUrl");
        assertTrue(last(), last().matches("page loads javascript:fn\\('\\[\"http:.*/t.html\"]'\\)"));
        host.vrPage().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        assertNotNull(host.vrPage());
        run("back");
        assertNull(host.vrPage());
        assertEquals(0, VrBase.getVrHistory().length());
    }

    @Test
    public void thePageControlsItsWindow() throws Exception {
        int from = host.output.size();
        call("common/loadProgress?progress=0.5");
        call("common/closeLoading");
        call("common/setOrientation?orientation=Landscape");
        call("common/keepScreenLight?enable=1");
        call("common/copyString?str=VR-7");
        call("common/copyString?str=");
        call("common/customerServices?telephone=4001234567");
        assertTrue(host.output.contains("activity started android.intent.action.VIEW tel:4001234567"));
        run("device");
        assertTrue(last(), last().startsWith("device orientation 0 keep-screen-on true fullscreen false clipboard \"VR-7\""));
        call("common/keepScreenLight?enable=0");
        call("common/keepScreenLight");
        call("common/setOrientation?orientation=Portrait");
        run("device");
        assertTrue(last(), last().startsWith("device orientation 1 keep-screen-on false"));
        assertEquals(List.of("1", "1", "1", "1", "1", "1", "1", "1", "1"), answers(from));
        run("page show");
        assertTrue(last().contains(" web shown "));
    }

    @Test
    public void thePageNavigatesAndCloses() throws Exception {
        run("page finished");
        call("common/openWebView?way=Replace&url={server}/2.html");
        assertTrue(last().matches("page loads http://127.0.0.1:\\d+/2.html"));
        run("page finished");
        call("common/openWebView?way=Single&url={server}/3.html");
        run("page finished");
        call("common/goBack");
        assertTrue(host.output.contains("page goes back"));
        VrWebviewActivity first = host.vrPage();
        assertNotNull(first);
        run("wait 2100");
        call("common/openWebView?way=Append&url={server}/4.html");
        assertNotSame(first, host.vrPage());
        assertTrue(last().matches("page loads http://127.0.0.1:\\d+/4.html"));
        call("common/closeWebView");
        assertNotSame(first, host.vrPage());
        run("wait 600");
        assertEquals(first, host.vrPage());
        run("broadcast com.rs.vr.close_activity");
        assertNull(host.vrPage());
    }

    @Test
    public void thePageReadsTheDeviceAndShakesIt() throws Exception {
        Context device = host.vrPage();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) device.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ((AudioManager) device.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        shadowOf((ConnectivityManager) device.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int from = host.output.size();
        for (String path : new String[]{"memoryTotal", "memoryNow", "getBangsHeight", "isPortrait", "netState", "getMusicVolume",
                "getMusicMaxVolume", "getVoiceMaxVolume", "getSystemMaxVolume", "getRingMaxVolume", "getAlarmMaxVolume"}) {
            call("common/" + path);
        }
        assertEquals(List.of("4.00", "1.50", "24", "1", "WIFI", "9", "15", "7", "7", "7", "7"), answers(from));
        // A permission result for this page, which asked for none through requestPermission.
        VrBase.onRequestPermissionsResult(99, new String[]{"android.permission.CAMERA"}, new int[]{0}, false,
                org.robolectric.util.ReflectionHelpers.getField(host.vrPage().findViewById(com.calroto.vr.R.id.vrView), "mLogicId"));
        call("common/shock?duration=2");
        run("device");
        assertTrue(last(), last().contains(" vibrated 2000 ms"));
        call("common/shock");
        run("device");
        assertTrue(last(), last().contains(" vibrated 1000 ms"));
    }

    @Test
    public void thePageAsksForPermissions() throws Exception {
        // The answer to another request (live/join's) after a common call is not the common handler's.
        call("common/getUserInfo");
        run("page call callAndBackfeed {\"actionUrl\":\"demo://live/join?sdkAppID=1&userID=u1&userSig=s&roomID=9\",\"functionName\":\"onJoin\"}",
                "permissions deny");
        assertTrue(last(), last().startsWith("page loads javascript:onJoin("));
        int from = host.output.size();
        call("common/requestPermission?permission=RECORD_AUDIO&title=Mic&des=For the voice");
        run("permissions deny");
        call("common/requestPermission?permission=RECORD_AUDIO&title=Mic&des=For the voice");
        run("permissions never");
        assertTrue(host.output.contains("dialog Mic | For the voice | 取消 | 去设置"));
        run("click 去设置");
        assertTrue(host.output.contains("activity started android.settings.APPLICATION_DETAILS_SETTINGS package:com.calreza.tool.android"));
        call("common/detectMicro");
        run("permissions never");
        assertTrue(last(), last().startsWith("dialog 录音未授权 | "));
        run("click 取消");
        call("common/detectMicro");
        run("permissions grant");
        call("common/requestPermission?permission=RECORD_AUDIO");
        assertEquals(List.of("0", "0", "0", "1", "1"), answers(from));
    }

    @Test
    public void listenersHearTheStateAndEachError() throws Exception {
        run("page call callAndListen {\"actionUrl\":\"demo://common/webViewState\",\"functionName\":\"fn\"}",
                "page call callAndListen {\"actionUrl\":\"demo://common/webViewError\",\"functionName\":\"fn\"}");
        int from = host.output.size();
        run("app background", "app foreground", "rotate landscape", "rotate portrait", "page error -2 net::ERR_NAME_NOT_RESOLVED");
        assertEquals(List.of("{\"active\":0,\"minimized\":0,\"orientation\":\"Portrait\"}",
                "{\"active\":1,\"minimized\":0,\"orientation\":\"Portrait\"}",
                "{\"active\":1,\"minimized\":0,\"orientation\":\"Landscape\"}",
                "{\"active\":1,\"minimized\":0,\"orientation\":\"Portrait\"}",
                "{\"errorCode\":-2,\"errorMsg\":\"net::ERR_NAME_NOT_RESOLVED\"}"), answers(from));
    }

    @Test
    public void picturesAreSavedIntoTheGalleryOnceStorageIsAllowed() throws Exception {
        int from = host.output.size();
        call("common/saveImage2Album?base64=" + PNG);
        run("wait 300", "permissions deny");
        assertEquals("0", awaitAnswer(from));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请开启读写手机存储权限"));
        from = host.output.size();
        call("common/saveImage2Album?base64=" + PNG);
        run("wait 300", "permissions grant");
        assertEquals("1", awaitAnswer(from));
        run("device");
        assertTrue(last(), last().matches(".* gallery \\[vr_\\d+\\.jpg \\([1-9]\\d* bytes\\)]"));
        // The app saves a picture with no one to tell.
        run("wait 10");
        com.cydetec.common.vr.util.BridgeUtil.savePicture(PNG, host.vrPage(), null);
        run("device");
        assertTrue(last(), last().matches(".* gallery \\[vr_\\d+\\.jpg .*, vr_\\d+\\.jpg \\([1-9]\\d* bytes\\)]"));
        from = host.output.size();
        call("common/saveImage2Album?base64=A");
        assertEquals("0", awaitAnswer(from));
        call("common/saveImage2Album?base64=");
        assertEquals("page loads javascript:fn('0')", last());
    }

    @Test
    public void preloadedUrlsAreAnsweredFromTheCache() throws Exception {
        int from = host.output.size();
        call("common/preload?urls=[\"{server}/p/a.png\",\"{server}/p/b.png\"]");
        assertEquals("1", awaitAnswer(from));
        run("page request {server}/p/a.png");
        assertTrue(last(), last().matches("page request http://127.0.0.1:\\d+/p/a.png from the cache: image/png, \\d+ bytes"));
        run("page request {server}/p/c.png");
        assertTrue(last().endsWith("/p/c.png from the network"));
        from = host.output.size();
        call("common/preload?urls=[]");
        call("common/preload?urls=a.png");
        assertEquals(List.of("0", "0"), answers(from));
        from = host.output.size();
        call("common/preload?urls=[\"http://127.0.0.1:1/a.png\"]");
        assertEquals("0", awaitAnswer(from));
    }

    @Test
    public void linksFileInputsAndVideosOfThePage() throws Exception {
        run("page link tel:110", "page link sms:10086", "page link {server}/next.html");
        assertTrue(host.output.containsAll(List.of("activity started android.intent.action.VIEW tel:110",
                "activity started android.intent.action.VIEW sms:10086")));
        assertTrue(last().matches("page loads http://127.0.0.1:\\d+/next.html"));
        run("page file", "activity result ok content://media/external/images/media/5");
        assertEquals("page file chosen [content://media/external/images/media/5]", last());
        run("page file", "activity result canceled");
        assertEquals("page file chosen null", last());
        run("page video on", "device");
        assertTrue(last(), last().startsWith("device orientation 0 keep-screen-on true fullscreen true"));
        run("page video off", "device");
        assertTrue(last(), last().startsWith("device orientation 1 keep-screen-on false fullscreen false"));
        assertNotNull(host.vrPage());
        assertFalse(host.vrPage().isFinishing());
    }
}
