package com.telvevel.xiaoying.Functions.voice_recognize_bd;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.voice_recognition.VoiceRecognitionMainActivity;
import com.telvevel.xiaoying.MediaHost;
import com.telvevel.xiaoying.TestHost;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Press-to-talk into the chat, replies read aloud, the hands-free landscape page, voiceprints. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaHost.Mic.class)
public class VoiceJobsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test gets a new server, and devices() empties the queue of utterances, so speech
        // queued in one test is never heard in the next.
        server = StandInServer.start(0).useAsProxy();
        MediaHost.devices();
    }

    @After
    public void tearDown() {
        // The page is closed first so that its landscape listening loop has ended before the
        // server goes away.
        MediaHost.close();
        server.stop();
    }

    /**
     * A fromEnd of 0 is the newest row and 1 the row before it; with 5 rows, fromEnd 1 reads index
     * 5 - 1 - 1 = 3.
     */
    private static ChatMessage item(MainPageActivity page, int fromEnd) {
        return page.getChatAdapter().getItem(page.getChatAdapter().getCount() - 1 - fromEnd);
    }

    /** The newest player, once it plays a file the TTS server made (a WAV). */
    private static boolean speaking() {
        if (MediaHost.players.isEmpty()) return false;
        // Only the newest player counts, so an earlier player that is still STARTED does not make
        // this true.
        MediaPlayer p = MediaHost.players.get(MediaHost.players.size() - 1);
        if (shadowOf(p).getState() != ShadowMediaPlayer.State.STARTED) return false;
        // The shadow's data source keeps the path in a private field, which is read by reflection.
        String source = org.robolectric.util.ReflectionHelpers.getField(shadowOf(p).getDataSource(), "dataSource");
        try (FileInputStream in = new FileInputStream(source)) {
            byte[] head = new byte[4];
            // A WAV file begins with the four ASCII bytes "RIFF". A shorter file, or a source that
            // cannot be opened as a file, yields false rather than an error, so await just keeps
            // polling.
            return in.read(head) == 4 && new String(head, "US-ASCII").equals("RIFF");
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aSpokenLineReachesTheChatAndItsReplyIsReadAloud() throws Exception {
        MainPageActivity page = MediaHost.mainPage(null);
        // One tenth is 1600 samples at 16 kHz, so this queues 100 ms of a 300 Hz tone.
        MediaHost.say(1, 300);
        page.findViewById(R.id.press_talk_btn).performClick();
        // This must come after the click, because it binds the latest SpeechRecognizer and reuses
        // its last intent, and these only exist once the button has started listening.
        MediaHost.bindRecognitionService();
        // The wait ends once there are at least two rows and the newest has direction 770; the row
        // before it must then be the recognised line with direction 769.
        TestHost.await(() -> page.getChatAdapter().getCount() >= 2 && item(page, 0).getDirection() == 770);
        assertEquals("讲个笑话", item(page, 1).getMsg());
        assertEquals(769, item(page, 1).getDirection());
        // the recording is kept with the line as AMR frames
        File amr = new File(item(page, 1).getVoice());
        // The file holds a 6-byte header and then whole 32-byte frames; three frames give 6 + 96 =
        // 102 bytes, and (102 - 6) % 32 == 0.
        assertTrue(amr.length() > 6 && (amr.length() - 6) % 32 == 0);
        TestHost.await(VoiceJobsTest::speaking);
    }

    @Test
    public void theLandscapePageListensAnswersAloudAndListensAgain() throws Exception {
        // The "land" qualifier opens the landscape page, which starts listening without any button
        // press.
        MainPageActivity page = MediaHost.mainPage("land");
        MediaHost.say(2, 300);
        TextView state = page.findViewById(R.id.loadContent);
        TestHost.await(VoiceJobsTest::speaking);
        // While the reply is playing, the status line shows the playing text.
        assertEquals("状态:语音播放中...", state.getText().toString());
        // when the answer has been said, the next round listens
        MediaHost.say(2, 300);
        // MediaHost gives every source a duration of 2000 ms, so this puts the newest player at
        // its end, and idling the main looper for 2.5 s lets the end be reached.
        shadowOf(MediaHost.players.get(MediaHost.players.size() - 1)).setCurrentPosition(2000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        TestHost.await(() -> state.getText().toString().equals("状态:语音识别中..."));
    }

    @Test
    public void aVoiceOnTheLandscapePageIsGreetedByItsVoiceprintName() throws Exception {
        // The sample is trained before the page opens, so voice 2 is already known when the page
        // verifies it.
        train("0001_小明", 2);
        MainPageActivity page = MediaHost.mainPage("land");
        // The recorder's voice matches the trained sample, and Mic.stop writes exactly this voice
        // into the file.
        MediaHost.recorderVoice = 2;
        TestHost.hold(page.findViewById(R.id.stop_btn));
        // the verification answer is shown (the page's start may have shown another toast before it)
        TestHost.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("\"0001_小明\""));
        TestHost.await(VoiceJobsTest::speaking);
    }

    /** One sample of the voice stored under the subject, as the voiceprint screen uploads it. */
    private static void train(String subject, int voice) throws Exception {
        // The multipart body is written by hand with the boundary "b": three parts named type,
        // subject and file.
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:11805/speaker-verification").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        // Every part starts with this prefix; the field name and the blank line that ends its
        // headers follow it.
        String part = "--b\r\nContent-Disposition: form-data; name=";
        c.getOutputStream().write((part + "\"type\"\r\n\r\ntrain\r\n" + part + "\"subject\"\r\n\r\n" + subject + "\r\n"
                + part + "\"file\"; filename=\"v.amr\"\r\n\r\n").getBytes("UTF-8"));
        // The file part carries raw bytes, so it is written directly and not as a string.
        c.getOutputStream().write(MediaHost.voice(voice));
        // The closing boundary ends with "--"; only a 200 response counts as a stored sample.
        c.getOutputStream().write("\r\n--b--\r\n".getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void voiceprintsAreAddedListedAndDeleted() throws Exception {
        Activity main = Robolectric.buildActivity(VoiceRecognitionMainActivity.class).setup().get();
        for (int n = 1; n <= 2; n++) {
            ((EditText) main.findViewById(n == 1 ? R.id.other_voice1 : R.id.other_voice2)).setText(n == 1 ? "小明" : "小红");
            main.findViewById(n == 1 ? R.id.other_voice1_add_btn : R.id.other_voice2_add_btn).performClick();
            // Robolectric only records the activity started by the add click, so the recording
            // screen is built by hand from that intent.
            Intent next = shadowOf(main).getNextStartedActivity();
            Activity record = Robolectric.buildActivity(
                    com.telvevel.xiaoying.Functions.voice_recognition.VoiceRecognitionRecordActivity.class, next).setup().get();
            // Each name is recorded with its own voice (1 or 2), so the two voiceprints differ.
            MediaHost.recorderVoice = n;
            // Three samples are uploaded per name: the first two end in the upload-success toast,
            // and the third ends in the toast that says the test data upload is finished.
            for (int i = 1; i <= 3; i++) {
                TestHost.hold(record.findViewById(R.id.record_btn));
                final int count = i;
                TestHost.await(() -> ("上传成功".equals(ShadowToast.getTextOfLatestToast()) && count < 3)
                        || "完成上传测试数据".equals(ShadowToast.getTextOfLatestToast()) && count == 3);
                // The toast is cleared so the next wait cannot be satisfied by the previous
                // sample's toast.
                ShadowToast.reset();
            }
            record.findViewById(R.id.finish_btn).performClick();
            assertTrue(record.isFinishing());
        }
        // A new screen is built so the list is fetched from the server, where the two names were
        // stored.
        org.robolectric.android.controller.ActivityController<VoiceRecognitionMainActivity> list =
                Robolectric.buildActivity(VoiceRecognitionMainActivity.class).setup();
        EditText first = list.get().findViewById(R.id.other_voice1);
        EditText second = list.get().findViewById(R.id.other_voice2);
        TestHost.await(() -> "小明".equals(first.getText().toString()) && "小红".equals(second.getText().toString()));
        // Once a name is stored, the first field's add button turns into a delete button.
        Button delete = list.get().findViewById(R.id.other_voice1_add_btn);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        TestHost.await(() -> "添加".equals(delete.getText().toString()));
        // back on the screen, the list is fetched again: the deleted voice stays gone
        EditText third = list.get().findViewById(R.id.other_voice3);
        // Text typed into the third field but never saved should be wiped when the list is fetched
        // again.
        third.setText("未保存");
        // Leaving and coming back through the lifecycle triggers the new fetch.
        list.pause().stop().restart().resume();
        TestHost.await(() -> third.getText().length() == 0);
        // After the fetch, the deleted name is missing from the first field.
        assertEquals("", first.getText().toString());
    }
}
