/*
 * Holds static state and Robolectric shadows that play the device's media and camera for the tests
 * and the start program. devices() installs the players, the microphone, the AMR encoder and the
 * front camera. say() and recorderVoice then decide what the next AudioRecord read or
 * MediaRecorder file contains, and the players list lets callers find the newest player.
 * mainPage() and close() form a pair around the single main page they keep.
 * bindRecognitionService() must run after the app has started listening, because it uses that
 * recognizer's listener and intent.
 */
package com.telvevel.xiaoying;

import android.content.AttributionSource;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.speech.IRecognitionListener;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.speech.VoiceRecognitionService;
import com.facebook.imagepipeline.memory.NativeMemoryChunk;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the music, voice and photo tests and the start: the microphone (what the next
 * recording hears), the players (every data source plays for 2 s), the AMR encoder, the front camera (what it
 * sees) and its preview surface, the recognition service binding Robolectric's speech recognizer does not
 * make, and the native memory Fresco keeps encoded pictures in.
 */
public class MediaHost {
    /** Players made in this process, newest last. */
    public static final List<MediaPlayer> players = new ArrayList<>();
    /**
     * A concurrent queue, because the microphone is read on the app's recording thread while tests
     * add to it on their own thread. Each array is one utterance, heard whole and in order.
     */
    private static final java.util.concurrent.ConcurrentLinkedQueue<short[]> utterances = new java.util.concurrent.ConcurrentLinkedQueue<>();
    /** The voice the next MediaRecorder recording carries (see {@link Mic}). */
    public static int recorderVoice = 1;

