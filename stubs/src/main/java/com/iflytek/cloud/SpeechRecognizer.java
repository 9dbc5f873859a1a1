package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.speech.SpeechCapture;

/**
 * Stand-in for the iFlytek dictation engine (not served by any registry): the members the app calls. It
 * records 16 kHz audio from the microphone until the speaker stops (see {@link SpeechCapture}), posts it to
 * the recognition server ({@link SpeechCapture#RECOGNIZE_URL}) and hands the server's text on as one
 * final result. Callbacks run on the main thread; volume is 0..30.
 */
public class SpeechRecognizer {
    private static final int RATE = 16000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private AtomicBoolean stop = new AtomicBoolean();

    /**
     * The listener always hears code 0, posted to the main thread, whatever the context or earlier
     * SpeechUtility set-up; the iFlytek SDK reports an error code when its engine cannot start.
     */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /**
     * Values are stored but nothing here reads them, so domain, language and accent leave
     * recognition unchanged, unlike the iFlytek engine, which applies them.
     */
    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    /** Starts one round of listening; returns 0. */
    public int startListening(final RecognizerListener listener) {
        final AtomicBoolean stopFlag = new AtomicBoolean();
        stop = stopFlag;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SpeechError error = null;
                String text = null;
                try {
                    byte[] pcm = SpeechCapture.record(RATE, new SpeechCapture.Listener() {
                        @Override
                        public void onBegin() {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onBeginOfSpeech();
                                }
                            });
                        }

                        @Override
                        public void onLevel(double db, final byte[] chunk) {
                            final int volume = (int) Math.max(0, Math.min(30, db / 3));
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onVolumeChanged(volume, chunk);
                                }
                            });
                        }
                    }, stopFlag);
                    if (pcm == null) {
                        error = new SpeechError(SpeechError.NO_SPEECH, "no speech heard");
                    } else {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onEndOfSpeech();
                            }
                        });
                        try {
                            text = SpeechCapture.recognize(pcm, RATE);
                        } catch (IOException e) {
                            error = new SpeechError(SpeechError.NETWORK, String.valueOf(e.getMessage()));
                        }
                    }
                } catch (IOException e) {
                    error = new SpeechError(SpeechError.RECORDER, String.valueOf(e.getMessage()));
                }
                final SpeechError fError = error;
                final RecognizerResult result = text == null ? null : new RecognizerResult(toJson(text));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onResult(result, true);
                        } else {
                            listener.onError(fError);
                        }
                    }
                });
            }
        }, "iat-recognizer").start();
        return 0;
    }

    /** Ends the recording now; what was heard is still recognized. */
    public void stopListening() {
        stop.set(true);
    }

    private static String toJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject segment = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("ws", new JSONArray().put(segment)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
