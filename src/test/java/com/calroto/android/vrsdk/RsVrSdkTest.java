package com.calroto.android.vrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calroto.example.Host;
import com.cydetec.common.vr.base.VrBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsVrSdkTest {

    @Test
    public void aJavaHostOpensTheTourFromItsCoverViewWithItsOwnCallBack() throws Exception {
        Host host = new Host();
        host.run("wait 2100");
        host.run("javahost init {\"appId\":\"j1\",\"appSecret\":\"js\",\"appScheme\":\"jd\",\"userAgent\":\"Java/1\",\"userId\":\"u2\"}");
        assertEquals("j1", VrBase.getAppId());
        host.run("javahost openVr {\"webUrl\":\"{server}/j.html\",\"coverUrl\":\"{server}/jc.png\",\"targetView\":true}");
        assertNotNull(host.vrPage().getIntent().getSourceBounds());
        host.run("page show");
        assertTrue(host.output.get(host.output.size() - 2).contains(" Java/1  realsee 10020 "));
        assertTrue(host.output.get(host.output.size() - 1).contains(" cover shown(image) loading shown"));
        host.run("back");
        assertTrue(host.output.contains("javahost onExitVr"));
    }
}
