/*
 * Tests the tool module's executeOnUI actions through Host: starting and stopping the foreground
 * DeathlessService, reading the signing certificate's SHA-1 and BuildConfig fields, and the errors
 * for an unknown or absent action. Each call is followed by Host.settle so work the module posts
 * has run before the assertions.
 */
package com.calreza.tool.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calroto.example.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolModuleTest {
    /**
     * The service's class name is the key Host uses to look it up and also appears in its start
     * line.
     */
    private static final String SERVICE = DeathlessService.class.getName();
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    private JSONObject executeOnUI(String json) throws Exception {
        JSONObject result = (JSONObject) host.call("ToolModule", "executeOnUI", json);
        // Without settling, a service started or stopped from posted work would not yet show in
        // Host.
        host.settle();
        return result;
    }

    @Test
    public void deathlessServiceRunsInTheForegroundUntilStopped() throws Exception {
        executeOnUI("{\"action\":\"startDeathlessService\"}");
        assertNotNull(host.service(SERVICE));
        assertTrue(host.output.contains("service started " + SERVICE + " in the foreground: VR SDK"));
        executeOnUI("{\"action\":\"stopDeathlessService\"}");
        assertNull(host.service(SERVICE));
    }

    @Test
    public void destroyingTheModuleStopsTheService() throws Exception {
        executeOnUI("{\"action\":\"startDeathlessService\"}");
        // Destroying the module is enough to stop the service; no stop action is sent.
        host.call("ToolModule", "destroy", "");
        host.settle();
        assertNull(host.service(SERVICE));
    }

    @Test
    public void signatureIsTheColonSeparatedSha1OfTheSigningCertificate() throws Exception {
        // keytool -printcert -file example/signing-cert.pem
        assertEquals("4C:4B:07:B4:38:4C:3F:39:9C:42:CC:ED:C3:B4:2A:6F:F7:8D:55:20",
                executeOnUI("{\"action\":\"getSignatureSHA1Md5\"}").getString("value"));
    }

    @Test
    public void buildConfigDataIsReadFromTheRunningAppsBuildConfig() throws Exception {
        // An existing key answers with the field's value from this app's BuildConfig; an unknown
        // one puts the key itself under error.
        assertEquals(BuildConfig.Build_Time,
                executeOnUI("{\"action\":\"getBuildConfigData\",\"key\":\"Build_Time\"}").getString("value"));
        assertEquals("NO_SUCH_KEY",
                executeOnUI("{\"action\":\"getBuildConfigData\",\"key\":\"NO_SUCH_KEY\"}").getString("error"));
    }

    @Test
    public void unknownAndEmptyActionsAreErrors() throws Exception {
        assertEquals("action no match!:x", executeOnUI("{\"action\":\"x\"}").getString("error"));
        assertEquals("action is null!", executeOnUI("{}").getString("error"));
        // execute, called without UI dispatch, reports an unknown action the same way.
        assertEquals("action no match!:x",
                ((JSONObject) host.call("ToolModule", "execute", "{\"action\":\"x\"}")).getString("error"));
    }

    @Test
    public void buildTime() throws Exception {
        assertEquals("20221107_232346",
                ((JSONObject) host.call("ToolModule", "getBuildTime", "")).getString("buildTime"));
    }
}
