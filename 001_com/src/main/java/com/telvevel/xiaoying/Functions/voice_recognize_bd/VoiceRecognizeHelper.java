/*
 * Runs one speech recognition round and hands the recognized text to MainPageActivity. click() and
 * stop() start or stop listening through VoiceRecognizerManager, and the RecognitionListener
 * callbacks arrive back here to update the button and the activity's footer. On final results, a
 * ConvertTask turns the recorded PCM file into AMR off the UI thread. After that, on the UI
 * thread, the candidates are joined into one string and passed with the AMR path to userSay.
 * startRecTime and recTime, set in onReadyForSpeech and onEndOfSpeech, measure the utterance for
 * logging.
 */
package com.telvevel.xiaoying.Functions.voice_recognize_bd;

import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Utils.AudioUtils;
import com.telvevel.xiaoying.Utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class VoiceRecognizeHelper implements RecognitionListener {

    public static final String tag = VoiceRecognizeHelper.class.getSimpleName();

    /**
     * click() reads state to choose between starting and stopping. onEndOfSpeech and stop() set it
     * back to NORMAL_STATE, so the next click starts a new round.
     */
    private static final int NORMAL_STATE = 1;
    private static final int RECORDING_STATE = 2;
    private int state = NORMAL_STATE;

    private VoiceBtnManager voiceBtnManager;
    private VoiceRecognizerManager vrm;
    /**
     * Collects raw audio chunks from onBufferReceived for the current utterance.
     * onBeginningOfSpeech resets it so chunks from an earlier round don't carry over.
     */
    private ByteArrayOutputStream baos;
    /**
     * startRecTime is taken in onReadyForSpeech. recTime is the gap from then to onEndOfSpeech in
     * milliseconds, and is used only by the log lines in convertToAmr.
     */
    private long startRecTime;
    private long recTime;

    private MainPageActivity mActivity;

    public VoiceRecognizeHelper(VoiceBtnManager vbm,MainPageActivity activity) {
        this.mActivity = activity;
        voiceBtnManager = vbm;
        // The manager registers this helper as the recognizer's listener, so every callback below
        // arrives on this object.
        vrm = new VoiceRecognizerManager(mActivity, this);
        baos = new ByteArrayOutputStream();
    }

    /**
     * Calls convertToAmr in doInBackground so the PCM to AMR conversion stays off the UI thread.
     * onResults subclasses this task to add onPostExecute, which receives the AMR path or null.
     */
    static class ConvertTask extends AsyncTask<Void, Void, String> {
        private VoiceRecognizeHelper helper;
        public ConvertTask(VoiceRecognizeHelper helper){
            this.helper = helper;
        }

        @Override
        protected String doInBackground(Void... params) {
            return helper.convertToAmr();
        }
    }

    /**
     * From NORMAL_STATE this shows the typing footer and starts listening. The ripple animation is
     * not started here; it waits for onReadyForSpeech. From RECORDING_STATE it stops listening,
     * resets the button and removes the footer.
     */
    public void click() {
        if (state == NORMAL_STATE) {
            mActivity.addFooterTyping();

            vrm.start();

            state = RECORDING_STATE;
        } else {
            vrm.stop();

            voiceBtnManager.endRecord();
            mActivity.removeFooterView();

            state = NORMAL_STATE;
        }
    }

    /**
     * Performs the same steps as the stopping branch of click(), but without checking state, so it
     * works from either state.
     */
    public void stop(){
            vrm.stop();

            voiceBtnManager.endRecord();
            mActivity.removeFooterView();

            state = NORMAL_STATE;
    }

    /**
     * The user has started to speak.
     */
    @Override
    public void onBeginningOfSpeech() {
        baos.reset();
        LogUtils.d(tag, "开始说话了");
    }

    /**
     * Called after the user stops speaking.
     */
    @Override
    public void onEndOfSpeech() {
        LogUtils.d(tag, "结束说话了");
        // Stops listening once the user falls silent. recTime measured here spans from
        // onReadyForSpeech to this point.
        vrm.stop();
        recTime = System.currentTimeMillis() - startRecTime;
        state = NORMAL_STATE;
    }

    /**
     * A network or recognition error occurred.
     *
     * @param error code is defined in {@link SpeechRecognizer}
     */
    @Override
    public void onError(int error) {
        // The footer and button are reset first for every error code; the switch below only builds
        // the log text.
        mActivity.removeFooterView();
        voiceBtnManager.endRecord();
        StringBuilder sb = new StringBuilder();
        // A code not listed leaves sb empty, so the log shows just the prefix. Only the permission
        // case also shows a toast.
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                sb.append("音频问题");
                break;
            case SpeechRecognizer.ERROR_SERVER:
                sb.append("服务端错误");
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                sb.append("其它客户端错误");
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                sb.append("没有语音输入");
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                sb.append("没有匹配的识别结果");
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                sb.append("引擎忙");
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                sb.append("网络问题");
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                sb.append("连接超时");
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                sb.append("权限不足");
                Toast.makeText(mActivity, "没有录音权限", Toast.LENGTH_SHORT).show();
                break;
        }
        LogUtils.d(tag, "识别失败：" + sb.toString());
    }

    /**
     * Called when partial recognition results are available. The callback might be called at any time
     * between {@link #onBeginningOfSpeech()} and {@link #onEndOfSpeech()} when partial results are
     * ready.
     *
     * @param partialResults the returned results. To retrieve the results in
     *                       ArrayList&lt;String&gt; format use {@link Bundle#getStringArrayList(String)} with
     *                       {@link SpeechRecognizer#RESULTS_RECOGNITION} as a parameter
     */
    @Override
    public void onPartialResults(Bundle partialResults) {
        final ArrayList<String> nbest = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (nbest.size() > 0) {
            LogUtils.d(tag, "~临时识别结果：" + Arrays.toString(nbest.toArray(new String[0])));
            // Joins all candidates into one line. For example, ["你好","你号"] becomes "[你好, 你号]" from
            // Arrays.toString, then "你好, 你号" once the regex strips both brackets.
            String msg = Arrays.toString(nbest.toArray(new String[nbest.size()])).replaceAll("\\[|\\]","");
            mActivity.addFooterText(msg);
        }
    }

    /**
     * The service is  ready for the user to speak.
     *
     * @param params
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
        // The ripple starts only now, when the recognizer is ready. startRecTime marks the start
        // of the duration measured in onEndOfSpeech.
        voiceBtnManager.startRecord();
        startRecTime = System.currentTimeMillis();
        LogUtils.d(tag, "可以开始录音了");
    }

    /**
     * Called when recognition results are ready.
     *
     * @param results the recognition results. To retrieve the results in {@code
     *                ArrayList<String>} format use {@link Bundle#getStringArrayList(String)} with
     *                {@link SpeechRecognizer#RESULTS_RECOGNITION} as a parameter.
     */
    @Override
    public void onResults(final Bundle results) {
        // Conversion runs first and the UI work waits for onPostExecute. That method runs on the
        // UI thread with the AMR path, or with null if a file name was empty or conversion failed.
        new ConvertTask(this){
            @Override
            protected void onPostExecute(String path) {
                mActivity.removeFooterView();
                voiceBtnManager.endRecord();

                ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                LogUtils.d(tag, "识别成功：" + Arrays.toString(nbest.toArray(new String[nbest.size()])));
                String json_res = results.getString("origin_result");
                // origin_result is parsed only to pretty-print it with indent 4. If parsing
                // throws, the catch logs the raw string and userSay is not reached for this round.
                try {
                    LogUtils.d(tag, "origin_result=\n" + (new JSONObject(json_res)).toString(4));

                    // Uses the same bracket-stripping join as onPartialResults, so several
                    // candidates reach userSay as one comma-separated string.
                    String msg = Arrays.toString(nbest.toArray(new String[nbest.size()])).replaceAll("\\[|\\]","");
                    // 识别模块与其它模块的连接点
                    mActivity.userSay(msg,path);
                } catch (Exception e) {
                    LogUtils.d(tag, "origin_result=[warning: bad json]\n" + json_res);
                }
            }
        }.execute();
    }

    /**
     * OutputStream.write declares IOException, so the call needs the try; the exception is only
     * printed.
     */
    private void write(byte[] buffer){
        try {
            baos.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when genAmrFilename or getRecFile is empty or null, or when convertPCM2AMR
     * reports failure; otherwise it returns the AMR path. The AMR name reuses the PCM file's
     * timestamp, so both files share a stem.
     */
    private String convertToAmr(){

        String path = null;
        long s = System.currentTimeMillis();
        if(!TextUtils.isEmpty(vrm.genAmrFilename())
                && !TextUtils.isEmpty(vrm.getRecFile())){

            path = Constants.buildVoiceChatPath()
                    + File.separator + vrm.genAmrFilename();
            String pathin = vrm.getRecFile();
            boolean success = AudioUtils.convertPCM2AMR(pathin, path);

            long t = System.currentTimeMillis() - s;
            // Ratio of speech length to conversion time. For example, recTime 4000 ms and t 500 ms
            // give 8.0. With t of 0, the float division gives Infinity, or NaN when recTime is
            // also 0, instead of throwing.
            float rate = recTime*1.0f/t;
            LogUtils.d(tag,"voice duration:"+recTime);
            LogUtils.d(tag,"voice convert Time:"+t);
            LogUtils.d(tag,"voice duration/convert ratio:"+rate);
            if(!success) path = null;
        }else{
            LogUtils.d(tag,"voice file not exist!");
        }
        return path;
    }

        /**
     * More sound has been received.
     *
     * @param buffer
     */
    @Override
    public void onBufferReceived(byte[] buffer) {
        // Logs the chunk size and the running total before the chunk is appended.
        LogUtils.d(tag, "buffer size:" + buffer.length);
        LogUtils.d(tag, "byte arry size:" + baos.size());
        write(buffer);
    }

    /**
     * The sound level in the audio stream has changed.
     *
     * @param rmsdB
     */
    @Override
    public void onRmsChanged(float rmsdB) {

        // Forwards each level so the button's ripple follows the user's voice while recording.
        voiceBtnManager.rmsChanged(rmsdB);
    }

    /**
     * Reserved for adding future events.
     *
     * @param eventType
     * @param params
     */
    @Override
    public void onEvent(int eventType, Bundle params) {
        // Only event type 11 is handled, which the inline comment marks as an error event.
        // Concatenating with "" turns a missing reason into the text "null".
        switch (eventType) {
            case 11: // error event
                String reason = params.get("reason") + "";
                LogUtils.d(tag, "EVENT_ERROR, " + reason);
                break;
        }
    }
}
