/*
 * Records 100 ms chunks of 16-bit mono microphone audio and reports each chunk's RMS level to the
 * Listener, calling onBegin at the first chunk of 50 dB or more. Recording stops after 8 quiet
 * chunks following speech, 50 chunks without speech, 150 chunks in all, or when stop is set.
 * record returns null if no speech was heard, and recognize posts the bytes to one fixed URL and
 * returns the trimmed reply.
 */
package standin.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared by the speech stand-ins (iFlytek's SpeechRecognizer, Baidu's VoiceRecognitionService): records the
 * microphone until the speaker stops, and asks the recognition server for the text. The recognition route
 * belongs to the voice feature's part of the stand-in server: POST {@link #RECOGNIZE_URL} with the raw
 * audio (16-bit little-endian mono PCM, header {@code Content-Type: audio/L16; rate=<Hz>}); the reply is the
 * recognized text as UTF-8 plain text (empty when nothing was recognized).
 */
public class SpeechCapture {
    public static final String RECOGNIZE_URL = "http://speech.example/recognize";

    /** Level (RMS, in dB above one sample unit) from which a 100 ms chunk counts as speech. */
    private static final double SPEECH_DB = 50;
    private static final int NO_SPEECH_CHUNKS = 50, END_SILENCE_CHUNKS = 8, MAX_CHUNKS = 150;

    /** Told on the recording thread. */
    public interface Listener {
        void onBegin();

        void onLevel(double db, byte[] chunk);
    }

    /**
     * Records at the given rate until 0.8 s of silence follows speech, 15 s have passed, or stop is set.
     * Returns the audio, or null when no speech was heard (5 s of silence, or stopped before speech).
     */
    public static byte[] record(int rate, Listener listener, AtomicBoolean stop) throws IOException {
        int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        short[] chunk = new short[rate / 10];
        AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, chunk.length * 4));
        if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
            rec.release();
            throw new IOException("microphone unavailable");
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        boolean speech = false;
        int chunks = 0, silent = 0;
        try {
            rec.startRecording();
            while (!stop.get() && chunks < MAX_CHUNKS && (speech ? silent < END_SILENCE_CHUNKS : chunks < NO_SPEECH_CHUNKS)) {
                int n = rec.read(chunk, 0, chunk.length);
                if (n < 0) {
                    throw new IOException("microphone read failed: " + n);
                }
                chunks++;
                byte[] bytes = new byte[n * 2];
                double sum = 0;
                for (int i = 0; i < n; i++) {
                    bytes[2 * i] = (byte) chunk[i];
                    bytes[2 * i + 1] = (byte) (chunk[i] >> 8);
                    sum += (double) chunk[i] * chunk[i];
                }
                double db = n == 0 || sum == 0 ? 0 : 10 * Math.log10(sum / n);
                pcm.write(bytes);
                if (db >= SPEECH_DB) {
                    if (!speech) {
                        speech = true;
                        listener.onBegin();
                    }
                    silent = 0;
                } else {
                    silent++;
                }
                listener.onLevel(db, bytes);
            }
        } finally {
            rec.stop();
            rec.release();
        }
        return speech ? pcm.toByteArray() : null;
    }

    /** The recognition server's text for the audio. */
    public static String recognize(byte[] pcm, int rate) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(RECOGNIZE_URL).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "audio/L16; rate=" + rate);
        try (OutputStream out = c.getOutputStream()) {
            out.write(pcm);
        }
        if (c.getResponseCode() != 200) {
            throw new IOException("recognition server: HTTP " + c.getResponseCode());
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
        }
        return text.toString("UTF-8").trim();
    }
}
