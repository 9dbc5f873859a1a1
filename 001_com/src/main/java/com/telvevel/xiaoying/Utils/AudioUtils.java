/*
 * Streams the PCM file through Android's AmrInputStream encoder into amrPath, writing the AMR
 * header first and the encoded frames after it. Any I/O or runtime failure is printed and reported
 * as false.
 */
package com.telvevel.xiaoying.Utils;

import android.media.AmrInputStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Recorded speech: raw PCM (16-bit mono) to an AMR file the server takes. */
public class AudioUtils {

    public static boolean convertPCM2AMR(String pcmPath, String amrPath) {
        try (InputStream pcm = new FileInputStream(pcmPath);
             AmrInputStream amr = new AmrInputStream(pcm);
             OutputStream out = new FileOutputStream(amrPath)) {
            // The header must come before the first frame, or AMR readers will not recognise the
            // file.
            out.write("#!AMR\n".getBytes("US-ASCII"));
            byte[] buf = new byte[4096];
            // 0 means no frame is ready yet, -1 the end
            for (int n; (n = amr.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
