/*
 * Declares the callbacks a record button uses to drive its dialog: show it, set it up, dismiss it,
 * and switch among recording, cancel, too-short and not-prepared states.
 */
package com.telvevel.xiaoying.Functions.main_page.RecordBtn;

public interface DialogManager {

    // 展示录音dialog
    public void showRecordingDialog();

    // 设置相关东西，教资源文件加载到对应
    public void setRecordingDialog();

    // 取消录音
    public void dismissDialog();

    // 更新音量大小
    public void updateVoiceLevel(int level);

    // 用户想取消录音
    public void wantToCancel();

    // 录音正常
    public void recording();

    // 用户录音时间太短
    public void tooShort();

    // 语音权限不开启
    public void notPrepared();

}
