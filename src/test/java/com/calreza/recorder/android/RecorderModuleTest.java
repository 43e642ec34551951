/*
 * Checks the recorder module through Host: start answers a Boolean, and with RECORD_AUDIO granted
 * the bytes pushed to the simulated microphone reach JavaScript as base64 frames of frameSize
 * bytes, each sent to the start callback with its size. Tests also cover a missing permission,
 * rejected sampleRate and encodingBit values and the two ways of ending a recording.
 */
package com.calreza.recorder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calroto.example.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderModuleTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        // Recording state is static in RecorderUtil, so it is stopped after each test whatever the
        // test left running.
        RecorderUtil.stop();
    }

    private Object start(String json) throws Exception {
        return host.call("RecorderModule", "start", json);
    }

    /** The output lines from the given one on. */
    private List<String> since(int from) {
        return host.output.subList(from, host.output.size());
    }

    @Test
    public void everyFrameReachesJsWithTheMicrophonesBytes() throws Exception {
        host.run("permissions grant android.permission.RECORD_AUDIO");
        assertEquals(true, start("{\"frameSize\":4,\"sampleRate\":8000,\"isSingleChannel\":true,\"encodingBit\":16}"));
        int from = host.output.size();
        host.run("microphone 1 2 3 4 5 6");
        host.run("microphone 7 8");
        // Six bytes fill one four-byte frame and leave two, which join the next push's two to make
        // the second frame; each frame follows the command that completed it.
        assertEquals(Arrays.asList("> microphone 1 2 3 4 5 6",
                "callback start#1 {\"data\":\"AQIDBA==\",\"size\":4}",
                "> microphone 7 8",
                "callback start#1 {\"data\":\"BQYHCA==\",\"size\":4}"), since(from));
    }

    @Test
    public void withoutRecordAudioStartAnswersFalse() throws Exception {
        assertEquals(false, start("{\"frameSize\":4}"));
    }

    @Test
    public void unusableRateAndWidthKeepTheDefaults() throws Exception {
        host.run("permissions grant android.permission.RECORD_AUDIO");
        // A negative rate and a 24-bit width are not refused: start still answers true and records
        // with its defaults.
        assertEquals(true, start("{\"frameSize\":2,\"sampleRate\":-1,\"encodingBit\":24}"));
        host.run("microphone 100 -100");
        assertTrue(host.output.contains("callback start#1 {\"data\":\"ZJw=\",\"size\":2}"));
    }

    @Test
    public void stopAndDestroyEndTheFrames() throws Exception {
        host.run("permissions grant android.permission.RECORD_AUDIO");
        for (String end : new String[]{"stop", "destroy"}) {
            assertEquals(true, start("{\"frameSize\":2}"));
            host.run("RecorderModule " + end);
            int from = host.output.size();
            host.run("microphone 1 2");
            // Only Host's echo of the microphone command appears, so no frame was sent after stop
            // or destroy.
            assertEquals(1, since(from).size());
        }
    }

    @Test
    public void buildTime() throws Exception {
        assertEquals("20211201_163434",
                ((JSONObject) host.call("RecorderModule", "getBuildTime", "")).getString("buildTime"));
    }
}
