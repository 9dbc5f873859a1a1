/*
 * Binds the press_talk_btn ripple button to a VoiceRecognizeHelper. Each click goes to the
 * helper's click(), which decides whether to start or stop recognition. The helper then calls
 * startRecord, rmsChanged and endRecord to move the button into its ripple state, feed it live
 * sound levels, and reset it.
 */
package com.telvevel.xiaoying.Functions.voice_recognize_bd;

import android.view.View;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.R;
import com.beldevik.ripplebutton.record_btn_anim.RippleAnimButton;

/**
 *
 写在前面：
 识别模块与其它模块的关联点是 MainPageActivity.userSay(final String question,final String path)
 *
 * 录音动画按钮 交互设置
 * ----------------------------------------------------->
 * 单击开始录音，再次单击或说话结束后结束录音
 *
 */

public class VoiceBtnManager {
    RippleAnimButton voiceBtn;
    VoiceRecognizeHelper vrh;
    public VoiceBtnManager(MainPageActivity activity){
        voiceBtn = (RippleAnimButton)activity.findViewById(R.id.press_talk_btn);
        // Passing this manager lets the helper's recognition callbacks drive the button. getVrh
        // exposes the same helper instance to callers outside this class.
        vrh = new VoiceRecognizeHelper(this,activity);
        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vrh.click();
            }
        });
    }

    public void startRecord() {
        voiceBtn.setState(RippleAnimButton.State.RIPPLE);
    }

    public void rmsChanged(float rmsdB) {
        voiceBtn.onRmsChanged(rmsdB);
    }

    public void endRecord() {
        voiceBtn.resetButtonState();
    }

    public VoiceRecognizeHelper getVrh(){
        return vrh;
    }
}
