/*
 * Drives the location module through Host's text commands and checks the JSON its startLocating
 * callbacks send back. Each test mixes start commands with simulated permission answers, provider
 * switches, fixes and waits, then filters Host's output by callback prefix. Cases cover one-shot
 * and repeating requests, the cached fix and its expiry, timeouts, GPS off, missing permission and
 * a request made while another runs.
 */
package com.calreza.location.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calreza.location.android.helper.LocationHelper;
import com.calroto.example.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LocationModuleTest {
    /**
     * Host prints each startLocating callback under its own number; the tests read 2 as locating
     * started, 3 as a fix and 4 as a failure.
     */
    private static final String ON_START = "callback startLocating#2 ";
    private static final String ON_SUCCESS = "callback startLocating#3 ";
    private static final String ON_FAIL = "callback startLocating#4 ";
    private static final String FAILED = "{\"error\":\"定位失败:null\"}";
    private Host host;

    @Before
    public void setUp() throws Exception {
        // The last fix is held statically, so it is cleared before each test to keep an earlier
        // test's fix out of the cache.
        LocationHelper.clearLastLocation();
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        host.run("LocationModule destroy");
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    private static String start(String options) {
        return "LocationModule startLocating \"查看附近的房源\" " + options;
    }

    /** What the JS callback with this prefix got, in order. */
    private List<String> answers(String prefix) {
        return host.output.stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length()))
                .collect(Collectors.toList());
    }

    @Test
    public void oneShotAnswersTheFixOnceThenFromTheCache() throws Exception {
        // An interval of 0 asks for one fix: the second gps fix comes after the request ended, and
        // the second start is answered from the cache without locating.
        run(start("{\"interval\":0}"), "permissions grant",
                "location gps 31.2304 121.4737 8", "location gps 31.5 121.5 8",
                start("{\"interval\":0}"));
        assertEquals(1, answers(ON_START).size());
        List<String> fixes = answers(ON_SUCCESS);
        assertEquals(2, fixes.size());
        JSONObject fix = JSON.parseObject(fixes.get(0));
        assertEquals(31.2304, fix.getDoubleValue("latitude"), 0);
        assertEquals(121.4737, fix.getDoubleValue("longitude"), 0);
        assertEquals(8, fix.getFloatValue("accuracy"), 0);
        assertTrue(fix.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Equal down to the time, so the later gps fix did not replace the cached one.
        assertEquals(fixes.get(0), fixes.get(1));
    }

    @Test
    public void anExpiredCacheLocatesAgain() throws Exception {
        // The second start comes 600 ms after the fix, past the 500 ms cacheTimeout, so it locates
        // again and takes the network fix.
        run(start("{\"interval\":0,\"cacheTimeout\":500}"), "permissions grant", "location gps 31.2304 121.4737 8",
                "wait 600", start("{\"interval\":0}"), "location network 31.24 121.48 35");
        assertEquals(2, answers(ON_START).size());
        assertEquals(31.24, JSON.parseObject(answers(ON_SUCCESS).get(1)).getDoubleValue("latitude"), 0);
    }

    @Test
    public void repeatingAnswersEachFixUntilStoppedOrReleased() throws Exception {
        // At a 1000 ms interval each fix is answered until stopLocating; the third fix is not.
        run(start("{\"interval\":1000}"), "permissions grant", "location gps 31.1 121.1 6",
                "wait 1000", "location gps 31.2 121.2 6", "LocationModule stopLocating",
                "wait 1000", "location gps 31.3 121.3 6");
        assertEquals(2, answers(ON_SUCCESS).size());
        // releaseLocationHelper and destroy also end the request, so of 31.4 to 31.7 only 31.4 and
        // 31.6 are answered.
        run(start("{\"interval\":1000}"), "location gps 31.4 121.4 6", "LocationModule releaseLocationHelper",
                "location gps 31.5 121.5 6", start("{\"interval\":1000}"), "location gps 31.6 121.6 6",
                "LocationModule destroy", "location gps 31.7 121.7 6");
        List<String> fixes = answers(ON_SUCCESS);
        assertEquals(4, fixes.size());
        assertEquals(31.6, JSON.parseObject(fixes.get(3)).getDoubleValue("latitude"), 0);
    }

    @Test
    public void noFixBeforeTheTimeoutFails() throws Exception {
        // Nothing arrives within the 200 ms timeout, so the request fails and the fix at 400 ms is
        // dropped.
        run(start("{\"interval\":0,\"timeout\":200}"), "permissions grant", "wait 400", "location gps 31.1 121.1 6");
        assertEquals(List.of(FAILED), answers(ON_FAIL));
        assertTrue(host.output.contains("toast 定位超时"));
        assertEquals(0, answers(ON_SUCCESS).size());
    }

    @Test
    public void withGpsOffTheDialogEndsInFailureUnlessGpsIsSwitchedOn() throws Exception {
        // Cancelling the dialog fails the request; so does coming back from settings with GPS
        // still off.
        run("provider gps off", start("{\"interval\":0}"), "click 取消",
                start("{\"interval\":0}"), "click 前往开启", "activity result canceled");
        assertTrue(host.output.contains("activity started android.settings.LOCATION_SOURCE_SETTINGS"));
        assertEquals(List.of(FAILED, FAILED), answers(ON_FAIL));
        // With GPS switched on before the return, the request goes on to the permission prompt and
        // starts.
        run(start("{\"interval\":0}"), "click 前往开启", "provider gps on", "activity result canceled",
                "permissions grant");
        assertEquals(1, answers(ON_START).size());
    }

    @Test
    public void aDeniedPermissionFailsAndIsAskedAgainNextTime() throws Exception {
        run(start("{\"interval\":0}"), "permissions deny");
        assertEquals(List.of(FAILED), answers(ON_FAIL));
        assertTrue(host.output.contains("toast 拒绝权限将无法查看附近的房源"));
        run(start("{\"interval\":0}"), "permissions grant", "location gps 31.1 121.1 6");
        assertEquals(1, answers(ON_SUCCESS).size());
    }

    @Test
    public void withoutThePermissionLocatingFailsAndTheFailureIsNotCached() throws Exception {
        // A null purpose asks for no permission, and the app holds none.
        run("LocationModule startLocating null {\"interval\":0}");
        assertEquals(List.of(FAILED), answers(ON_FAIL));
        // After the null-purpose failures, a start with a purpose asks for permission and locates,
        // so no failure was cached.
        run("LocationModule startLocating null {\"interval\":1000}", "LocationModule stopLocating",
                start("{\"interval\":0}"), "permissions grant", "location gps 31.1 121.1 6");
        assertEquals(1, answers(ON_SUCCESS).size());
    }

    @Test
    public void aRequestWhileLocatingFails() throws Exception {
        // The second start, made while the first waits for a fix, fails at once; the first still
        // succeeds.
        run(start("{\"interval\":0}"), "permissions grant", start("{\"interval\":0}"), "location gps 31.1 121.1 6");
        assertEquals(List.of(FAILED), answers(ON_FAIL));
        assertEquals(1, answers(ON_SUCCESS).size());
    }

    @Test
    public void buildTime() throws Exception {
        assertEquals("20230830_154841",
                ((JSONObject) host.call("LocationModule", "getBuildTime", "")).getString("buildTime"));
    }
}
