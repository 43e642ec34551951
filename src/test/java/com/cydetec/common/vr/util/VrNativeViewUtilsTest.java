/*
 * Checks how VrNativeViewUtils turns a work URL and an optional pano index into a cache id that
 * finds the config DbUtils saved, and how it pulls the six face URLs out of a config. The inputs
 * come from NativePanoramaTest.config.
 */
package com.cydetec.common.vr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VrNativeViewUtilsTest {

    @Test
    public void aWorksUrlFindsTheConfigSavedUnderItsWorkCode() {
        DbUtils db = new DbUtils(RuntimeEnvironment.getApplication());
        String json = NativePanoramaTest.config("W7", 80);
        // Saved with no work code or index, yet found below through the id made from a
        // ".../works/W7" URL.
        db.saveVrCacheConfig(null, null, json);
        db.saveVrCacheConfig("W7", 2, json);
        // The query string and fragment of the URL do not change the id that is made from it.
        assertEquals(json, db.getVrCacheConfig(VrNativeViewUtils.getCacheId("https://h/works/W7?a=1#b", null), null).getConfigJson());
        // For a URL without "works", the id is the last path segment followed by the index: "W7"
        // plus 2 gives "W72".
        assertEquals("W72", VrNativeViewUtils.getCacheId("https://h/W7", 2));
        assertEquals(Integer.valueOf(2), db.getVrCacheConfig(VrNativeViewUtils.getCacheId("https://h/W7", 2), 2).panoIndex);
        // A URL whose last path segment is empty gives no id.
        assertNull(VrNativeViewUtils.getCacheId("https://h/", null));
    }

    @Test
    public void aConfigLackingAFaceOrNotJsonHasNoFaces() {
        assertEquals(6, VrNativeViewUtils.getFaceUrls(NativePanoramaTest.config("W7", 80)).size());
        // Renaming "up" to "top" leaves one of the six expected faces missing, and then no face
        // list is returned at all.
        assertNull(VrNativeViewUtils.getFaceUrls(NativePanoramaTest.config("W7", 80).replace("\"up\"", "\"top\"")));
        assertNull(VrNativeViewUtils.getFaceUrls("{\"data\":"));
        assertNull(VrNativeViewUtils.getFaceUrls(null));
    }
}
