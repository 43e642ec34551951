package com.cydetec.common.vr.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calroto.android.vrsdk.RsVrSdk;
import com.calroto.example.Host;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The debug window, run from the example host in debug mode. */
@RunWith(RobolectricTestRunner.class)
public class DebugServiceTest {
    private static final String OPEN = "RsVrSdkModule openVr {\"webUrl\":\"{server}/t.html\",\"loadingType\":0}";
    private Host host;

    @After
    public void tearDown() {
        RsVrSdk.setDebug(false);
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    private String last() {
        return host.output.get(host.output.size() - 1);
    }

    @Test
    public void theDebugWindowShowsThePageAndKeepsTheUsersChoices() throws Exception {
        host = new Host();
        run("wait 2100", "RsVrSdkModule setDebug {\"debug\":true}", "RsVrSdkModule init {\"appId\":\"a1\",\"appSecret\":\"s1\","
                + "\"appScheme\":\"demo\",\"userAgent\":\"Demo/1\",\"userId\":\"u1\",\"userName\":\"Lin\",\"accessToken\":\"t1\"}",
                "overlay allow", OPEN, "wait 2100", "window show");
        assertTrue(last(), last().matches("window debug tab system: AppId \\| a1 \\| AppSecret \\| s1 \\| Domain \\| \\S+ \\| Url \\| http://127.0.0.1:\\d+/t.html"));

        run("page call callAndBackfeed {\"actionUrl\":\"demo://common/getUserInfo\",\"functionName\":\"u\"}", "window tab bridge", "window show");
        assertTrue(last(), last().matches("window debug tab bridge: [-\\d]+ [:.\\d]+ callAndBackfeed: demo://common/getUserInfo functionName: u \\| .*"));

        run("window server https://app-gateway-jp.example");
        assertEquals("https://app-gateway-jp.example", SPCrossingProcessUtil.get("urlDebug", null));

        run("window shift", "back", "wait 2100", OPEN, "window show");
        assertTrue(last(), last().startsWith("window debug collapsed button \"展开\" server https://app-gateway-jp.example"));
        run("window shift", "window show");
        assertTrue(host.output.get(host.output.size() - 2).startsWith("window debug expanded button \"收起\""));
    }
}
