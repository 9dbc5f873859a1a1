package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.speech.SpeechCapture;

/**
 * Stand-in for the Baidu speech SDK's recognition service (not served by any registry), bound through
 * android.speech.SpeechRecognizer. It records at the intent's "sample" rate (16000 by default) until the
 * speaker stops (see {@link SpeechCapture}), writes the audio as raw PCM to the intent's "outfile", posts
 * it to the recognition server ({@link SpeechCapture#RECOGNIZE_URL}) and answers the server's text as the
 * one result in {@link SpeechRecognizer#RESULTS_RECOGNITION}, with {@code {"results_recognition":[text]}}
 * under "origin_result". rmsChanged gets the level in dB. Needs its manifest entry.
 */
public class VoiceRecognitionService extends RecognitionService {
    private AtomicBoolean stop = new AtomicBoolean();

    @Override
    protected void onStartListening(final Intent intent, final Callback callback) {
        final AtomicBoolean stopFlag = new AtomicBoolean();
        stop = stopFlag;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only "sample" and "outfile" are read from the intent in this stub. The SDK also
                // applies its other recognition extras, such as the language.
                int rate = intent.getIntExtra("sample", 16000);
                try {
                    callback.readyForSpeech(new Bundle());
                    byte[] pcm;
                    try {
                        pcm = SpeechCapture.record(rate, new SpeechCapture.Listener() {
                            @Override
                            public void onBegin() {
                                try {
                                    callback.beginningOfSpeech();
                                } catch (RemoteException e) {
                                    stopFlag.set(true);
                                }
                            }

                            @Override
                            public void onLevel(double db, byte[] chunk) {
                                try {
                                    callback.rmsChanged((float) db);
                                } catch (RemoteException e) {
                                    stopFlag.set(true);
                                }
                            }
                        }, stopFlag);
                    } catch (IOException e) {
                        callback.error(SpeechRecognizer.ERROR_AUDIO);
                        return;
                    }
                    if (pcm == null) {
                        callback.error(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
                        return;
                    }
                    callback.endOfSpeech();
                    String outfile = intent.getStringExtra("outfile");
                    if (outfile != null) {
                        try (FileOutputStream out = new FileOutputStream(outfile)) {
                            out.write(pcm);
                        } catch (IOException e) {
                            callback.error(SpeechRecognizer.ERROR_CLIENT);
                            return;
                        }
                    }
                    String text;
                    try {
                        text = SpeechCapture.recognize(pcm, rate);
                    } catch (IOException e) {
                        callback.error(SpeechRecognizer.ERROR_NETWORK);
                        return;
                    }
                    if (text.isEmpty()) {
                        callback.error(SpeechRecognizer.ERROR_NO_MATCH);
                        return;
                    }
                    ArrayList<String> list = new ArrayList<>();
                    list.add(text);
                    Bundle results = new Bundle();
                    results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, list);
                    results.putString("origin_result",
                            new JSONObject().put("results_recognition", new JSONArray(list)).toString());
                    callback.results(results);
                } catch (RemoteException | JSONException e) {
                    // the client went away
                }
            }
        }, "bd-recognizer").start();
    }

    @Override
    protected void onStopListening(Callback callback) {
        stop.set(true);
    }

    @Override
    protected void onCancel(Callback callback) {
        stop.set(true);
    }
}
