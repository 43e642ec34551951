/*
 * Runs the video-call screen through the example Host the way a host app would: serving business
 * responses from example/videocall, setting the call SDK's app id and key as meta-data, opening
 * the activity with a message and granting permissions. Opening registers the user, creates room
 * 10001 and loads the page. The tests then drive the page's JS exits, clicks, remote-user events
 * and activity results, and check the business requests, call-SDK state and view lines that the
 * host prints. The helpers search host.output, so a check passes on any matching line printed
 * since setUp unless last() is used.
 */
package com.example.mylibrary.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calroto.example.Host;
import com.example.mylibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Objects;

/** The video-call screen's jobs, run through the example host as a host app opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallingActivityTest {
    /**
     * The open command; "{business}" is replaced by the host's local business server, and the user
     * name and avatar become the local tile and the page's query.
     */
    private static final String OPEN = "open " + VideoCallingActivity.class.getName() + " {\"message\":{"
            + "\"userId\":\"agent01\",\"userName\":\"王顾问\",\"imgResUrl\":\"{business}/img/agent.png\",\"baseUrl\":\"{business}/\","
            + "\"wechat_appid\":\"wx0123456789abcdef\",\"originId\":\"gh_0123456789ab\",\"type\":\"0\",\"isSSL\":\"false\"}}";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        run("business example/videocall", "meta-data TRTC_SDKAPPID 1400000001", "meta-data TRTC_SECRETKEY key",
                OPEN, "permissions grant");
    }

    @After
    public void tearDown() {
        try {
            // Ends the screen through the page's onDestroyActivity exit so each test leaves the
            // room.
            host.run("js exit onDestroyActivity");
        } catch (Exception alreadyEnded) {
            // The test left the screen itself.
        }
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    private boolean printed(String prefix) {
        // True if any line so far starts with the prefix.
        return host.output.stream().anyMatch(line -> line.startsWith(prefix));
    }

    /** Whether a screen line told this view's state. */
    private boolean shown(String viewState) {
        // The state must match one whole comma-separated item of a "screen" line, and
        // Pattern.quote keeps its quotes and spaces literal.
        return host.output.stream().anyMatch(line -> line.matches("screen (.*, )?" + java.util.regex.Pattern.quote(viewState) + "(, .*)?"));
    }

    private String last(String prefix) {
        // The latest line with the prefix, or null if there is none.
        String found = null;
        for (String line : host.output) if (line.startsWith(prefix)) found = line;
        return found;
    }

    @Test
    public void openingRegistersTheUserMakesARoomLoadsThePageAndEntersTheRoom() {
        assertTrue(printed("business POST /user/addUser {\"userId\":\"agent01\""));
        assertTrue(printed("business POST /room/add {\"createId\":\"agent01\",\"device\":\"Android\"} -> 200 OK {\"code\":200,\"body\":10001}"));
        // The page URL carries the user id, the user name percent-encoded, and the room id the
        // server returned.
        assertTrue(last("page loads ").matches("page loads http://127.0.0.1:\\d+/app/index.html\\?&userId=agent01.*&userName=%E7%8E%8B%E9%A1%BE%E9%97%AE.*&roomId=10001"));
        // The room is entered with the camera off, so a 64x64 mute image stands in for the local
        // video.
        assertEquals("trtc room 10001 as agent01 (app 1400000001, signed UserSig), mic on, camera off (mute image 64x64), remote views {}",
                last("trtc "));
        assertTrue(printed("screen txcvv_main shown image 64x64"));
    }

    @Test
    public void remoteUsersGetATileWithTheirNameAndAvatarUntilTheyLeave() throws Exception {
        // The page must finish loading before a remote user enters; the user's name and avatar
        // then fill the first remote tile.
        run("js exit onLoadFinish", "remote enter cust01 {\"userName\":\"李女士\",\"imageUrl\":\"{business}/img/customer.png\"}");
        assertTrue(last("trtc ").endsWith("remote views {cust01=trtc_view_1}"));
        assertTrue(shown("tv_trtc_view_1 shown \"李女士\""));
        assertTrue(shown("trtc_view_1 shown image 64x64"));
        run("remote leave cust01");
        // Leaving hides all three views of that user's tile.
        assertEquals("screen rl_trtc_view_1 hidden, trtc_view_1 hidden, tv_trtc_view_1 hidden", last("screen "));
        run("remote error -3301 timeout");
        // A room error with this code takes the screen out of the room.
        assertEquals("trtc out of room", last("trtc "));
        // The buttons do nothing once the room is left.
        run("click 摄像头", "click 麦克风");
        assertEquals("trtc out of room", last("trtc "));
    }

    @Test
    public void whenARemoteUserLeavesTheOthersMoveUpAView() throws Exception {
        run("js exit onLoadFinish", "remote enter cust01 {\"userName\":\"李女士\",\"imageUrl\":\"{business}/img/customer.png\"}",
                "remote enter exp01 {\"userName\":\"赵专家\",\"imageUrl\":\"{business}/img/expert.png\"}", "remote leave cust01");
        // When cust01 leaves, exp01 moves up from tile 2 to tile 1.
        assertTrue(last("trtc ").endsWith("remote views {exp01=trtc_view_1}"));
        assertTrue(shown("tv_trtc_view_1 shown \"赵专家\""));
        // The second tile, now unused, is hidden.
        assertTrue(shown("rl_trtc_view_2 hidden"));
    }

    @Test
    public void cameraAndMicrophoneTurnOffAndOnFromTheButtonsAndThePage() throws Exception {
        run("click 摄像头", "click 麦克风");
        // Each button flips its state from how setUp left it, with the mic on and the camera off.
        assertTrue(last("trtc ").contains("mic muted, camera on"));
        run("js start onCameraOffOrOn", "js exit onSoundOffOrOn");
        // The page's own calls flip both back, and the mute button is shown again.
        assertTrue(last("trtc ").contains("mic on, camera off"));
        assertEquals("screen btn_mute_audio shown", last("screen "));
    }

    @Test
    public void invitationsReportTheShareAndTellWhenWeChatIsMissing() throws Exception {
        run("click 邀请");
        assertTrue(last("screen ").startsWith("screen rlMenu shown"));
        run("click 邀请客户");
        // The share is reported as type 0 before the missing WeChat app is noticed, and the menu
        // closes either way.
        assertTrue(printed("business POST /room/shareOrExit {\"userId\":\"agent01\",\"roomId\":10001,\"type\":0} -> 200 OK"));
        assertEquals("toast 您还未安装微信客户端", last("toast "));
        assertTrue(last("screen ").startsWith("screen rlMenu hidden"));
        run("wechat install", "js exit invitationPersons \"3\"");
        // The invitation is a mini-program card sent to a chat, and its path carries the room, the
        // role the page passed ("3") and the inviter's encoded name.
        assertTrue(last("wechat got ").matches("wechat got SendMessageToWX.Req .* scene=session .*title=王顾问邀请您加入视频通话 .*"
                + "WXMiniProgramObject userName=gh_0123456789ab\\S* path=pages/index/index\\S*\\?roomId=10001&role=3&inviter=%E7%8E%8B%E9%A1%BE%E9%97%AE miniprogramType=0 .*"));
    }

    @Test
    public void thePagesImageIsSentToWeChatAndSavedToThePhone() throws Exception {
        run("wechat install", "js exit shareH5Image \"{business}/img/poster.png\"");
        // The page's image goes to WeChat with a generated transaction id and a thumbnail.
        assertTrue(last("wechat got ").matches("wechat got SendMessageToWX.Req .* scene=session transaction=img\\d+ .*thumbData=\\d+ bytes .*WXImageObject.*"));
        run("js exit downloadH5Image \"{business}/img/poster.png\"");
        assertEquals("toast 图片已保存到相册", last("toast "));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sxzhyb").listFiles();
        assertEquals(1, saved.length);
        // Saving writes the same bytes as the served poster into Pictures/sxzhyb.
        assertArrayEquals(Files.readAllBytes(new File("example/videocall/img/poster.png").toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void screenRecordingRefusedTellsThePage() throws Exception {
        run("js exit onScreenRecording", "activity result canceled");
        // If the capture permission is refused, the page is told recording is not allowed.
        assertEquals("page loads javascript:notAllowRecord()", last("page loads javascript:"));
    }

    @Test
    public void screenRecordingRunsWithItsNotificationAndRedPointAndIsUploadedWhenEnded() throws Exception {
        // Capture is allowed, then the overlay permission is granted, and the last result is
        // refused.
        run("js exit onScreenRecording", "activity result ok",
                "permissions grant android.permission.SYSTEM_ALERT_WINDOW", "activity result canceled");
        assertTrue(printed("service started com.example.mylibrary.recordscreen.MediaProjectionService in the foreground: 智慧银保"));
        assertTrue(printed("notification channel system \"系统通知\" importance 4 badge"));
        assertTrue(printed("notification channel other \"其他消息\" importance 1"));
        assertEquals("page loads javascript:allowRecord()", last("page loads javascript:"));
        assertTrue(printed("service started com.example.mylibrary.redpoint.FloatingService"));
        run("js exit offScreenRecording \"false\"", "click 继续录制", "click 录制中");
        // The end-recording dialog shows twice: once when the page asks to stop, and again when
        // the recording mark is tapped after "continue".
        assertEquals(2, host.output.stream().filter(l -> l.equals("dialog 是否结束此次云录制？ | 继续录制 | 结束录制")).count());
        run("click 结束录制");
        assertEquals("page loads javascript:finishRecord()", last("page loads javascript:"));
        // Ending the recording uploads a file named after the room, user and type.
        assertTrue(printed("business POST /video/upload -> 200 OK {\"code\":200,\"body\":{\"file\":\"room10001_agent01_type0_"));
        assertTrue(printed("service stopped com.example.mylibrary.recordscreen.MediaProjectionService"));
        // The compressed copy is cached in DCIM.
        assertEquals(1, Objects.requireNonNull(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "sxzhyb").list()).length);
    }

    @Test
    public void thePageNavigatesInTheWebViewGoesFullScreenAndShowsOrHidesTheVideos() throws Exception {
        // A link on the business site loads inside the web view, and back goes back in the web
        // view instead of closing the screen.
        run("js exit onLoadFinish", "page link {business}/app/detail.html", "back");
        assertTrue(last("page loads ").endsWith("/app/detail.html"));
        assertTrue(printed("page goes back"));
        run("page fullscreen");
        // Full screen hides both the web view and the video strip.
        assertEquals("screen my_webview hidden, hsv_video hidden", last("screen "));
        run("page fullscreen exit");
        assertTrue(printed("screen turned to portrait"));
        run("js exit onOpenIsMainH5 \"false\"");
        // A page other than the main one hides only the video strip.
        assertEquals("screen hsv_video hidden", last("screen "));
    }

    @Test
    public void otherSitesOpenOutsideTheWebViewAndMixedContentIsRefused() throws Exception {
        run("js exit onLoadFinish", "page link https://example.org/");
        // A link to another site is handed to an outside VIEW activity, and the web view keeps the
        // room page.
        assertEquals("activity started android.intent.action.VIEW https://example.org/", last("activity started "));
        assertTrue(last("page loads ").endsWith("&roomId=10001"));
        WebView webView = host.openActivity(VideoCallingActivity.class).findViewById(R.id.my_webview);
        // The web view does not allow mixed HTTP content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void leavingReportsTheExitAndLeavesTheRoom() throws Exception {
        run("click 返回");
        // The back button reports type 2, the exit, and then leaves the room and closes the
        // activity.
        assertTrue(printed("business POST /room/shareOrExit {\"userId\":\"agent01\",\"roomId\":10001,\"type\":2} -> 200 OK"));
        assertEquals("trtc out of room", last("trtc "));
        assertEquals("activity closed VideoCallingActivity", last("activity closed "));
    }

    @Test
    public void leavingBeforeTheRoomIsMadeClosesTheScreen() throws Exception {
        // Port 1 on the loopback address makes the room request fail, so no room is made, yet back
        // still closes the screen.
        run("open " + VideoCallingActivity.class.getName() + " {\"message\":{\"userId\":\"agent02\",\"baseUrl\":\"http://127.0.0.1:1/\"}}", "back");
        assertEquals("activity closed VideoCallingActivity", last("activity closed "));
    }
}
