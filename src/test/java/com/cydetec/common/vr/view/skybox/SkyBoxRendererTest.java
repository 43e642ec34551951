/*
 * Checks the skybox renderer's zoom limits and the pose JSON it reports back. It is built without
 * a context.
 */
package com.cydetec.common.vr.view.skybox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SkyBoxRendererTest {

    @Test
    public void theZoomStaysWithinItsLimitsAndThePoseAddsTheOffsetsToTheStart() {
        SkyBoxRenderer renderer = new SkyBoxRenderer(null);
        renderer.initFov(80);
        // A scale of 10 is held at the upper limit of 3.
        renderer.setFovScale(10);
        assertEquals(3f, renderer.getTrueFovScale(), 0);
        renderer.setFovScale(0.01f);
        // A scale of 0.01 is held at the lower limit of 0.8.
        assertEquals(0.8f, renderer.getTrueFovScale(), 0);
        // The shown fov is the initial fov divided by the scale: 80 / 0.8 = 100.
        assertEquals(100f, renderer.getTrueFov(), 0.001);
        renderer.initLongitude(90);
        renderer.initLatitude(-10);
        renderer.setDeltaX(-100.5f);
        renderer.setDeltaY(45);
        renderer.initPosition(Arrays.asList(1.0, 2.5, 0.0));
        // The pose adds each offset to its start value, 90 + (-100.5) = -10.5 and -10 + 45 = 35,
        // and whole numbers are written without a decimal part.
        assertEquals("{\"longitude\":-10.5,\"latitude\":35,\"fov\":100,\"position\":[1,2.5,0]}", renderer.getRouteBackBeanStr());
    }
}
