/*
 * Drives the native panorama preview and its config cache through the example Host's text
 * commands, reading results back from the lines the host prints. Each test starts from a fresh
 * host in which the SDK is initialised and the config for work W1, with a field of view of 80, is
 * already cached, so its six faces have been fetched. Tests then open the VR page, touch or tilt
 * the preview, or call the page's bridge, and compare the printed pose and view states. The static
 * config builder is shared with VrNativeViewUtilsTest.
 */
package com.cydetec.common.vr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;

import com.calroto.example.Host;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.panorama.DirectionCircle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The native panorama preview and its config cache, run as the example host runs them. */
@RunWith(RobolectricTestRunner.class)
public class NativePanoramaTest {
    /**
     * A new Host per test; its output list grows with every command run.
     */
    private Host host;

    /**
     * Builds a panorama config for a work code and field of view, with longitude 90, position
     * [0,1.5,0] and six face URLs under the "{server}" placeholder, named right, left, up, down,
     * back and front in that order.
     */
    static String config(String work, int fov) {
        StringBuilder faces = new StringBuilder();
        for (String face : new String[]{"right", "left", "up", "down", "back", "front"}) {
            // Only the first face goes in without a leading comma, giving
            // "right":"...","left":"..." and so on.
            faces.append(faces.length() == 0 ? "" : ",").append('"').append(face).append("\":\"{server}/").append(work).append('/').append(face).append(".png\"");
        }
        return "{\"data\":{\"work_code\":\"" + work + "\",\"panorama\":{\"fov\":" + fov
                + ",\"longitude\":90,\"position\":[0,1.5,0],\"faces\":{" + faces + "}}}}";
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The VR page refuses an open within 2 s of the last one, which an earlier test may have made.
        run("wait 2100", "javahost init {\"appId\":\"a\",\"appSecret\":\"s\",\"appScheme\":\"pd\"}",
                "panorama cache " + config("W1", 80));
    }

    /**
     * Runs the command lines in order and returns only the output they added, from the size noted
     * before the first one.
     */
    private List<String> run(String... lines) throws Exception {
        int from = host.output.size();
        for (String line : lines) host.run(line);
        return host.output.subList(from, host.output.size());
    }

    private String pose() throws Exception {
        // "panorama show" prints two lines, and the second one is the pose.
        return run("panorama show").get(1);
    }

    @Test
    public void theHostsConfigIsSavedWithItsFacesCachedAndReplacedButBadJsonSavesNothing() throws Exception {
        // The cache command in setUp already made the server serve W1's faces.
        assertTrue(host.output.contains("server GET /W1/front.png"));
        assertTrue(VrBase.getDbUtils().getVrCacheConfig("W1", null).getConfigJson().contains("\"fov\":80,"));
        // Caching W1 again with fov 90 fetches the faces again and overwrites the stored JSON
        // instead of keeping the fov 80 one.
        assertTrue(run("panorama cache " + config("W1", 90)).contains("server GET /W1/right.png"));
        assertTrue(VrBase.getDbUtils().getVrCacheConfig("W1", null).getConfigJson().contains("\"fov\":90,"));
        // Cut-off JSON, so nothing is stored for W2.
        run("panorama cache {\"data\":{\"work_code\":\"W2\",\"panorama\":");
        assertNull(VrBase.getDbUtils().getVrCacheConfig("W2", null));
    }

    @Test
    public void theCachedWorkShowsItsPreviewWhileThePageLoadsAndAnotherTheLoading() throws Exception {
        run("javahost openVr {\"webUrl\":\"{server}/works/W1\",\"coverUrl\":\"{server}/c.png\"}");
        // The preview starts from the cached config: longitude 90, fov 80 and the position as
        // given, with latitude 0 because the config has none.
        assertEquals("panorama {\"longitude\":90,\"latitude\":0,\"fov\":80,\"position\":[0,1.5,0]}", pose());
        // While the cached preview shows, the page's own loading, logo, progress and web views all
        // stay hidden.
        assertTrue(run("page show").get(2).contains(" loading hidden logo hidden progress hidden web hidden"));
        // Back closes the page and the 2100 ms wait clears the 2 s refusal, so W9 can open.
        run("back", "wait 2100", "javahost openVr {\"webUrl\":\"{server}/works/W9\",\"coverUrl\":\"{server}/c.png\"}");
        // W9 has nothing cached, so there is no preview and the page's loading view shows instead.
        assertEquals("panorama none", pose());
        assertTrue(run("page show").get(2).contains(" loading shown"));
    }