    public static void devices() {
        utterances.clear();
        // Every data source reports a duration of 2000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // devices() does not clear the list, so players from earlier setups stay in it, with the
        // newest last.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Each AudioRecord gets its own Microphone, with its own read position, while all of them
        // share the one queue.
        ShadowAudioRecord.setSourceProvider(record -> new Microphone());
        // the platform's AMR-NB encoder: each 20 ms of 16-bit PCM becomes one 32-byte 12.2 kbit/s frame
        MediaFormat amr = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
        amr.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(amr).setIsEncoder(true).build()).build());
        // Each input buffer of 320 bytes (160 samples, 20 ms at 8 kHz) becomes one output of at
        // most 32 bytes. The output is one fixed byte, then up to 31 bytes taken from every tenth
        // input byte. A full buffer therefore yields 1 + 31 = 32 bytes, while a short final buffer
        // yields fewer.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, new ShadowMediaCodec.CodecConfig(320, 32, (in, out) -> {
            out.put((byte) 0x3C);
            for (int i = 0; i < 31 && in.remaining() >= 2; i++) {
                out.put(in.get());
                // Math.min stops the position at the limit, since a position past the limit would
                // throw.
                in.position(Math.min(in.limit(), in.position() + 9));
            }
        }));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Only one camera exists, at index 0, and it faces front.
        ShadowCamera.addCameraInfo(0, front);
    }

    /** The screen's preview surfaces are created, as the device does once its window shows. */
    public static void createSurfaces(View view) {
        // Every callback on a SurfaceView's fake holder gets surfaceCreated. The search then goes
        // depth-first into the children, and a view that is not a ViewGroup has no children to
        // visit.
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The device's camera: a picture it takes is the JPEG it sees. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Stays null until something sets it, and the same bytes are handed over on every picture.
         */
        public static byte[] sees;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The JPEG callback runs at once, on the calling thread; the shutter and raw callbacks
            // are never called.
            jpeg.onPictureTaken(sees, null);
        }
    }

    /**
     * Only one main page is kept: mainPage() replaces it without closing the previous one.
     */
    private static ActivityController<MainPageActivity> page;

    /** Closes the main page, which ends what its landscape page listens to. */
    public static void close() {
        // The null check lets close() run in tearDown even when a test never opened the page.
        if (page != null) {
            page.pause().stop().destroy();
            page = null;
        }
    }

    public static MainPageActivity mainPage(String qualifiers) {
        // The user id is set before the page is built, so the page's start already sees it.
        AppApplication.getInstance().setUserId("4242");
        if (qualifiers != null) {
            // Qualifiers stay set for later activities in the same process; null leaves the
            // current ones unchanged.
            org.robolectric.RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // setup() takes the page through create, start, resume and visible.
        page = Robolectric.buildActivity(MainPageActivity.class).setup();
        return page.get();
    }

    /** The next recording hears a tone of the given pitch, loud for the given number of 100 ms stretches (16 kHz). */
    public static void say(int loudTenths, int pitch) {
        // At 16 kHz, 100 ms is 1600 samples. say(2, 300) gives 3200 samples, a 300 Hz sine with
        // amplitude 8000.
        short[] s = new short[loudTenths * 1600];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) (8000 * Math.sin(2 * Math.PI * pitch * i / 16000.0));
        }
        utterances.add(s);
    }

    /** What a recording hears, in real time: silence until something is said, then what was said. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * An empty array to start with makes the first reads return silence until an utterance has
         * been queued.
         */
        short[] speech = new short[0];
        int pos;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                // A new utterance is taken only at the start of a read and only once the current
                // one is used up. With 3200 samples read 1024 at a time, the fourth read gets 128
                // samples and 896 zeros, and the next utterance begins on the read after that.
                if (pos >= speech.length && !utterances.isEmpty() && i == 0) {
                    speech = utterances.poll();
                    pos = 0;
                }
                data[offset + i] = pos < speech.length ? speech[pos++] : 0;
            }
            try {
                // size / 16 milliseconds is real time at 16 samples per millisecond: 1600 samples
                // sleep for 100 ms.
                Thread.sleep(size / 16);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, and the read still reports the full size.
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    /**
     * Binds the app's last SpeechRecognizer to the recognition service its intent names, as the system does
     * on a device: the service's callbacks reach the app's listener on the main thread.
     */
    public static void bindRecognitionService() {
        // The app must already have created a recognizer and started listening, because the
        // shadow's last intent and listener are what get bound.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        ShadowSpeechRecognizer shadow = shadowOf(recognizer);
        Intent intent = shadow.getLastRecognizerIntent();
        // The app's listener is kept in the shadow's private state, so it is reached by
        // reflection.
        final RecognitionListener app = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(shadow, "getState"), "recognitionListener");
        final Handler main = new Handler(Looper.getMainLooper());
        // The service talks to an IRecognitionListener binder. The proxy gives asBinder a new
        // Binder and turns every other call into a post, on the main looper, of the
        // RecognitionListener method with the same name.
        IRecognitionListener forward = (IRecognitionListener) Proxy.newProxyInstance(MediaHost.class.getClassLoader(),
                new Class<?>[]{IRecognitionListener.class}, (proxy, m, args) -> {
                    if (m.getName().equals("asBinder")) {
                        return new Binder();
                    }
                    // Methods are matched by name only, and the arguments are passed unchanged;
                    // every matching name gets its own post.
                    for (Method target : RecognitionListener.class.getMethods()) {
                        if (target.getName().equals(m.getName())) {
                            main.post(() -> {
                                try {
                                    target.invoke(app, args);
                                } catch (Exception e) {
                                    // A failed call is thrown when the main looper runs the post,
                                    // not back inside the service.
                                    throw new IllegalStateException(e);
                                }
                            });
                        }
                    }
                    return null;
                });
        VoiceRecognitionService service = Robolectric.setupService(VoiceRecognitionService.class);
        // The Callback constructor is not public, so it is called by reflection with the service,
        // the forwarding listener and no attribution source.
        Object callback = ReflectionHelpers.callConstructor(RecognitionService.Callback.class,
                ClassParameter.from(RecognitionService.class, service),
                ClassParameter.from(IRecognitionListener.class, forward),
                ClassParameter.from(AttributionSource.class, null));
        // onStartListening is protected, so it is called by reflection with the app's own intent,
        // which lets the service read the app's recognition settings.
        ReflectionHelpers.callInstanceMethod(service, "onStartListening", ClassParameter.from(Intent.class, intent),
                ClassParameter.from(RecognitionService.Callback.class, callback));
    }

    /** A recording of the given voice as the recorder writes it (an AMR header, then the voice's bytes). */
    public static byte[] voice(int voice) {
        // The recording is 6000 bytes: the 6-byte "#!AMR\n" header and then 5994 bytes of a sine
        // around 128. Its amplitude is 20 * voice and its frequency 100 * voice at 8000 per
        // second; voice 2 gives amplitude 40 at 200 Hz. Up to voice 6 the values stay within
        // 8..248, so the byte cast keeps the wave's shape.
        byte[] amr = new byte[6000];
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i++) {
            amr[i] = (byte) (128 + 20 * voice * Math.sin(2 * Math.PI * 100 * voice * i / 8000.0));
        }
        return amr;
    }

    /** The microphone behind MediaRecorder: a finished recording holds a voice of {@link #recorderVoice}. */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // The shadow's own stop runs first, and then the file at the app's output path is
            // overwritten with the chosen voice.
            super.stop();
            try (FileOutputStream out = new FileOutputStream(new File(getOutputPath()))) {
                out.write(voice(recorderVoice));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Fresco's native memory chunk as its device library does it: the bytes lie outside the Java heap, at the
     * address the chunk keeps; copies and reads go to that address plus the offset.
     */
    @Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
    public static class NativeMemory {
        /**
         * The Unsafe instance is taken from its static theUnsafe field.
         */
        private static final sun.misc.Unsafe MEMORY = ReflectionHelpers.getStaticField(sun.misc.Unsafe.class, "theUnsafe");

        @Implementation
        protected static long nativeAllocate(int size) {
            // The address returned becomes the chunk's address, and nativeFree releases it.
            return MEMORY.allocateMemory(size);
        }

        @Implementation
        protected static void nativeFree(long address) {
            MEMORY.freeMemory(address);
        }

        @Implementation
        protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
            // A null base with an absolute address refers to memory off the heap; on the array
            // side, the array's base offset plus the given offset selects the first byte.
            MEMORY.copyMemory(null, address, array, sun.misc.Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, count);
        }

        @Implementation
        protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
            MEMORY.copyMemory(array, sun.misc.Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, null, address, count);
        }

        @Implementation
        protected static void nativeMemcpy(long to, long from, int count) {
            MEMORY.copyMemory(from, to, count);
        }

        @Implementation
        protected static byte nativeReadByte(long address) {
            // The caller has already added the offset to the chunk's address.
            return MEMORY.getByte(address);
        }
    }
}
