/*
 * Wraps an Android SpeechRecognizer bound to the bundled VoiceRecognitionService, reporting to the
 * helper given at construction. start() picks a new timestamped PCM path and passes it with sample
 * and language extras before listening. genAmrFilename later reuses that timestamp, so timeForName
 * 123456 gives bdvoice_123456.pcm and then bdvoice_123456.amr.
 */
package com.telvevel.xiaoying.Functions.voice_recognize_bd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.speech.SpeechRecognizer;

import com.baidu.speech.VoiceRecognitionService;
import com.telvevel.xiaoying.Constants.Constants;

import java.io.File;

/**
 * 百度语音识别
 */

public class VoiceRecognizerManager {
    public static final String BDVOICE_PREFIX = "bdvoice_";
    public static final String VOICENAME = "voice.pcm";
    private SpeechRecognizer speechRecognizer;
    private String recFile;
    private long timeForName;  // 语音文件名关联时间，以便于和amr文件用相同的名字

    public VoiceRecognizerManager(Context context, VoiceRecognizeHelper vrh) {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context, new ComponentName(context, VoiceRecognitionService.class));
        speechRecognizer.setRecognitionListener(vrh);
    }

    public void start() {

        Intent intent = new Intent();
        intent.putExtra("sample", 16000);
        intent.putExtra("language", "cmn-Hans-CN");

        // convertToAmr later reads this same path back through getRecFile as its PCM input.
        recFile = Constants.buildVoiceChatPath() + File.separator + genFilename();
        intent.putExtra("outfile", recFile);

        speechRecognizer.startListening(intent);
    }

    public void stop() {
        speechRecognizer.stopListening();
    }

    private String genFilename(){
        String subfix = ".pcm";
        timeForName = System.currentTimeMillis();
        return BDVOICE_PREFIX + timeForName + subfix;
    }

    public String genAmrFilename(){
        String subfix = ".amr";

        // timeForName stays 0 until start() runs, so before any recording this returns "" and
        // convertToAmr skips conversion.
        return timeForName == 0 ? "" : BDVOICE_PREFIX + timeForName + subfix;
    }

    public String getRecFile(){
        return recFile;
    }

    /**
     * An empty recFile makes convertToAmr treat the recording as missing.
     */
    public  void clearRecFile(){
        recFile = "";
    }
}
