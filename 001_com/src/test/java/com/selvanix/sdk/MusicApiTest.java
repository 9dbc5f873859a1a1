/*
 * Drives XiamiSDK.xiamiSDKRequest against one StandInServer, started before the class's tests and
 * stopped after them, so every test shares it. request turns alternating keys and values into the
 * parameter map and parses the JSON reply; a state of 0 marks success. The tests chain calls as a
 * client would: a song search leads to detail and an encrypted listen_file to stream, and a
 * playlist search leads to its songs.
 */
package com.selvanix.sdk;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvanix.sdk.utils.Encryptor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Signed calls of the music API (XiamiSDK.xiamiSDKRequest) as the app's music replies make them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicApiTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * keyValues must hold pairs with a String at each even index; an odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value. For example,
     * request("collect.songs", "list_id", 5, "page", 1) builds {list_id=5, page=1}. MusicLoginTest
     * uses it too.
     */
    static JsonObject request(String method, Object... keyValues) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return JsonParser.parseString(XiamiSDK.xiamiSDKRequest(method, params)).getAsJsonObject();
    }

    @Test
    public void searchThenDetailGivesAPlayableFile() throws Exception {
        // initSdk runs in every test because Robolectric gives each test a new application, and
        // the SDK must be bound to that one.
        MusicTestSupport.initSdk();
        JsonObject search = request("search.songs", "key", "晴天的风");
        assertEquals(0, search.get("state").getAsInt());
        assertEquals(2, search.getAsJsonObject("data").getAsJsonArray("songs").size());
        int id = search.getAsJsonObject("data").getAsJsonArray("songs").get(0).getAsJsonObject().get("song_id").getAsInt();

        JsonObject detail = request("song.detail", "song_id", id);
        // listen_file is encrypted in the reply; it becomes an openable URL only after decryptUrl.
        String url = Encryptor.decryptUrl(detail.getAsJsonObject("data").get("listen_file").getAsString());
        try (InputStream in = new URL(url).openStream()) {
            byte[] head = new byte[4];
            // A single read must deliver all four bytes, and they must be the RIFF container
            // magic.
            assertEquals(4, in.read(head));
            assertEquals("RIFF", new String(head, "US-ASCII"));
        }
    }

    @Test
    public void collectsAndRanksLeadToSongs() throws Exception {
        MusicTestSupport.initSdk();
        JsonObject collects = request("search.collects", "key", "安静");
        int listId = collects.getAsJsonObject("data").getAsJsonArray("collects").get(0).getAsJsonObject().get("list_id").getAsInt();
        JsonObject songs = request("collect.songs", "list_id", listId, "page", 1, "limit", 50);
        assertEquals(4, songs.getAsJsonObject("data").getAsJsonArray("songs").size());
        JsonObject ranks = request("rank.list");
        assertEquals(0, ranks.get("state").getAsInt());
        assertNotEquals(0, ranks.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("items").size());
    }

    @Test
    public void unknownSongIsAFailedState() throws Exception {
        MusicTestSupport.initSdk();
        // A search with no hits is reported through a non-zero state, not an exception.
        assertNotEquals(0, request("search.songs", "key", "没有这首歌").get("state").getAsInt());
    }
}
