/*
 * Drives the minimising of a VR page into a floating small window through the example host. Each
 * test starts after init, an open page and a first "window show", and ends with a logout. The page
 * asks through the minimize bridge action with the function fn, and the digit fn receives tells
 * the outcome: 0 when the permission is refused, 1 when the page moves into the small window, and
 * 2 when a tap brings it back.
 */
package com.cydetec.common.vr.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calroto.example.Host;
import com.calroto.vr.R;
import com.cydetec.common.vr.init.InitSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The floating small window, run from the example host after init and openVr. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewManagerTest {
    private static final String MINIMIZE = "page call callAndBackfeed {\"actionUrl\":\"demo://common/minimize\",\"functionName\":\"fn\"}";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        run("wait 2100", "RsVrSdkModule init {\"appId\":\"a1\",\"appSecret\":\"s1\",\"appScheme\":\"demo\",\"userAgent\":\"Demo/1\","
                        + "\"userId\":\"u1\",\"userName\":\"Lin\",\"accessToken\":\"t1\"}",
                "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\",\"loadingType\":0}", "window show");
    }

    @After
    public void tearDown() {
        // Logout also closes the small window, as the last test checks, so none is left for the
        // next test.
        InitSdk.logout();
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    private String last() {
        return host.output.get(host.output.size() - 1);
    }

    @Test
    public void minimizeAsksForTheOverlayPermissionThenMovesThePageIntoTheSmallWindow() throws Exception {
        // The page's view is kept to prove later that the same object, not a new one, moves into
        // the small window.
        Object vrView = host.vrPage().findViewById(R.id.vrView);
        // Refusing the permission and cancelling the dialog answers 0 and leaves the page open.
        run(MINIMIZE, "permissions deny", "click 取消");
        assertEquals("page loads javascript:fn('0')", last());
        assertNotNull(host.vrPage());

        // Through the settings screen the overlay is allowed but the screen returns canceled; the
        // answer is still 1, so the overlay state decides the outcome, not the result code.
        run(MINIMIZE, "permissions deny", "click 去设置", "overlay allow", "activity result canceled");
        assertEquals("page loads javascript:fn('1')", last());
        assertTrue(host.output.contains("activity closed VrWebviewActivity"));
        assertSame(vrView, FloatViewManager.getInstance().getTakenView());
        run("window show");
        // No tip shows until the page sets a state.
        assertEquals("window small VrView#1 tip hidden", last());
    }

    @Test
    public void aGrantInThePermissionRequestMovesThePageIntoTheSmallWindow() throws Exception {
        run(MINIMIZE, "permissions grant");
        assertEquals("page loads javascript:fn('1')", last());
        assertTrue(host.output.contains("activity closed VrWebviewActivity"));
    }

    @Test
    public void aTapOnTheSmallWindowReopensThePageWithTheSameView() throws Exception {
        // With the overlay already allowed, minimize asks for nothing and moves the page at once.
        run("overlay allow", MINIMIZE, "wait 2100", "window tap");
        assertEquals("page loads javascript:fn('2')", last());
        run("window show");
        // The reopened page shows the same view, and the line after it reports that no window is
        // left.
        assertEquals("window page VrView#1", host.output.get(host.output.size() - 2));
        assertEquals("window none", last());
    }

    @Test
    public void thePageSetsTheSmallWindowsTip() throws Exception {
        run("overlay allow", MINIMIZE);
        // Tip text and background for states 0, 1 and 2, in that order.
        String[] tips = {"\"等待连接中\" on vr_small_window_tip_bg", "\"VR带看中\" on vr_small_window_tip_bg2", "\"加载失败\" on vr_small_window_tip_bg"};
        for (int state = 0; state < 3; state++) {
            run("page call callAndBackfeed {\"actionUrl\":\"demo://common/changeWebWindowState?state=" + state + "\",\"functionName\":\"st\"}",
                    "window show");
            assertEquals("window small VrView#1 tip " + tips[state], last());
        }
    }

    @Test
    public void anotherPageIsRefusedWhileTheSmallWindowShowsAndLogoutClosesIt() throws Exception {
        run("overlay allow", MINIMIZE, "wait 2100", "RsVrSdkModule openVr {\"webUrl\":\"{server}/u.html\"}");
        assertTrue(host.output.contains("toast VR带看进行中，暂无法访问其他VR页面"));
        assertNull(host.vrPage());
        // The refused page is no longer counted among the open ones (whose end stops the keep-alive).
        java.lang.reflect.Field pages = com.cydetec.common.vr.client.VrBaseWebViewActivity.class.getDeclaredField("mActivitys");
        pages.setAccessible(true);
        assertTrue(((java.util.List<?>) pages.get(null)).stream().noneMatch(p -> ((android.app.Activity) p).isDestroyed()));
        run("javahost logout", "window show");
        assertEquals("window none", last());
        assertFalse(FloatViewManager.getInstance().isShowSmallWindow());
    }
}
