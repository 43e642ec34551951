/*
 * Calls the RsVrSdkModule plugin through the example Host as a uni-app page would, and checks the
 * callbacks, the SDK's static state and what the opened VR web page shows. Each test waits 2.1 s
 * first, because the VR page refuses a new open within 2 s of the last one. Most tests call init
 * first, then openVr with options, then act on the page and read the host's output.
 */
package uni.realsee.io.uniplugin_rsvrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calroto.android.vrsdk.RsVrSdk;
import com.calroto.example.Host;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.webview.VrWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsVrSdkModuleTest {
    private static final String INIT = "RsVrSdkModule init {\"appId\":\"a1\",\"appSecret\":\"s1\",\"appScheme\":\"demo\","
            + "\"userAgent\":\"Demo/1\",\"userId\":\"u1\",\"userName\":\"Lin\",\"accessToken\":\"t1\"}";
    /**
     * The exit is reported through the callback given to init, not to openVr.
     */
    private static final String EXIT = "callback init#1 {\"action\":\"onExitVr\"}";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The VR page refuses an open within 2 s of the last one, which an earlier test may have made.
        host.run("wait 2100");
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    /** The line that `page show` printed last about what the page shows. */
    private String shown() throws Exception {
        host.run("page show");
        return host.output.get(host.output.size() - 1);
    }

    @Test
    public void setDebugNeedsItsFlag() throws Exception {
        run("RsVrSdkModule setDebug {\"debug\":true}");
        assertTrue(RsVrSdk.isDebug());
        // Without the "debug" key the call throws a NullPointerException and does not treat the
        // flag as false.
        assertThrows(NullPointerException.class, () -> host.call("RsVrSdkModule", "setDebug", "{}"));
        run("RsVrSdkModule setDebug {\"debug\":false}");
        assertFalse(RsVrSdk.isDebug());
    }

    @Test
    public void initHandsTheAppAndTheUserToTheSdk() throws Exception {
        run(INIT);
        assertTrue(host.output.contains("callback init#1 {\"result\":\"1\",\"action\":\"init\"}"));
        assertEquals("a1", VrBase.getAppId());
        // The user JSON handed to the JS bridge puts the accessToken under "token".
        assertEquals("{\"userId\":\"u1\",\"userName\":\"Lin\",\"token\":\"t1\"}", VrBase.getVrJsBridgeCallBack().getUserInfo());
    }

    @Test
    public void openVrShowsTheTourUnderItsCoverAndRefusesASecondOpenWithin2s() throws Exception {
        run(INIT, "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\",\"coverUrl\":\"{server}/c.png\","
                + "\"logoUrl\":\"{server}/l.png\",\"vrOrientation\":0}");
        VrWebviewActivity page = host.vrPage();
        assertNotNull(page);
        assertTrue(host.output.contains("callback openVr#1 {\"result\":\"1\",\"action\":\"openVr\"}"));
        // After init and open, the last line printed is the page loading the tour from the local
        // server.
        assertTrue(host.output.get(host.output.size() - 1).matches("page loads http://127.0.0.1:\\d+/t.html"));
        assertTrue(host.output.containsAll(java.util.Arrays.asList("server GET /c.png", "server GET /l.png")));
        String shown = shown();
        assertTrue(shown, shown.startsWith("page orientation 0 cover shown(image) loading shown logo shown(image) progress shown web hidden"));
        // The line before the show output holds the user agent, which ends with the appUserAgent
        // given to init followed by the SDK's own fields.
        assertTrue(host.output.get(host.output.size() - 2).endsWith(" Demo/1  realsee 10020 robolectric (0.00,320*470) supportCache reload_0"));

        run("RsVrSdkModule openVr {\"webUrl\":\"{server}/u.html\"}");
        // A second open within 2 s closes the new page at once; the first page stays, and no exit
        // reaches JS.
        assertTrue(host.output.contains("activity closed VrWebviewActivity"));
        assertSame(page, host.vrPage());
        assertFalse(host.output.contains(EXIT));
    }

    @Test
    public void theUrlsOwnParametersAndTheOptionsDecideTheLoadingScreen() throws Exception {
        run(INIT, "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html?coverUrl={server}/uc.png&logoUrl={server}/ul.png&loadingType=1\","
                + "\"coverUrl\":\"{server}/c.png\",\"loadingType\":0,\"hideLoadingProgress\":true}");
        // The cover and logo in the URL's query win over the coverUrl option.
        assertTrue(host.output.containsAll(java.util.Arrays.asList("server GET /uc.png", "server GET /ul.png")));
        // The URL's loadingType=1 beats the option of 0, so the loading view shows, while
        // hideLoadingProgress hides the progress; with no vrOrientation given, the orientation is
        // 2.
        assertTrue(shown().startsWith("page orientation 2 cover shown(image) loading shown logo shown(image) progress hidden web hidden"));

        run("back", "wait 2100", "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\",\"coverUrl\":\"{server}/c.png\",\"loadingType\":0}");
        // With loadingType 0 and no query overriding it, the loading view is skipped and the web
        // view shows at once.
        assertTrue(shown().contains(" loading hidden logo hidden progress hidden web shown"));
    }

    @Test
    public void openVrHidesTheStatusBarOnlyWhenAsked() throws Exception {
        run(INIT, "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\",\"hideStatusBar\":true}");
        assertTrue((host.vrPage().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        run("back", "wait 2100", "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\"}");
        // Without hideStatusBar, the fullscreen flag is cleared again on the new page.
        assertEquals(0, host.vrPage().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void aFailedLoadShowsTheErrorViewWhoseRetryLoadsThePageAgain() throws Exception {
        run(INIT, "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\"}", "page error -2 net::ERR_NAME_NOT_RESOLVED");
        assertTrue(shown().endsWith(" error \"页面加载失败\""));
        int before = host.output.size();
        run("page tap btn_progress_retry");
        // The tap prints its own line first, so the reload is the next line after it.
        assertTrue(host.output.get(before + 1).matches("page loads http://127.0.0.1:\\d+/t.html"));
        run("page finished");
        // A finished load hides the error view again.
        assertTrue(shown().endsWith(" error hidden"));
    }

    @Test
    public void closingThePageTellsJsEachTime() throws Exception {
        run(INIT, "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\"}", "back");
        assertTrue(host.output.contains(EXIT));
        run("wait 2100", "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\"}", "back");
        // A second open and close sends the exit again; it is the line before the close notice.
        assertEquals(EXIT, host.output.get(host.output.size() - 2));
    }
}
