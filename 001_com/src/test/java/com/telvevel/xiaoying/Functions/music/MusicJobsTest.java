/*
 * Tests music and audio book replies on the main page. Commands go in either through
 * processResponse or as typed lines. The resulting rows are found as visible views anywhere in the
 * window, their play buttons are tapped, and playback is checked on Robolectric's shadow media
 * players or on the audio book player's status. MediaHost prepares devices and the page before
 * each test and is closed after it, before the server stops. Results appear asynchronously, so
 * every check goes through TestHost.await.
 */
package com.telvevel.xiaoying.Functions.music;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.MediaHost;
import com.telvevel.xiaoying.TestHost;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Music replies searched through the music SDK and played; audio books searched and played. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    private StandInServer server;
    /**
     * The page built in setUp, which every helper below reads.
     */
    private MainPageActivity page;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useAsProxy();
        MediaHost.devices();
        // the music SDK starts once a process; each test is a new start of the app
        com.selvanix.sdk.MusicTestSupport.initSdk();
        page = MediaHost.mainPage(null);
    }

    @After
    public void tearDown() {
        MediaHost.close();
        server.stop();
    }

    private ChatMessage last() {
        return page.getChatAdapter().getItem(page.getChatAdapter().getCount() - 1);
    }

    /**
     * fromEnd 0 is the last row and 1 the row before it, so item(1) reads the text row just above
     * a song row.
     */
    private ChatMessage item(int fromEnd) {
        return page.getChatAdapter().getItem(page.getChatAdapter().getCount() - 1 - fromEnd);
    }

    /**
     * The count check keeps last() from running on an empty adapter while an await is still
     * polling.
     */
    private boolean lastIs(int type) {
        return page.getChatAdapter().getCount() > 0 && last().getMsgType() == type;
    }

    /**
     * Walks the tree depth first and collects only views that have the id and are shown, so hidden
     * buttons are never counted.
     */
    private static List<View> find(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, out);
        }
        return out;
    }

    /**
     * Starting at the decor view covers the whole window, including rows inside the chat list.
     */
    private List<View> shown(int id) {
        return find(page.getWindow().getDecorView(), id, new ArrayList<>());
    }

    /**
     * Builds the same DataSource a player gets for this URL. It then waits until some player made
     * during the test has that source and is in STARTED state, so a player that was only prepared
     * does not pass.
     */
    private void assertPlaying(String url) throws Exception {
        DataSource source = DataSource.toDataSource(page, android.net.Uri.parse(url));
        TestHost.await(() -> MediaHost.players.stream().anyMatch(p -> source.equals(shadowOf(p).getDataSource())
                && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED));
    }

    @Test
    public void musicRepliesShowTheSongsFoundAndPlayThem() throws Exception {
        // a song with its singer: one song row
        page.processResponse("[CMD]:{\"type\":\"music\",\"song\":\"海边的信\",\"singer\":\"林远\",\"answer\":\"来听SONG吧\"}", 0, "neutral");
        // The single-song row's message joins singer, song, cover and length with double commas,
        // as the next assertion shows.
        TestHost.await(() -> lastIs(388));
        assertEquals("林远,,海边的信,,http://img.selvanix.com/album/101.png,,03:34", last().getMsg());
        // Tapping the only visible play button must start that song's audio and mark the row as
        // playing.
        shown(R.id.xiami_music_play_bt).get(0).performClick();
        assertPlaying("http://m.selvanix.com/audio/101.wav");
        assertTrue(last().isPlayingVoice());

        // a song two singers sing: a list to pick from
        page.processResponse("[CMD]:{\"type\":\"music\",\"song\":\"晴天的风\"}", 0, "neutral");
        TestHost.await(() -> lastIs(390));
        // The earlier single-song row is still on screen, so the three buttons are its button plus
        // one for each of the two list entries. get(2) is therefore the second entry, which is why
        // the sub index is 1.
        TestHost.await(() -> shown(R.id.xiami_music_play_bt).size() == 3);
        assertEquals("周遥", ((TextView) shown(R.id.xiami_music_artist).get(2)).getText().toString());
        shown(R.id.xiami_music_play_bt).get(2).performClick();
        assertPlaying("http://m.selvanix.com/audio/110.wav");
        assertEquals(1, last().getSubPlayingIdx());

        // a song the catalogue does not have
        page.processResponse("[CMD]:{\"type\":\"music\",\"song\":\"没有这首歌\"}", 0, "neutral");
        // A not-found reply is a plain text row, so the wait checks its text instead of a row
        // type.
        TestHost.await(() -> last().getMsg().contains("没有找到歌曲"));
        assertEquals("没有找到歌曲，要不换首其他的吧^_^", last().getMsg());
    }

    @Test
    public void aTypedMusicLinePlaysTheSongTheChatServerFinds() throws Exception {
        ((TextView) page.findViewById(R.id.typing_space)).setText("我想听七里香这首歌");
        // A typed line goes to the chat server first; the wait ends once exactly one play button
        // is visible.
        page.findViewById(R.id.send_btn).performClick();
        TestHost.await(() -> shown(R.id.xiami_music_play_bt).size() == 1);
        assertEquals("小影为你找到了1首歌", item(1).getMsg());
        assertEquals("七里香", ((TextView) shown(R.id.xiami_music_name).get(0)).getText().toString());
        shown(R.id.xiami_music_play_bt).get(0).performClick();
        assertPlaying("http://app-prod.example/Files/music/2.mp3");
        assertTrue(last().isPlayingVoice());
    }

    @Test
    public void aSongNotFoundForTheSingerAskedIsOfferedByAnotherSinger() throws Exception {
        page.processResponse("[CMD]:{\"type\":\"music\",\"song\":\"晴天的风\",\"singer\":\"周遥\"}", 0, "neutral");
        TestHost.await(() -> lastIs(388));
        assertTrue(last().getMsg().startsWith("周遥,,晴天的风"));
        page.processResponse("[CMD]:{\"type\":\"music\",\"song\":\"晴天的风\",\"singer\":\"苏青\"}", 0, "neutral");
        // The last row already has type 388 from the first command, so the wait also checks the
        // singer to avoid passing on the old row.
        TestHost.await(() -> lastIs(388) && last().getMsg().startsWith("林远"));
        // The explaining text sits just above the new song row.
        assertEquals("没有找到苏青的晴天的风耶，为你找到了林远的，现在就听听吧。", item(1).getMsg());
    }

    @Test
    public void anAudioBookLineShowsATrackThatPlaysAndPauses() throws Exception {
        page.userSay("我想听郭德纲的相声");
        TestHost.await(() -> lastIs(401));
        assertEquals("郭德纲,,相声选 第一段,,http://audiobook.example/cover/3101.png,,04:06", last().getMsg());
        View play = shown(R.id.xiami_music_play_bt).get(0);
        // The first tap starts the track. A second tap on the same button toggles it, and the
        // row's playing flag drops back to false.
        play.performClick();
        XmPlayerManager player = XmPlayerManager.getInstance(page);
        TestHost.await(() -> player.getPlayerStatus() == 3);
        assertTrue(last().isPlayingVoice());
        play.performClick();
        TestHost.await(() -> player.getPlayerStatus() == 5);
        assertTrue(!last().isPlayingVoice());
    }
}
