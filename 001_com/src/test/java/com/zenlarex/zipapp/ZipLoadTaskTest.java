/*
 * Runs a ZipLoadTask synchronously against file URIs and checks what it hands its ZipLoadCallback,
 * once for a real zip file and once for a path that does not exist. The callback copies each
 * call's arguments into a list and reads the stream to bytes on the spot, so the later assertions
 * compare plain values by call order.
 */
package com.zenlarex.zipapp;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A zip app's download handed to its callback: the zip's stream, or null when the download fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipLoadTaskTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void downloadedZipReachesTheCallbackAndAFailureGivesNull() throws Exception {
        // Each entry holds the five callback arguments in order, and index 1 holds the stream's
        // bytes or null.
        final List<Object[]> calls = new ArrayList<>();
        ZipLoadCallback callback = new ZipLoadCallback() {
            public void callback(String zipName, InputStream in, Map<String, String> headers, int token, Object extra) {
                try {
                    // The stream is drained here, inside the callback, so the assertions below
                    // never depend on it staying open after the call returns. A null stream stays
                    // null so the failure case can be asserted.
                    calls.add(new Object[]{zipName, in == null ? null : readAll(in), headers, token, extra});
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        File zip = dir.newFile("app.zip");
        // The first four bytes are the zip local-header signature, followed by three more bytes
        // that must come back unchanged.
        byte[] bytes = {'P', 'K', 3, 4, 1, 2, 3};
        Files.write(zip.toPath(), bytes);
        File cache = dir.newFolder("cache");
        // run() is called directly, and the assertions that follow rely on the callback having
        // fired before it returns.
        new ZipLoadTask(zip.toURI().toString(), cache, "shop", "biz1", ZipLoadCallback.TOKEN_ZIPAPP, "x", callback).run();
        assertEquals("shop", calls.get(0)[0]);
        assertArrayEquals(bytes, (byte[]) calls.get(0)[1]);
        // A file URI yields no headers, so the map is present but empty.
        assertEquals(0, ((Map) calls.get(0)[2]).size());
        assertEquals(ZipLoadCallback.TOKEN_ZIPAPP, calls.get(0)[3]);
        assertEquals("x", calls.get(0)[4]);

        // A URI to a file that was never created makes the download fail. The callback still gets
        // the name, but the stream and the headers are null.
        new ZipLoadTask(new File(dir.getRoot(), "missing.zip").toURI().toString(), cache, "gone", "biz1", 2, null, callback).run();
        assertEquals("gone", calls.get(1)[0]);
        assertNull(calls.get(1)[1]);
        assertNull(calls.get(1)[2]);
    }

    /**
     * Reads one byte at a time until read() returns -1, and closes the stream even when reading
     * throws.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) out.write(b);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
