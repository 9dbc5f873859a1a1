/*
 * Records training samples for one voiceprint subject and uploads them to the speaker-verification
 * server. The subject is 000 plus VOICE_NUM, an underscore and VOICE_NAME, the same form the main
 * list parses. On entry the activity posts clean to drop that subject's old samples, and each
 * recording RecordBtn finishes is posted as train. The server's reply message gives the sample
 * count, which is shown on three indicators. Cancel, the toolbar arrow and the back key post clean
 * again, and a later clean success closes the screen.
 */
package com.telvevel.xiaoying.Functions.voice_recognition;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.Functions.main_page.RecordBtn.RecordBtn;
import com.telvevel.xiaoying.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VoiceRecognitionRecordActivity extends Activity implements View.OnClickListener{

    private TextView voiceIndicator1;
    private TextView voiceIndicator2;
    private TextView voiceIndicator3;
    private RecordBtn recordBtn;
    private Button finishBtn;
    private Button cancelBtn;
    private TextView backTitle;
    private ImageView backNaviBtn;
    private String voiceOwner = "default";
    /**
     * Stays -1 when the intent carries no VOICE_NUM.
     */
    private int voiceNum = -1;
    /**
     * Stays -1 until a train reply succeeds; onClick compares it with 3 before allowing finish.
     */
    private int recordTimes = -1;
    private String TAG = "TAG";
    /**
     * True until the clean sent from initData succeeds. That first success only clears the flag,
     * and any later clean success finishes the activity.
     */
    private boolean enterPageClean = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recognition_record_voice);
        initView();
        initData();
        initLisenter();
    }

    private void initLisenter() {
        finishBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        recordBtn.setRecordBtnListener(recordBtnListener);
        backNaviBtn.setOnClickListener(this);
        backTitle.setOnClickListener(this);
    }

    private void initData() {
        voiceOwner = getIntent().getStringExtra(VoiceRecognitionMainActivity.VOICE_NAME);
        voiceNum = getIntent().getIntExtra(VoiceRecognitionMainActivity.VOICE_NUM,-1);
        // Clears the server's samples for this subject before recording starts, so the count
        // begins from nothing.
        connectToServer("clean", null);
    }

    private void initView() {
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("录制声纹");
        voiceIndicator1 = (TextView) findViewById(R.id.voice_indicator_1);
        voiceIndicator2 = (TextView) findViewById(R.id.voice_indicator_2);
        voiceIndicator3 = (TextView) findViewById(R.id.voice_indicator_3);
        finishBtn = (Button) findViewById(R.id.finish_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        recordBtn = (RecordBtn) findViewById(R.id.record_btn);
        backNaviBtn = (ImageView) findViewById(R.id.toolbar_navigation);
        backTitle = (TextView) findViewById(R.id.toolbar_title);
    }

    /**
     * usage is the request type, and only train and test attach the audio file, and only when one
     * is given, so clean calls pass null.
     */
    private void connectToServer(final String usage, File audioFile){
        RequestParams params = new RequestParams("http://203.0.113.10:11805/speaker-verification");
        params.setMultipart(true);
        if ((usage.equals("train") || usage.equals("test")) && audioFile != null) {
            params.addBodyParameter("file",audioFile);
        }
        params.addBodyParameter("type",usage);
        // For example, voiceNum 2 and owner Bob give 0002_Bob.
        params.addBodyParameter("subject","000"+voiceNum+"_"+voiceOwner);
        Log.i(TAG, "connectToServer: subject:"+"000"+voiceNum+"_"+voiceOwner + " type:"+usage);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (usage.equals("train")) {
                    onSendVoiceSuccess(result);
                }else if (usage.equals("clean")){
                    // This tells the entry clean apart from the clean sent by cancel, the arrow or
                    // the back key.
                    if (!enterPageClean) {
                        finish();
                    }else {
                        enterPageClean = false;
                    }
                }
                Log.i(TAG, "onSuccess: "+result+" subject:"+"000"+voiceNum+"_"+voiceOwner);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, "onError: " + ex.toString());
                if (usage.equals("train")) {
                    Toast.makeText(VoiceRecognitionRecordActivity.this, "上传失败:"+ex.toString(), Toast.LENGTH_LONG).show();
                }else {
                    // Any failed request other than train, including clean, shows the
                    // delete-failure text, and the screen stays open.
                    Toast.makeText(VoiceRecognitionRecordActivity.this, "删除样本音频失败:"+ex.toString(), Toast.LENGTH_LONG).show();
                }
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Log.i(TAG, "onFinished: finish");
            }
        });
    }

    /**
     * ret 0 means the sample was accepted, and message is read as the number of samples stored. If
     * the body is not JSON or lacks a key, ret stays -1 and the failure toast shows whatever msg
     * held.
     */
    private void onSendVoiceSuccess(String result) {
        int ret = -1;
        String msg = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            ret = jsonObject.getInt("ret");
            msg = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (ret == 0){
            int cur = Integer.parseInt(msg);
            // For example, message 2 lights two indicators, and the finish button still refuses
            // until 3 arrives.
            recordTimes = cur;
            showVoiceIndicator(cur);
            if (cur == 3) {
                Toast.makeText(this,"完成上传测试数据",Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(this,"上传成功",Toast.LENGTH_LONG).show();
            }
        }else {
            Toast.makeText(this,"上传失败:"+msg,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 1 to 3 light that many indicators from the left, and any other number, 0 included, lights
     * none. Bounds are set because setCompoundDrawables draws with the bounds it is given.
     */
    private void showVoiceIndicator(int num){
        Drawable indicatorRecorded = getResources().getDrawable(R.drawable.bg_voice_indicator_recorded);
        Drawable indicatorNotRecorded = getResources().getDrawable(R.drawable.bg_voice_indicator_not_recorded);
        indicatorRecorded.setBounds(0,0,indicatorRecorded.getMinimumWidth(),indicatorRecorded.getMinimumHeight());
        indicatorNotRecorded.setBounds(0,0,indicatorNotRecorded.getMinimumWidth(),indicatorNotRecorded.getMinimumHeight());
        switch (num) {
            case 1:
                voiceIndicator1.setCompoundDrawables(null,indicatorRecorded,null,null);
                voiceIndicator2.setCompoundDrawables(null,indicatorNotRecorded,null,null);
                voiceIndicator3.setCompoundDrawables(null,indicatorNotRecorded,null,null);
                break;
            case 2:
                voiceIndicator1.setCompoundDrawables(null,indicatorRecorded,null,null);
                voiceIndicator2.setCompoundDrawables(null,indicatorRecorded,null,null);
                voiceIndicator3.setCompoundDrawables(null,indicatorNotRecorded,null,null);
                break;
            case 3:
                voiceIndicator1.setCompoundDrawables(null,indicatorRecorded,null,null);
                voiceIndicator2.setCompoundDrawables(null,indicatorRecorded,null,null);
                voiceIndicator3.setCompoundDrawables(null,indicatorRecorded,null,null);
                break;
            default:
                voiceIndicator1.setCompoundDrawables(null,indicatorNotRecorded,null,null);
                voiceIndicator2.setCompoundDrawables(null,indicatorNotRecorded,null,null);
                voiceIndicator3.setCompoundDrawables(null,indicatorNotRecorded,null,null);
                break;
        }
    }

    private RecordBtn.RecordBtnListener recordBtnListener = new RecordBtn.RecordBtnListener() {
        @Override
        public void onAudioRecordStart() {

        }

        @Override
        public void onAudioRecordFinish(float recordTime, String audioFilePath) {
            // Each finished recording is uploaded at once as one train sample.
            connectToServer("train", new File(audioFilePath));
        }

        @Override
        public void onReachMaxRecordDuration() {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends clean, and then the default back handling still runs.
            connectToServer("clean", null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_btn:
                // recordTimes only changes on train replies, so the button stays blocked until the
                // server reports three samples.
                if (recordTimes < 3){
                    Toast.makeText(this,"需要输入三次音频样本",Toast.LENGTH_LONG).show();
                }else {
                    finish();
                }
                break;
            case R.id.cancel_btn:
                // Does not close the screen directly; it closes once this clean succeeds, because
                // enterPageClean is already false by then.
                connectToServer("clean", null);
                break;
            case R.id.toolbar_navigation:
                connectToServer("clean", null);
                break;
        }
    }
}
