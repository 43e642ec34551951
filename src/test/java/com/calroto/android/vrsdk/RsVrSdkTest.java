/*
 * Tests two paths of the VR SDK: a Java host that initialises it, opens a tour from a cover view
 * and gets its exit callback, and VrLog's file logging, which must write messages containing
 * percent signs unchanged.
 */
package com.calroto.android.vrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calroto.example.Host;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.log.FileLogger;
import com.cydetec.common.vr.log.VrLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsVrSdkTest {

    @Test
    public void aJavaHostOpensTheTourFromItsCoverViewWithItsOwnCallBack() throws Exception {
        Host host = new Host();
        // Lets more than 2 s pass since any page an earlier test opened, as the VR page refuses to
        // open sooner.
        host.run("wait 2100");
        host.run("javahost init {\"appId\":\"j1\",\"appSecret\":\"js\",\"appScheme\":\"jd\",\"userAgent\":\"Java/1\",\"userId\":\"u2\"}");
        assertEquals("j1", VrBase.getAppId());
        host.run("javahost openVr {\"webUrl\":\"{server}/j.html\",\"coverUrl\":\"{server}/jc.png\",\"targetView\":true}");
        // With targetView set, the page's intent carries source bounds.
        assertNotNull(host.vrPage().getIntent().getSourceBounds());
        host.run("page show");
        assertTrue(host.output.get(host.output.size() - 2).contains(" Java/1  realsee 10020 "));
        assertTrue(host.output.get(host.output.size() - 1).contains(" cover shown(image) loading shown"));
        host.run("back");
        assertTrue(host.output.contains("javahost onExitVr"));
    }

    @Test
    public void theFileLogKeepsMessagesWithPercentSigns() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("vrlog").toFile();
        FileLogger.logDir(dir);
        VrLog.setIsDebug(true);
        VrLog.setLtf(true);
        VrLog.log("loaded 100% of 5%s");
        VrLog.log("end");
        VrLog.setLtf(false);
        VrLog.setIsDebug(false);
        String text = "";
        // The log line may reach the file later than the call, so the file is re-read every 100 ms
        // for up to 5 s until the closing message appears.
        for (int i = 0; i < 50 && !text.contains(" end"); i++) {
            Thread.sleep(100);
            java.io.File[] files = dir.listFiles();
            if (files.length > 0) text = new String(java.nio.file.Files.readAllBytes(files[0].toPath()));
        }
        assertTrue(text, text.contains("loaded 100% of 5%s"));
    }
}