    @Test
    public void fingersAndTheGyroscopeTurnThePreviewWithinItsLimitsAndATouchStopsTheAutoRotation() throws Exception {
        run("javahost openVr {\"webUrl\":\"{server}/works/W1\"}", "wait 150");
        // Left alone, the preview turns by itself: 150 ms takes the longitude from the cached 90
        // to 94.5.
        assertTrue(pose().startsWith("panorama {\"longitude\":94.5,\"latitude\":0,"));
        run("panorama drag 0 -400", "panorama pinch 10", "wait 1000");
        String still = pose();
        // The drag lifts the latitude to 45 and the pinch of 10 is held to the largest zoom of 3,
        // so fov = 80 / 3 = 26.67; the longitude stays at 94.5 through the 1 s wait because the
        // touch stopped the auto-rotation.
        assertTrue(still, still.matches("panorama \\{\"longitude\":94.5,\"latitude\":45,\"fov\":26.67,.*"));
        // "wait" prints one line, so the pose is the third line here, and it has not moved after
        // another 150 ms.
        assertEquals(still, run("wait 150", "panorama show").get(2));
        // A gyroscope reading turns the preview even after auto-rotation has stopped, taking the
        // longitude from 94.5 to 97.5.
        run("gyroscope 0 0.5 0 100");
        assertTrue(pose().startsWith("panorama {\"longitude\":97.5,"));
        run("panorama fling 300 50", "wait 1000");
        // The fling carries the longitude on into the 120s after it is released.
        assertTrue(pose().startsWith("panorama {\"longitude\":12"));
    }

    @Test
    public void theDirectionCircleTakesItsHeightFromTheHeightSpec() {
        DirectionCircle circle = new DirectionCircle(RuntimeEnvironment.getApplication(), null);
        // The width spec only caps the view at 1000; the height spec fixes it at exactly 300.
        circle.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        assertEquals(720, circle.getMeasuredWidth());
        assertEquals(300, circle.getMeasuredHeight());
    }

    @Test
    public void theReadyPageGetsThePoseAndClosingTheLoadingRemovesThePreview() throws Exception {
        run("javahost openVr {\"webUrl\":\"{server}/works/W1\"}");
        // Once the page reports it is ready, the preview's current pose is passed to the named JS
        // function as a quoted JSON argument.
        assertTrue(run("page call callAndBackfeed {\"actionUrl\":\"pd://common/webReady\",\"functionName\":\"fn\"}")
                .contains("page loads javascript:fn('{\"longitude\":90,\"latitude\":0,\"fov\":80,\"position\":[0,1.5,0]}')"));
        run("page call callAndBackfeed {\"actionUrl\":\"pd://common/closeLoading\",\"functionName\":\"fn\"}");
        // Closing the loading screen removes the preview, and the page's web view is then shown.
        assertEquals("panorama none", pose());
        assertTrue(run("page show").get(2).endsWith(" web shown error hidden"));
    }

    @Test
    public void aGyroscopeCoverOpensThePageFromItsBoundsWithItsOffsets() throws Exception {
        // With a cover view made, a gyroscope reading of 0.4 and 0.3 over 200 gives the cover an
        // offset of 18.0,24.0, printed as the third line.
        assertEquals("gyroscope cover offset 18.0,24.0", run("panorama cover", "gyroscope 0.4 0.3 0 200").get(2));
        run("javahost openVr {\"webUrl\":\"{server}/works/W9\",\"targetView\":true}");
        // With targetView set, the opened page gets the cover's screen bounds and the offset the
        // cover had reached.
        assertEquals("panorama opened from Rect(0, 56 - 320, 236) offset 18.0,24.0", run("panorama opened").get(1));
    }
}
