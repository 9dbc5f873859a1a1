/*
 * Runs ZipLoadTask twice on the calling thread, with a callback that prints what each load
 * delivers. The first load gets a file URI for a small temporary file, and the second gets a URI
 * for a file that was never written into the cache directory. The callback prints failed when the
 * stream is null, otherwise the headers, and always the token.
 */
package com.zenlarex.zipapp;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * The zip app loader's caller: downloads a zip it made, then a missing one. Not a test: run it with
 * mvn -B -o test -pl 001_com -am -Dtest=ZipAppExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipAppExample {
    @Test
    public void run() throws Exception {
        File zip = File.createTempFile("app", ".zip");
        // Four bytes are written so that the first load has a real file to read.
        Files.write(zip.toPath(), new byte[]{'P', 'K', 3, 4});
        ZipLoadCallback print = new ZipLoadCallback() {
            public void callback(String zipName, InputStream in, Map<String, String> headers, int token, Object extra) {
                System.out.println(zipName + ": " + (in == null ? "failed" : "stream, headers " + headers) + ", token " + token);
            }
        };
        File cache = Files.createTempDirectory("zipapps").toFile();
        // run is called directly rather than on another thread, so each load finishes and calls
        // back before the next one starts.
        new ZipLoadTask(zip.toURI().toString(), cache, "shop", "biz", ZipLoadCallback.TOKEN_ZIPAPP, null, print).run();
        // Nothing ever creates none.zip, so this load is the failing case.
        new ZipLoadTask(new File(cache, "none.zip").toURI().toString(), cache, "gone", "biz", ZipLoadCallback.TOKEN_ZIPAPP, null, print).run();
    }
}
