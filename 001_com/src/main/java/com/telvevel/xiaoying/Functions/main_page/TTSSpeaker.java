/*
 * Speaks text by sending it to a remote text-to-speech service, receiving an audio file and
 * playing it with a MediaPlayer. A single shared instance keeps the activity from its first
 * getInstance call and uses it for error toasts. startSynthesizer starts the download, playTTS
 * runs when it succeeds, and the completion listener releases each player when its clip ends.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TTSSpeaker {
    private static TTSSpeaker mInstance;
    private MainPageActivity mainPageActivity;
    private MediaPlayer mediaPlayer;

    /**
     * Later calls return the existing instance and ignore their argument.
     */
    public static TTSSpeaker getInstance(MainPageActivity mainPageActivity){
        if (mInstance == null){
            mInstance = new TTSSpeaker(mainPageActivity);
        }
        return mInstance;
    }

    private TTSSpeaker(MainPageActivity mainPageActivity){
        this.mainPageActivity = mainPageActivity;
    }

    public void startSynthesizer(String content){

        RequestParams ttsRp = new RequestParams("http://tts.example:11803/text-to-speech");
        // The text to speak is sent as the "t" parameter.
        ttsRp.addBodyParameter("t", content);
        // The library saves the response as a File and passes it to onSuccess.
        x.http().get(ttsRp, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                playTTS(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Tells the user that speech is unavailable for this request.
                Toast.makeText(mainPageActivity, "小影现在不能说话\uD83D\uDE22", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void playTTS(File file){
        try {
            // Each clip gets a fresh player; the field refers only to the newest one, so clips
            // requested close together can overlap.
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()){
                mediaPlayer.reset();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setDataSource(file.toString());
            // prepare runs synchronously; an IOException from setDataSource or prepare is logged
            // and nothing plays.
            mediaPlayer.prepare();
            mediaPlayer.start();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Releases the player whose clip has finished, which may not be the newest one.
            mp.release();
        }
    };
}
