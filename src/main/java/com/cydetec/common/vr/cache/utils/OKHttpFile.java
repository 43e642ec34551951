/*
 * Opens a cached response body from a cache directory by key. The key's UTF-8 bytes are MD5-hashed
 * to a hex name that selects two files: "<hex>.0" holds metadata and "<hex>.1" holds the body.
 * When both exist, the metadata is scanned for a gzip content encoding, and the body is returned
 * either as a plain file stream or wrapped in a gzip-decompressing stream. The caller must close
 * the stream. An empty key, a missing file or any exception gives null.
 */
package com.cydetec.common.vr.cache.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;

import okio.ByteString;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

public class OKHttpFile {

    private static final int ENTRY_METADATA = 0;
    private static final int ENTRY_BODY = 1;

    public static InputStream getCacheFile(File cacheParent, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // The MD5 hex is always 32 characters, so the key "abc" maps to "<32 hex chars>.0" and
        // "<32 hex chars>.1" whatever the key's length.
        String keyString = ByteString.encodeUtf8(key).md5().hex();
        File metaDataFile = new File(cacheParent.getAbsolutePath(), keyString + "." + ENTRY_METADATA);
        File file = new File(cacheParent.getAbsolutePath(), keyString + "." + ENTRY_BODY);
        if (metaDataFile.exists() && file.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(metaDataFile), 1024);
                String line = null;
                boolean isGzip = false;
                while ((line = reader.readLine()) != null) {
                    // The match is case-sensitive, and both words only need to appear somewhere on
                    // the same line; the scan stops at the first such line.
                    if (line.contains("Content-Encoding") && line.contains("gzip")) {
                        isGzip = true;
                        break;
                    }
                }
                reader.close();
                FileInputStream fileInputStream = new FileInputStream(file);
                if (!isGzip) {
                    return fileInputStream;
                }
                Source rawSource = Okio.source(fileInputStream);
                // Closing the returned stream closes the buffered gzip source and, through it, the
                // underlying file stream.
                return Okio.buffer(new GzipSource(rawSource)).inputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
