package com.cydetec.common.vr.itf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calroto.example.Host;
import com.cydetec.common.vr.trtc.TRtcSdkManager;
import com.tencent.trtc.TRTCCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

/** The VR page's RTC voice: its vrdemo://live/* calls through HybridBridgeLJ, over the TRTC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DefaultVrRtcBridgeCallbackTest {
    private static final String JOIN = "vrdemo://live/join?sdkAppID=1400001&userID=u42&userSig=sig&roomID=1234";
    /**
     * Quotes in the JSON arrive as \x22 escapes inside the JavaScript string; a successful join
     * carries trtcErrCode -1 with an empty message, and code 0 with the user and room from JOIN.
     */
    private static final String JOINED = "page loads javascript:fn('{\\x22errInfo\\x22:{\\x22trtcErrCode\\x22:-1,\\x22trtcErrMsg\\x22:\\x22\\x22},"
            + "\\x22userId\\x22:\\x22u42\\x22,\\x22roomId\\x22:\\x221234\\x22,\\x22code\\x22:0,\\x22message\\x22:\\x22进房成功\\x22}')";
    private Host host;

    @Before
    public void setUp() throws Exception {
        // The TRTC manager and cloud live for the process: each test starts with neither in use.
        TRtcSdkManager.getInstance().onDestory();
        TRTCCloud.destroySharedInstance();
        host = new Host();
        run("wait 2100", "RsVrSdkModule init {\"appId\":\"a1\",\"appSecret\":\"s1\",\"appScheme\":\"vrdemo\",\"userId\":\"u42\"}",
                "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\",\"loadingType\":0}", "page finished");
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    /** The page calls the action with the JavaScript function fn; returns what fn got, or null. */
    private String call(String actionUrl) throws Exception {
        return answerTo("page call callAndBackfeed {\"actionUrl\":\"" + actionUrl + "\",\"functionName\":\"fn\"}");
    }

    /** Runs the line; returns what the page's function fn got then, or null. */
    private String answerTo(String line) throws Exception {
        int before = host.output.size();
        run(line);
        String last = host.output.get(host.output.size() - 1);
        // A call counts as answered only if more than one line was added and the newest loads fn:
        // with 10 lines before, a single new fn line still gives null.
        return host.output.size() > before + 1 && last.startsWith("page loads javascript:fn(") ? last : null;
    }

    private String state() throws Exception {
        run("rtc state");
        return host.output.get(host.output.size() - 1);
    }

    private void joined() throws Exception {
        run("permissions grant android.permission.RECORD_AUDIO");
        // The microphone is granted first, so the join answers straight away instead of waiting on
        // a permission request.
        assertEquals(JOINED, call(JOIN));
    }

    @Test
    public void joinAsksForTheMicrophoneThenEntersTheRoom() throws Exception {
        // Without the microphone the join gives no answer yet and starts the permission request;
        // granting it then brings the join answer.
        assertEquals(null, call(JOIN));
        assertTrue(host.output.contains("activity started android.content.pm.action.REQUEST_PERMISSIONS"));
        assertEquals(JOINED, answerTo("permissions grant"));
        assertTrue(state(), state().startsWith("rtc inRoom=true roomId=1234 userId=u42 localAudio=started muted=false"));
        assertEquals("{\"Str_uc_params\":{\"pure_audio_push_mod\":2}}", TRTCCloud.sharedInstance(host.page).getRoomParams().businessInfo);
    }

    @Test
    public void thePagesPauseAndResumeReachTheRtcLayer() throws Exception {
        // The permission screen shows over the page, which pauses until it is answered.
        run("RsVrSdkModule setDebug {\"debug\":true}");
        // The log is cleared after debug mode is on, so only the lines from the join and the
        // permission screen are read.
        ShadowLog.clear();
        run("page call callAndBackfeed {\"actionUrl\":\"" + JOIN + "\",\"functionName\":\"fn\"}", "permissions grant",
                "RsVrSdkModule setDebug {\"debug\":false}");
        String log = ShadowLog.getLogsForTag("VrLog").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        // (?s) lets the dots span lines; the pause must come before the resume.
        assertTrue(log, log.matches("(?s).*TRtcSdkManager: onPause\\.\\.\\.\n.*TRtcSdkManager: onResume\\.\\.\\.\n.*"));
        // Splitting with -1 keeps a trailing empty part, so the part count minus one counts the
        // resumes, and there must be exactly one.
        assertEquals(log, 1, log.split("TRtcSdkManager: onResume", -1).length - 1);
    }

    @Test
    public void theUserSignatureIsNotLogged() throws Exception {
        run("RsVrSdkModule setDebug {\"debug\":true}");
        ShadowLog.clear();
        run("page call callAndBackfeed {\"actionUrl\":\"" + JOIN.replace("sig", "sig-7f3a") + "\",\"functionName\":\"fn\"}",
                "permissions grant", "RsVrSdkModule setDebug {\"debug\":false}");
        assertTrue(state().contains(" userId=u42 "));
        assertEquals("", ShadowLog.getLogs().stream().map(l -> l.msg).filter(m -> m.contains("sig-7f3a"))
                .collect(Collectors.joining("\n")));
    }

    @Test
    public void toggleMicroMutesTheLocalAudioAndGetMicStatusTellsIt() throws Exception {
        joined();
        // flag=0 mutes and flag=1 unmutes, and each answers 1; getMicStatus then answers 0 while
        // muted and 1 when not.
        assertEquals("page loads javascript:fn('1')", call("vrdemo://live/toggleMicro?flag=0"));
        assertTrue(state().contains(" muted=true "));
        assertEquals("page loads javascript:fn('0')", call("vrdemo://live/getMicStatus"));
        assertEquals("page loads javascript:fn('1')", call("vrdemo://live/toggleMicro?flag=1"));
        assertTrue(state().contains(" muted=false "));
        assertEquals("page loads javascript:fn('1')", call("vrdemo://live/getMicStatus"));
    }

    @Test
    public void userVolumesAskedForBeforeJoiningComeWhenTheyChange() throws Exception {
        // Volumes asked for before the join get no answer at that point; the request still holds
        // once the room is joined.
        assertEquals(null, call("vrdemo://live/userVolumes?intervalMs=500"));
        joined();
        assertTrue(state().contains(" volumeEvaluation=300 "));
        assertEquals("page loads javascript:fn('[{\\x22userId\\x22:\\x22u42\\x22,\\x22audioVolume\\x22:40},"
                + "{\\x22userId\\x22:\\x22u7\\x22,\\x22audioVolume\\x22:10}]')", answerTo("rtc volumes u42:40 u7:10"));
        // The same volumes a second time bring no answer, so only a change is reported.
        assertEquals(null, answerTo("rtc volumes u42:40 u7:10"));
    }

    @Test
    public void weakNetworkTellsWhenTheLocalQualityTurnsVeryBad() throws Exception {
        joined();
        call("vrdemo://live/weakNetwork");
        // A local quality of 4 answers 1 and a following 5 answers 0; the first line also carries
        // a remote user's quality.
        assertEquals("page loads javascript:fn('1')", answerTo("rtc quality 4 u7:6"));
        assertEquals("page loads javascript:fn('0')", answerTo("rtc quality 5"));
    }

    @Test
    public void anSdkEventIsReportedWithItsOwnCode() {
        assertEquals(101, TRtcSdkManager.getInstance().makeUniformCallbackBean(101).code);
    }

    @Test
    public void quitLeavesTheRoom() throws Exception {
        joined();
        // Quit answers 1 and leaves the room with local audio stopped.
        assertEquals("page loads javascript:fn('1')", call("vrdemo://live/quit"));
        assertTrue(state().startsWith("rtc inRoom=false localAudio=stopped"));
    }

    @Test
    public void theLeaveActionRunsWhenThePageCloses() throws Exception {
        joined();
        // The leave action is only stored: the room stays joined until the page closes, and
        // closing it runs the stored quit.
        assertEquals("page loads javascript:fn('1')", call("vrdemo://live/addLeaveAction?action=vrdemo://live/quit"));
        assertTrue(state().startsWith("rtc inRoom=true"));
        run("back");
        assertTrue(state().startsWith("rtc inRoom=false"));
    }

    @Test
    public void joinAnswersANoMicrophoneOrAMissingParameter() throws Exception {
        call(JOIN);
        // A refused microphone answers code 3 with its message.
        assertTrue(answerTo("permissions deny").contains("\\x22code\\x22:3,\\x22message\\x22:\\x22无麦克风权限\\x22"));
        run("permissions grant android.permission.RECORD_AUDIO");
        // Each string drops one parameter with its adjoining ampersand, so the rest of the URL
        // stays well formed.
        for (String missing : new String[]{"sdkAppID=1400001&", "userID=u42&", "userSig=sig&", "&roomID=1234"}) {
            String answer = call(JOIN.replace(missing, ""));
            // Any missing parameter gives trtcErrCode 1 and code 1, and no room is entered.
            assertTrue(missing + answer, answer.contains("{\\x22trtcErrCode\\x22:1,\\x22trtcErrMsg\\x22:\\x22参数为空!\\x22}"));
            assertTrue(answer.contains("\\x22code\\x22:1,"));
        }
        assertFalse(TRTCCloud.sharedInstance(host.page).isInRoom());
    }

    @Test
    public void aTrtcErrorReachesTheJoinFunctionAndLeavesTheRoom() throws Exception {
        joined();
        // An RTC error reaches the join function as code 1, leaves the room with audio stopped and
        // drops the listener; a new join then succeeds.
        assertEquals("page loads javascript:fn('{\\x22errInfo\\x22:{\\x22trtcErrCode\\x22:-3301,\\x22trtcErrMsg\\x22:\\x22enter room timeout\\x22},"
                + "\\x22userId\\x22:\\x22u42\\x22,\\x22roomId\\x22:\\x221234\\x22,\\x22code\\x22:1,\\x22message\\x22:\\x22进房失败\\x22}')",
                answerTo("rtc error -3301 enter room timeout"));
        assertTrue(state().startsWith("rtc inRoom=false localAudio=stopped") && state().endsWith(" listener=none"));
        assertEquals(JOINED, call(JOIN));
    }
}
