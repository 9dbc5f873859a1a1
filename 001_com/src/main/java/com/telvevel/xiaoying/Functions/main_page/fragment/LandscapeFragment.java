/*
 * Runs a hands-free voice chat: the iFlytek recognizer turns speech into text, a chat service
 * answers, the answer is spoken, and listening starts again, while an animated face and a status
 * label follow each step. The loop lives while runing is set. onStart sets it and starts
 * listening; onStop or pressing the stop button clears it through stopAll, so callbacks that check
 * it drop late replies. Speech comes from an HTTP audio service played by MediaPlayer, with the
 * iFlytek synthesizer as the fallback. A recorded clip goes to a speaker-verification service and
 * the chat server, and waitResultThenSpeak joins both replies into one greeting.
 */
package com.telvevel.xiaoying.Functions.main_page.fragment;

import android.app.Fragment;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.OpenApiConstants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.audio_book.AudioPlayer;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.main_page.RecordBtn.RecordBtn;
import com.telvevel.xiaoying.Models.SpeechRecognitionResultModel;
import com.telvevel.xiaoying.OpenApiResult.CommonResultUtils;
import com.telvevel.xiaoying.OpenApiResult.ReturnResultUtils;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.OpenApiUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LandscapeFragment extends Fragment {

    /**
     * State codes passed to changeState. Each one selects a single status text, and any other
     * value leaves the label as it was.
     */
    private static final int STATE_NORMAL = 0x00;
    private static final int STATE_LISTENING = 0x01;
    private static final int STATE_SERVER_PROCESS = 0x02;
    private static final int STATE_SYNTHESIZER = 0x03;
    private static final int STATE_PLAYING = 0x04;

    private View rootView;
    private String TAG = "LandscapeFragment";

    /* 与讯飞语音合成、语音识别相关的变量
     * */
    private SpeechRecognizer mIat;                // 语音听写对象
    private SpeechSynthesizer mTts;               // 语音合成对象
    /**
     * Gate for the whole loop. startRecord, startSynthesizer, the connect methods and the two chat
     * callbacks do nothing while it is false. stopAll and the stop-button touch clear it; onStart
     * and sendVoiceToServer set it.
     */
    private boolean runing = false;

    /**
     * rm and sb are reused for every recognition result. parseJsonToString empties sb first, so
     * text from an earlier result does not carry into the next one.
     */
    private SpeechRecognitionResultModel rm;
    private StringBuilder sb = new StringBuilder();
    private Gson gson = new Gson();

    //表情动图
    private SimpleDraweeView gifView;
    //全局变量
    private MainPageActivity mainPageActivity;
    private String userId;
    private PreferencesUtils preferencesUtils;
    private TextView loadingContent;

    /* 与表情相关的变量
     * */
    //生成随机数
    private Random random = new Random();
    /* 与MediaPlayer相关的变量
    * */
    private MediaPlayer mediaPlayer;

    /**
     * Meeting point for the two parallel replies of the button path. The verification reply fills
     * voiceResult and the chat reply fills chatResult. Whichever arrives second triggers the
     * greeting, and both are reset to null after speaking and before each new upload.
     */
    private String voiceResult = "";
    private String chatResult = "";

    private RecordBtn stopBtn;

    /**
     * Handles the open-API reply to recognized speech and is ignored once runing is false. A reply
     * containing the [CMD] marker is replaced by the hint_no_support_in_landscape string; any
     * other reply is spoken as it stands.
     */
    Callback.CommonCallback<String> talkCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            if (runing) {
                LogUtils.i(TAG, "onSuccess: http");
                String resultString = handleChatResultOpenApi(result);
                if (resultString.contains("[CMD]")) {
                    myStartSynthesizer(getString(R.string.hint_no_support_in_landscape));
                } else {
                    myStartSynthesizer(resultString);
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogUtils.i(TAG, "onError: http" + ex.getMessage());
            // Restarting listening keeps the loop alive after a network failure; startRecord
            // checks runing itself, so nothing restarts once the loop is stopped.
            startRecord();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            LogUtils.i(TAG, "onCancelled: http");
        }

        @Override
        public void onFinished() {
        }
    };
    /**
     * Handles the chat server's reply to a recorded clip. It stores the parsed answer in
     * chatResult and lets waitResultThenSpeak check whether the speaker name has already arrived.
     * Errors are only logged, so that clip gets no greeting.
     */
    Callback.CommonCallback<String> voiceRecognitionTalkCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            if (runing) {
                LogUtils.i(TAG, "onSuccess: http");
                String resultString = handleChatResult(result);
                chatResult = resultString;
                waitResultThenSpeak();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogUtils.i(TAG, "onError: http" + ex.getMessage());
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            LogUtils.i(TAG, "onCancelled: http");
        }

        @Override
        public void onFinished() {
        }
    };
    /**
     * Fires when a downloaded reply finishes playing. It resets the face to level 1, the calm
     * face, and starts the next listening round.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtils.i(TAG, "onCompleted: Mysynthesizer");
            setDefaultEmotion(1);
            startRecord();
        }
    };
    /**
     * The iFlytek fallback speech ends the same way MediaPlayer playback does. onSpeakBegin
     * switches to a random speaking face and the playing label.
     */
    private SynthesizerListener mSynListener = new SynthesizerListener() {
        //会话结束回调接口，没有错误时，error为null
        public void onCompleted(SpeechError error) {
            LogUtils.i(TAG, "onCompleted: synthesizer");
            setDefaultEmotion(1);
            startRecord();
        }

        //缓冲进度回调
        //percent为缓冲进度0~100，beginPos为缓冲音频在文本中开始位置，endPos表示缓冲音频在文本中结束位置，info为附加信息。
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
        }

        //开始播放
        public void onSpeakBegin() {
            setSpeechEmotion();
        }

        //暂停播放
        public void onSpeakPaused() {
        }

        //播放进度回调
        //percent为播放进度0~100,beginPos为播放音频在文本中开始位置，endPos表示播放音频在文本中结束位置
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        //恢复播放回调
        public void onSpeakResumed() {
        }

        //会话事件回调接口
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }
    };
    /**
     * 听写监听器。
     */
    private RecognizerListener mRecoListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            LogUtils.i(TAG, "onBeginOfSpeech: ");
            // The recorder is ready at this point, so the label changes from waiting to
            // recognizing.
            changeState(STATE_LISTENING, "", "");
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            LogUtils.i(TAG, "onEndOfSpeech: ");
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            LogUtils.i(TAG, "error:" + error.getErrorCode());
            // Error code 10118 starts a fresh listening round. Code 11201 shows a toast saying
            // today's voice service has run out, and nothing restarts listening. Other codes are
            // only logged, which also leaves the loop idle.
            if (error.getErrorCode() == 10118) {
                startRecord();
            } else if (error.getErrorCode() == 11201) {
                Toast.makeText(getActivity(), "今天小影的语音服务限量供应完，明天赶早吧", Toast.LENGTH_SHORT).show();
            }
        }

        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            LogUtils.i(TAG, "onEvent: evetType " + eventType);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Text longer than one character goes to the chat service, and empty text restarts
            // listening. A single character, for example "嗯", matches neither branch, so nothing
            // is sent and listening is not restarted. stopListening ends the session in every
            // case.
            String content = parseJsonToString(results);

            if (content.length() > 1) {
                connectToServerOpenApi(content, talkCallback);
            } else if (content.equals("")) {
                startRecord();
            }
            mIat.stopListening();
        }

        /**
         * 音量变化回调.
         */
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }
    };
    private View.OnTouchListener recordBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pressing the stop button while the loop runs halts recognition, synthesis and
            // playback and shows the waiting label. Returning false lets the view's own touch
            // handling go on, so RecordBtn can still record.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (runing) {
                    runing = false;
                    stopAll();
                    changeState(STATE_NORMAL, "", "");
                }
            }
            return false;
        }
    };
    private RecordBtn.RecordBtnListener recordBtnListener = new RecordBtn.RecordBtnListener() {
        @Override
        public void onAudioRecordStart() {
            // Pauses the audio-book player so it does not keep playing during the recording.
            AudioPlayer.getInstance(mainPageActivity.getApplicationContext()).pause();
        }

        @Override
        public void onAudioRecordFinish(float seconds, String filePath) {
            // Both results are cleared first so waitResultThenSpeak pairs only the replies to this
            // clip, not leftovers. The verification request and the chat request then go out
            // together and may answer in either order.
            chatResult = null;
            voiceResult = null;
            sendVoiceToServer("test", new File(filePath));

            connectToVoiceServer(voiceRecognitionTalkCallback, filePath);
        }

        @Override
        public void onReachMaxRecordDuration() {
        }
    };

    /*
     * @UIthread
     * 初始化基本元素
     * */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent. The MediaPlayer is created here so that stopAll
        // and playTTS find an instance before any speech has played.
        rootView = inflater.inflate(R.layout.fragment_emotion_talk_landscape, null);
        //初始化变量
        mediaPlayer = new MediaPlayer();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView already holds the inflated layout. It also runs
        // before onStart, so the speech utility is registered before startRecord creates the first
        // recognizer.
        super.onActivityCreated(savedInstanceState);
        //此时已经执行完了LandscapeFragment的onCreateView方法，加载了对应布局文件
        gifView = (SimpleDraweeView) rootView.findViewById(R.id.gifView);
        //状态提示文字
        loadingContent = (TextView) rootView.findViewById(R.id.loadContent);
        //停止按钮，按下时停止识别、合成和播放
        stopBtn = (RecordBtn) rootView.findViewById(R.id.stop_btn);
        stopBtn.setOnTouchListener(recordBtnTouchListener);
        stopBtn.setRecordBtnListener(recordBtnListener);
        //需要使用MainPageActivity里的变量
        mainPageActivity = (MainPageActivity) getActivity();
        preferencesUtils = new PreferencesUtils(mainPageActivity);
        userId = AppApplication.getInstance().getUserId_2();

        //应用程序初始化
        SpeechUtility.createUtility(mainPageActivity, "appid=IFLYTEK_APP_ID_PLACEHOLDER");
        setDefaultEmotion(1);
        changeState(STATE_NORMAL, "", "");

        //设置背景图
        setGifViewBackground();
    }

    /**
     * The null check lets this be called before onActivityCreated has looked up the view.
     */
    public void setGifViewBackground() {
        if (gifView != null) {
            gifView.setBackgroundResource(R.drawable.bg_landscape);
        }
    }

    /*
     * @UIthread
     * 用于初始化对话的开始
     * */
    @Override
    public void onStart() {
        super.onStart();
        // The flag stops a second listening session from starting if onStart comes again without
        // an onStop between.
        if (!runing) {
            runing = true;
            startRecord();
        }
    }

    /*
     * @UIthread
     * 用于停止识别，合成和播放
     * */
    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops recognition, synthesis and playback and resets the label, so no
        // speech continues in the background.
        if (runing) {
            runing = false;
            stopAll();
            changeState(STATE_NORMAL, "", "");
        }
    }

    /* 返回表情gif文件在本地的位置
    * */
    private File loadResources(String fileName) {
        //文件存放的地址
        String bathPath = Constants.buildFilesPath();
        // The path is built by plain concatenation, so buildFilesPath must end with a separator.
        // For example, level 3 gives the base path followed by "version2_e3.gif".
        return new File(bathPath + fileName + ".gif");
    }

    /* 设置表情，1为平静表情
    * */
    private void setDefaultEmotion(int num) {
        // Passing the current controller as the old one lets Fresco swap the animation inside the
        // same view.
        gifView.setController(buildController(updateEmotion(num), gifView.getController()));
    }

    /*获取表情gif图片的uri，本地文件不存在时使用网络地址
    * */
    public Uri updateEmotion(int level) {
        // A local copy is preferred. For level 1 with no local file, the result is FILE_URL
        // followed by "version2_e1.gif". Uri.fromFile gives a file-scheme URI that Fresco reads
        // from disk.
        File file = loadResources("version2_e" + level);
        LogUtils.i("MainPageActivity", file.toString());
        //注意，一定要加fromFile
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        return (Uri.parse(URLConstant.FILE_URL + "version2_e" + level + ".gif"));
    }

    /* 使用fresco加载gif等动态图片
   * */
    public DraweeController buildController(Uri uri, DraweeController oldController) {
        // Auto-play makes the GIF animate as soon as it loads, with no separate start call.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(oldController)
                .setAutoPlayAnimations(true)
                .build();
        return controller;
    }

    /*一些关闭操作，释放资源
    * */
    public void stopAll() {
        // Releases the player, stops the recognizer and synthesizer if they exist, and clears
        // runing so that pending HTTP callbacks and restart paths do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (mIat != null) {
            mIat.stopListening();
        }
        if (mTts != null) {
            mTts.stopSpeaking();
        }
        runing = false;
    }

    /*状态切换调用此函数
    * STATE_NORMAL = 0x00;
    * STATE_LISTENING = 0x01;
    * STATE_SERVER_PROCESS = 0x02;
    * STATE_SYNTHESIZER = 0x03;
    * STATE_PLAYING = 0x04;
    * @param:
    * int state 为输入的状态共有5种
    * String q 为发送给服务器的提问文本
    * String a 为合成中语音中的文本
    * */
    public void changeState(int state, String q, String a) {
        // Only state chooses the label; the q and a arguments have no effect on what is shown.
        switch (state) {
            case STATE_NORMAL:
                loadingContent.setText("状态:等待说话...");
                break;
            case STATE_LISTENING:
                loadingContent.setText("状态:语音识别中...");
                break;
            case STATE_SERVER_PROCESS:
                loadingContent.setText("状态:服务器处理中...");
                break;
            case STATE_SYNTHESIZER:
                loadingContent.setText("状态:语音合成中...");
                break;
            case STATE_PLAYING:
                loadingContent.setText("状态:语音播放中...");
                break;
            default:
                break;
        }
    }

    /*访问服务器的接口封装
    * */
    public void connectToServer(String input, final Callback.CommonCallback callback) {
        // Builds a GET request with the user ID, a checksum from CHKUtil, a time string and the
        // URL-encoded text. The checksum and the time come from one Date, so they describe the
        // same moment. Encoding turns "hi there" into "hi+there".
        if (runing) {
            changeState(STATE_SERVER_PROCESS, input, "");
            Date date = new Date();
            String checkSum = CHKUtil.getCHKNum(date, userId);
            String time = CHKUtil.getTime(date);
            try {
                // UTF-8 is required on every Java platform, so this catch is not expected to run.
                // If it did, the raw text would be sent.
                input = URLEncoder.encode(input, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = URLConstant.CHAT_CONNECTION +
                    "?UserID=" + userId +
                    "&chk=" + checkSum +
                    "&time=" + time +
                    "&text=" + input;
            RequestParams params = new RequestParams(url);
            LogUtils.i(TAG, "connectToServer: " + url);
            x.http().get(params, callback);
        }
    }

    /*使用open api SDK接入服务器*/
    /*访问服务器的接口封装
    * */
    public void connectToServerOpenApi(String input, final Callback.CommonCallback callback) {
        // Puts the encoded text in the query string and passes the CHAT command and the user ID as
        // a map to OpenApiUtils. talkCallback receives the reply, and handleChatResultOpenApi
        // parses it.
        if (runing) {
            changeState(STATE_SERVER_PROCESS, input, "");
            try {
                input = URLEncoder.encode(input, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Map<String, String> paramMap = new HashMap<>();
            String url = OpenApiConstants.BASE_URL;
            url += "?";
            url += "text=" + input;

            paramMap.put("cmd", OpenApiUtils.Command.CHAT.toString());
            paramMap.put("userid", mainPageActivity.getApp().getUserId_2());
            OpenApiUtils.getInstance().callOpenApi(url, paramMap, null, false, 60000, callback);
        }
    }

    /*服务器返回json文件解析
       * @param:
       * String input 待解析的内容
       * @return string
       * */
    private String handleChatResultOpenApi(String input) {
        // Maps the return value to text. 0 gives the value of the first element read through
        // CommonResultUtils. -1 logs and uses chat_error. -3 gives a fixed reply, and any other
        // code gives the literal "Json". Any exception gives a fixed error text.
        String s;
        try {
            ReturnResultUtils rru = new ReturnResultUtils(input);
            switch (rru.getReturnValue()) {
                case 0: {
                    String json = rru.getElement(0);
                    CommonResultUtils cru = new CommonResultUtils(json);
                    String msgType = cru.getType();
                    String command = cru.getCmd();
                    String answer = cru.getValue();

                    if (msgType.equals("text")
                            && command.equals("")) {
                        //do everything you want
                    }
                    // The value is returned whatever its type and command are.
                    s = cru.getValue();
                    break;
                }
                case -1:
                    LogUtils.errLog(TAG, LogUtils.getErrorNumber(
                            getActivity(), getString(R.string.chat_error)), 6);
                    s = getString(R.string.chat_error);
                    break;
                case -3:
                    s = "我认识你";
                    break;
                default:
                    s = "Json";
            }
        } catch (Exception e) {
            e.printStackTrace();
            s = "返回错误结果";
        }

        return s;
    }

    /*访问服务器的接口封装
* */
    public void connectToVoiceServer(final Callback.CommonCallback callback, String voicePath) {
        if (runing) {
            // The text is empty here, so the URL ends in "&text=" while still carrying the same
            // user, checksum and time fields as connectToServer. The question travels as audio
            // instead.
            String input = "";
            changeState(STATE_SERVER_PROCESS, input, "");
            Date date = new Date();
            String checkSum = CHKUtil.getCHKNum(date, userId);
            String time = CHKUtil.getTime(date);
            try {
                input = URLEncoder.encode(input, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = URLConstant.CHAT_CONNECTION +
                    "?UserID=" + userId +
                    "&chk=" + checkSum +
                    "&time=" + time +
                    "&text=" + input;
            RequestParams params = new RequestParams(url);
            LogUtils.i(TAG, "connectToServer: " + url);
            // When a path is given, the clip is attached as the multipart field "voice", and
            // iformat and oformat are both set to "voice". Without a path, the POST carries only
            // the URL fields.
            if (!TextUtils.isEmpty(voicePath)) {
                params.setMultipart(true);
                params.addBodyParameter("voice", new File(voicePath));
                params.addBodyParameter("oformat", "voice");
                params.addBodyParameter("iformat", "voice");
            }
            x.http().post(params, callback);
        }
    }

    /*把content内容合成音频并播放，失败时改用讯飞合成
    * */
    private void myStartSynthesizer(final String content) {
        // Requests spoken audio for content through the parameter t; the File callback receives
        // the downloaded audio. On error the same text is spoken by the iFlytek synthesizer
        // instead. Cancellation does nothing, so neither speech nor a new listening round follows.
        RequestParams ttsRp = new RequestParams("http://192.168.1.140:11803/text-to-speech");
        ttsRp.addBodyParameter("t", content);
        x.http().get(ttsRp, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                playTTS(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                startSynthesizer(content);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void playTTS(File file) {
        // The face and label change before playback so they line up with the start of speech. A
        // new player is built each time because a released MediaPlayer cannot be reused. prepare
        // runs synchronously. If it throws, the exception is printed and no completion callback
        // runs, so listening does not restart.
        setSpeechEmotion();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setDataSource(file.toString());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setSpeechEmotion() {
        changeState(STATE_PLAYING, "", "");
        // nextInt(9) yields 0 to 8, so the speaking face is level 2 to 10; the calm level 1 is
        // never chosen here.
        int emotion = random.nextInt(9) + 2;
        setDefaultEmotion(emotion);
    }

    /*把content内容用讯飞合成音频并播放
    * */
    private void startSynthesizer(final String content) {
        // Creates a new cloud synthesizer on each call with a fixed voice, speed 50, volume 80 and
        // a file path for the audio. mSynListener restarts listening when it finishes. When runing
        // is false the call is skipped, so a fallback after stopping stays silent.
        if (runing) {
            changeState(STATE_SYNTHESIZER, "", content);
            // 合成音频
            mTts = SpeechSynthesizer.createSynthesizer(mainPageActivity, null);
            mTts.setParameter(SpeechConstant.VOICE_NAME, "aibabyxu");
            mTts.setParameter(SpeechConstant.SPEED, "50");
            mTts.setParameter(SpeechConstant.VOLUME, "80");
            mTts.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
            mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, "./sdcard/iflytek.pcm");
            mTts.startSpeaking(content, mSynListener);
        }
    }

    /* 录音启动，从手机麦克风输入
    * */
    public void startRecord() {
        // Creates a new recognizer for each round, set to dictation in Mandarin Chinese, with
        // results going to mRecoListener. Because it checks runing, every restart path ends once
        // the loop is stopped.
        if (runing) {
            // 初始化识别对象
            mIat = SpeechRecognizer.createRecognizer(mainPageActivity, null);
            //语言类型 zh_cn/en_us
            mIat.setParameter(SpeechConstant.DOMAIN, "iat");
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            mIat.setParameter(SpeechConstant.ACCENT, "mandarin ");
            // 开启语音识别
            mIat.startListening(mRecoListener);
        }
    }

    /* json 解析
    * */
    private String parseJsonToString(RecognizerResult results) {
        // Joins the word of every cw entry across all ws entries in order. For example, ws
        // [{cw:[{w:"你"}]},{cw:[{w:"好"}]}] yields "你好".
        if (sb.length() > 0) {
            sb.delete(0, sb.length());
        }
        rm = gson.fromJson(results.getResultString(), SpeechRecognitionResultModel.class);
        ArrayList<SpeechRecognitionResultModel.WSModel> ws = rm.getWs();
        for (SpeechRecognitionResultModel.WSModel wsm : ws) {
            ArrayList<SpeechRecognitionResultModel.WSModel.CWModel> cw = wsm.getCw();
            for (SpeechRecognitionResultModel.WSModel.CWModel cwm : cw) {
                sb.append(cwm.getW());
            }
        }
        LogUtils.i(TAG, "Question:" + sb.toString());
        return sb.toString();
    }

    /*服务器返回json文件解析
    * @param:
    * String input 待解析的内容
    * @return string
    * */
    private String handleChatResult(String input) {
        String s;
        try {
            JSONObject jsonObject = new JSONObject(input);
            int resultCode = jsonObject.getInt("return");
            switch (resultCode) {
                case 0:
                    LogUtils.i(TAG, "Emotion:" + jsonObject.getString("emotion"));
                    s = jsonObject.getString("answer");
                    break;
                case -1:
                    LogUtils.errLog(TAG, LogUtils.getErrorNumber(
                            getActivity(), getString(R.string.chat_error)), 6);
                    s = getString(R.string.chat_error);
                    break;
                case -3:
                    s = "我认识你";
                    break;
                default:
                    s = "Json";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            s = "JSON解析错误";
        }
        return s;
    }

    private void sendVoiceToServer(String usage, File file) {
        // The touch that started this recording cleared runing. Setting it again lets
        // connectToVoiceServer, called right after, and the chat callback go ahead.
        runing = true;
        RequestParams params = new RequestParams("http://203.0.113.10:11805/speaker-verification");
        params.setMultipart(true);
        //文件不为空且为test状态才能上传
        if (usage.equals("test")) {
            if (file != null) {
                params.addBodyParameter("file", file);
            }
        }
        params.addBodyParameter("type", usage);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                }
                parseResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, "onError: " + ex.toString());
                if (LandscapeFragment.this != null && LandscapeFragment.this.getActivity() != null) {
                    Toast.makeText(LandscapeFragment.this.getActivity(), "连接不上服务器哦", Toast.LENGTH_LONG).show();
                    String ttsMsg = "连接不上服务器哦";
                    myStartSynthesizer(ttsMsg);
                }
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Log.i(TAG, "onFinished: finish");
            }
        });
    }

    private String convertName(String name) {
        // Keeps the part after the first underscore when at least two characters follow it.
        // "abc_Tom" has its underscore at index 3, and 6 > 4, so the result is "Tom". "a_b" gives
        // 2 > 2, which is false, so it stays "a_b".
        return name.indexOf("_") != -1 && (name.length() - 1) > name.indexOf("_") + 1 ?
                name.substring(name.indexOf("_") + 1)
                : name;
    }


    private void parseResult(String result) {
        // These defaults mean that if "ret" cannot be read, the reply counts as a failure and the
        // no-voiceprint message is spoken. If ret is 0 but "subject" is missing, name stays empty
        // and waitResultThenSpeak never speaks.
        int ret = -1;
        String name = "";
        try {
            JSONObject object = new JSONObject(result);
            ret = object.getInt("ret");
            name = object.getString("subject");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            // "N/A" is matched regardless of case and makes the app say it does not know the
            // speaker; any other name is kept for the greeting.
            if (name.toUpperCase().equals("N/A")) {
                myStartSynthesizer("小影不认识你呢！");
            } else {
                voiceResult = name;
                waitResultThenSpeak();
            }
        } else {
            myStartSynthesizer("目前声纹库还没有资料呢");
        }
    }

    private void waitResultThenSpeak() {
        // Speaks only when both replies are present. voiceResult "abc_Tom" and chatResult "今天晴"
        // give "你好Tom,今天晴". Clearing both afterwards keeps a late repeat of either reply from
        // producing a second greeting.
        if (!TextUtils.isEmpty(chatResult) && !TextUtils.isEmpty(voiceResult)) {
            myStartSynthesizer("你好" + convertName(voiceResult) + "," + chatResult);
            voiceResult = null;
            chatResult = null;
        }
    }
}
