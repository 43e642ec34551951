/*
 * Checks three parts of the VR cache layer under Robolectric: the generic DAO that DaoFactory
 * builds over an SQLite database, the reading of a gzip body back out of a disk cache directory,
 * and a CacheTask given a path that is not a full URL. The tests share no fields; they only touch
 * the application's database and cache directory.
 */
package com.cydetec.common.vr.sqliteutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cydetec.common.vr.cache.CacheTask;
import com.cydetec.common.vr.cache.utils.OKHttpFile;
import com.cydetec.common.vr.dao.VrCacheConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class DaoFactoryTest {

    @Test
    public void insertReplacesTheRowOfItsKeyAndQueryReadsItBackByParameter() {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("t.db", Context.MODE_PRIVATE, null);
        IBaseDao<VrCacheConfig> dao = DaoFactory.createGenericDao(new DbSqlite(null, db), VrCacheConfig.class);
        dao.createTable();
        // A second createTable on the same DAO is expected to pass quietly, so creation must
        // tolerate an existing table.
        dao.createTable();
        assertTrue(dao.insert(new VrCacheConfig("O'K", "w", null, new byte[]{1})) > 0);
        // Same cache_id as the row above, so this insert replaces that row instead of adding one;
        // the count below stays at 1 and the read-back shows the new panoIndex 3 and config {2,
        // 0}.
        dao.insert(new VrCacheConfig("O'K", "w", 3, new byte[]{2, 0}));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "vr_cache_config"));
        VrCacheConfig row = dao.queryFirstRecord("cache_id=?", "O'K");
        assertEquals("w", row.workCode);
        assertEquals(Integer.valueOf(3), row.panoIndex);
        assertArrayEquals(new byte[]{2, 0}, row.config);
        dao.insert(new VrCacheConfig("n", "w", null, null));
        // A null panoIndex is stored and read back as null, not as 0.
        assertNull(dao.queryFirstRecord("cache_id=?", "n").panoIndex);
        // The quote-laden value is bound as a parameter, not pasted into the SQL, so it matches no
        // cache_id and the query yields null.
        assertNull(dao.queryFirstRecord("cache_id=?", "x' OR '1'='1"));
        // A row without a work code is refused, and insert reports that as -1.
        assertEquals(-1, dao.insert(new VrCacheConfig("m", null, null, null)));
    }

    @Test
    public void aCachedGzipBodyReadsBackAndLeavesNoFileOpen() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The cache key is the hex MD5 of the URL; the ".0" file holds the URL and headers and the
        // ".1" file holds the body, following OkHttp's disk cache layout.
        String key = ByteString.encodeUtf8("https://e.com/a.js").md5().hex();
        Files.write(new File(dir, key + ".0").toPath(), "https://e.com/a.js\nContent-Encoding: gzip\n".getBytes(StandardCharsets.UTF_8));
        try (GZIPOutputStream body = new GZIPOutputStream(new FileOutputStream(new File(dir, key + ".1")))) {
            body.write("var a;".getBytes(StandardCharsets.UTF_8));
        }
        // Counts the process's open file descriptors through the Linux /proc/self/fd listing, as a
        // baseline.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            try (InputStream in = OKHttpFile.getCacheFile(dir, "https://e.com/a.js")) {
                assertEquals("var a;", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Fifty reads that each leaked a file would add about 50 descriptors; fewer than 20 new
        // ones shows each returned stream releases its files on close.
        assertTrue(new File("/proc/self/fd").list().length - open < 20);
    }

    @Test
    public void aUrlThatDoesNotParseEndsTheCacheTaskWithFalse() throws Exception {
        // The "/pano/face0.png" value has no scheme or host, and the task is expected to finish
        // with a false result instead of throwing.
        assertFalse(new CacheTask(new OkHttpClient()).execute(Collections.singletonMap("0", "/pano/face0.png")).get());
    }
}
