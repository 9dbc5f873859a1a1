/*
 * Checks the MP3 tag round trip through XiamiSDK on files in a per-test temporary folder. Tags and
 * a cover written by writeFileTags come back from readFileTags under fixed upper-case keys, and
 * from readAPIC as a bitmap. A second write from a map adds SONGID without losing earlier fields.
 * A file without audio frames reads as null and is left unchanged by a failed write. A write
 * without a picture is refused entirely.
 */
package com.selvanix.sdk;

import android.app.Application;
import android.graphics.Bitmap;

import com.selvanix.sdk.entities.LocalSongTag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** XiamiSDK.writeFileTags / readFileTags / readAPIC on MP3 files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioTagsTest {
    /**
     * Each test gets a new folder, deleted afterwards, so the fixed name song.mp3 cannot clash
     * between tests; within one test mp3() works only once, because newFile throws when the file
     * exists.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The six values are expected back as TITLE, SINGER, ALBUM, ARTIST, DISC and TRACK, in that
     * order.
     */
    private final LocalSongTag tag = new LocalSongTag("夜航船", "苏青", "夜航", "苏青", 1, 3);

    /** Ten silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
    private File mp3() throws Exception {
        // Headers sit at multiples of 417, so i + 3 stays in range: the last header starts at
        // 3753, and 3753 + 3 < 4170.
        byte[] data = new byte[417 * 10];
        for (int i = 0; i < data.length; i += 417) {
            data[i] = (byte) 0xFF;
            data[i + 1] = (byte) 0xFB;
            data[i + 2] = (byte) 0x90;
            data[i + 3] = (byte) 0x44;
        }
        File f = dir.newFile("song.mp3");
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * The width 8 is what the first test reads back through readAPIC to prove the cover was
     * stored.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void tagsWrittenToAFileReadBackTheSame() throws Exception {
        String path = mp3().getPath();
        assertTrue(XiamiSDK.writeFileTags(path, tag, png()));
        Map<String, String> read = XiamiSDK.readFileTags(path);
        assertEquals("夜航船", read.get("TITLE"));
        assertEquals("苏青", read.get("SINGER"));
        assertEquals("夜航", read.get("ALBUM"));
        assertEquals("苏青", read.get("ARTIST"));
        assertEquals("1", read.get("DISC"));
        assertEquals("3", read.get("TRACK"));
        assertEquals(8, XiamiSDK.readAPIC(path, null).getWidth());

        // This write uses the map overload, which also takes the picture's MIME type. The TITLE
        // check after it shows the rewrite keeps the fields written before.
        Map<String, String> withId = new HashMap<>(read);
        withId.put("SONGID", "103");
        assertTrue(XiamiSDK.writeFileTags(path, withId, png(), "image/png"));
        assertEquals("103", XiamiSDK.readFileTags(path).get("SONGID"));
        assertEquals("夜航船", XiamiSDK.readFileTags(path).get("TITLE"));
    }

    @Test
    public void filesThatAreNoMp3AndTagsWithoutAPictureAreRefused() throws Exception {
        File text = dir.newFile("notes.mp3");
        Files.write(text.toPath(), "no audio here".getBytes("UTF-8"));
        assertNull(XiamiSDK.readFileTags(text.getPath()));
        assertFalse(XiamiSDK.writeFileTags(text.getPath(), tag, png()));
        // The refused write must leave the file's bytes exactly as written.
        assertArrayEquals("no audio here".getBytes("UTF-8"), Files.readAllBytes(text.toPath()));

        File song = mp3();
        // A null picture makes writeFileTags refuse the whole tag, not just the cover.
        // readFileTags still returns a map here, because the frames are valid, but TITLE is
        // absent.
        assertFalse(XiamiSDK.writeFileTags(song.getPath(), tag, null));
        assertNull(XiamiSDK.readFileTags(song.getPath()).get("TITLE"));
    }
}
