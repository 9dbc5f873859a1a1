/*
 * Shows a recording dialog anchored to the bottom of the screen, with a countdown that starts at
 * 00:59 and drops by one second per tick. Its label text and colour change for the recording,
 * cancel, too-short and not-prepared states. setRecordingDialog builds the dialog and binds its
 * views only once. The label and state methods read those views, so showRecordingDialog must run
 * before them. A Timer thread lowers timeLen and posts the text to the UI thread through timerTv.
 */
package com.telvevel.xiaoying.Functions.main_page.RecordBtn;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DialogManagerMainpageImpl implements DialogManager {
    private Dialog mDialog;
    private TextView mLable;
    private Context mContext;

    // recording layout
    private TextView timerTv;
    private SimpleDraweeView emotionAnim;

    // short_warning layout
    private LinearLayout contentLy;
    private LinearLayout shortWarning;

    private Timer timer;
    private TimerTask task;

    private int margin = 0;
    /**
     * Seconds left in the countdown. The Timer thread writes it, and each show resets it to 60.
     */
    private int timeLen = 0;

    /**
     * margin_ becomes the window's y attribute, its offset from the bottom edge, applied when the
     * dialog is first built.
     */
    public DialogManagerMainpageImpl(Context context,int margin_) {
        mContext = context;
        margin = margin_;
    }

    @Override
    public void showRecordingDialog() {
        LogUtils.i("MainPageActivity", "showRecordingDialog performed:");
        setRecordingDialog();
        timeLen = 60;
        // The task runs at once and then every 1000 ms. The first run lowers 60 to 59 and shows
        // 00:59.
        task = new TimerTask() {
            @Override
            public void run() {
                timeLen--;
                // At 0 the text reads 00:00. The next tick takes the count to -1 and cancels the
                // task. The Timer itself is cancelled only by dismissDialog or the next show.
                if (timeLen < 0) {
                    task.cancel();
                } else {
                    final int timeMin = timeLen/60;
                    final int timeSec = timeLen%60;
                    LogUtils.i("MainPageActivity","timeLen:" + timeLen);
                    // The task runs on the Timer's background thread, so the view update is posted
                    // to the UI thread.
                    timerTv.post(new Runnable() {
                        @Override
                        public void run() {
                            String time = String.format("%02d:%02d", timeMin, timeSec);
                            timerTv.setText(time);
                        }
                    });
                }
            }
        };
        // The previous Timer is cancelled so that repeated shows don't leave two threads lowering
        // the same timeLen.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(task, 0, 1000);

        mDialog.show();
    }

    @Override
    public void setRecordingDialog() {
        // Views are bound only on the first call, so the margin is applied once.
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.Theme_AudioDialog);
            mDialog.setContentView(R.layout.dialog_recording_mainpage);

            contentLy = (LinearLayout) mDialog.findViewById(R.id.contentLy);
            emotionAnim = (SimpleDraweeView) mDialog.findViewById(R.id.record_btn_emotion_anim);
            timerTv = (TextView) mDialog.findViewById(R.id.timer);
            mLable = (TextView) mDialog.findViewById(R.id.mLable);
            shortWarning = (LinearLayout) mDialog.findViewById(R.id.short_warning);

            // Level 1 loads the emotion GIF named version2_e1.
            setDefaultEmotion(1);

            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.y = margin;
            mDialog.onWindowAttributesChanged(lp);
        }
    }

    @Override
    public void dismissDialog() {
        // This stops the countdown and closes the dialog. It then restores the views that tooShort
        // hid, so the next show starts in the normal layout. An IllegalArgumentException is caught
        // and ignored.
        try {
            if (mDialog != null && mDialog.isShowing()) {
                shortWarning.setVisibility(View.GONE);
                timer.cancel();
                mDialog.dismiss();
                contentLy.setVisibility(View.VISIBLE);
                emotionAnim.setVisibility(View.VISIBLE);
            }
        } catch (IllegalArgumentException e) {

        }

    }

    @Override
    public void updateVoiceLevel(int level) {
    }

    @Override
    public void wantToCancel() {
        mLable.setTextColor(mContext.getResources().getColor(R.color.text_record_cancel));
        mLable.setText(mContext.getString(R.string.record_cancel));
    }

    @Override
    public void recording() {
        mLable.setTextColor(mContext.getResources().getColor(R.color.black));
        mLable.setText(mContext.getString(R.string.record_recording));
    }

    @Override
    public void tooShort() {
        // Cancels only the task, which freezes the displayed time. The Timer stays alive until
        // dismissDialog.
        if (task != null) {
            task.cancel();
        }
        contentLy.setVisibility(View.INVISIBLE);
        emotionAnim.setVisibility(View.INVISIBLE);
        shortWarning.setVisibility(View.VISIBLE);

        mLable.setTextColor(mContext.getResources().getColor(R.color.black));
        mLable.setText(mContext.getString(R.string.record_short));
    }

    @Override
    public void notPrepared() {
        mLable.setTextColor(mContext.getResources().getColor(R.color.black));
        mLable.setText(mContext.getString(R.string.record_not_prepared));
    }

    /**
     * Returns the File for the expected GIF path, whether or not the file exists.
     */
    private File loadResources(String fileName){
        String bathPath = Constants.buildFilesPath();
        String path = bathPath + fileName + ".gif";
        File file = new File(path);
        return file;
    }

    private void setDefaultEmotion(int num) {
        emotionAnim.setController(buildController(updateEmotion(num), emotionAnim.getController()));
    }

    /**
     * Prefers the local file. If it is missing, the same name is taken from the remote base URL,
     * so level 1 gives version2_e1.gif in both cases.
     */
    public Uri updateEmotion(int level) {
        File file = loadResources("version2_e" + level);
        LogUtils.i("MainPageActivity", file.toString());
        if (file.exists()) {
            return Uri.fromFile(file);
        } else {
            return Uri.parse(URLConstant.FILE_URL + "version2_e" + level + ".gif");
        }
    }

    /**
     * Passing the old controller lets Fresco reuse it. Autoplay starts the GIF animation once it
     * loads.
     */
    public DraweeController buildController(Uri uri, DraweeController oldController) {
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
                .setOldController(oldController)
                .setAutoPlayAnimations(true)
                .build();
        return controller;
    }

}
