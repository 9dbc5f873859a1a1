/*
 * Builds a small MP3 in a temporary file and a 16×16 PNG cover, then writes tags and the cover
 * through XiamiSDK.writeFileTags. It prints what readFileTags and readAPIC give back, then deletes
 * the file. Results are printed, not asserted, so a refused write shows only as "written: false".
 */
package com.selvanix.sdk;

import android.app.Application;
import android.graphics.Bitmap;

import com.selvanix.sdk.entities.LocalSongTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * The audio tags' caller: writes tags and a cover into an MP3 it makes, reads them back. Not a test: run it with
 * mvn -B -o test -pl 001_com -am -Dtest=AudioTagsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioTagsExample {
    @Test
    public void run() throws Exception {
        // 417 * 10 = 4170 bytes, in the same ten-frame layout AudioTagsTest.mp3 builds: each
        // 417-byte step opens with the same four header bytes and the rest stays zero.
        byte[] frames = new byte[417 * 10];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF; frames[i + 1] = (byte) 0xFB; frames[i + 2] = (byte) 0x90; frames[i + 3] = 0x44;
        }
        File song = File.createTempFile("song", ".mp3");
        Files.write(song.toPath(), frames);
        ByteArrayOutputStream cover = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, cover);

        // The last two constructor values come back from readFileTags as DISC "1" and TRACK "3",
        // as AudioTagsTest checks.
        System.out.println("written: " + XiamiSDK.writeFileTags(song.getPath(),
                new LocalSongTag("夜航船", "苏青", "夜航", "苏青", 1, 3), cover.toByteArray()));
        System.out.println("read: " + XiamiSDK.readFileTags(song.getPath()));
        Bitmap pic = XiamiSDK.readAPIC(song.getPath(), null);
        System.out.println("cover: " + pic.getWidth() + "x" + pic.getHeight());
        song.delete();
    }
}
