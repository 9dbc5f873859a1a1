/*
 * A push-to-talk button driven by a three-state machine: normal, recording and want-cancel.
 * ACTION_DOWN starts a MediaRecorder writing an AMR-NB file and posts a tick every 100 ms, which
 * updates the dialog's level and ends the recording at the maximum length. Moves above the button
 * switch between recording and cancel. UP or CANCEL hands the file to the listener, drops it as
 * too short, or deletes it. changeState alone sets the button text and dialog mode, and
 * stopRecorder always removes the tick before freeing the recorder.
 */
package com.telvevel.xiaoying.Functions.main_page.RecordBtn;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.telvevel.xiaoying.Constants.Constants;

import java.io.File;
import java.util.UUID;

/**
 * Press and hold to record, release to finish, slide up to cancel. The recording dialog follows
 * the state; the listener gets the finished file and its length in seconds.
 */
public class RecordBtn extends Button {
    public interface RecordBtnListener {
        void onAudioRecordStart();

        void onAudioRecordFinish(float seconds, String filePath);

        void onReachMaxRecordDuration();
    }

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_CANCEL = 3;
    /**
     * Both in milliseconds: a recording under 0.6 s is deleted on release, and at 60 s the tick
     * ends it by itself.
     */
    private static final long MIN_DURATION = 600;
    private static final long MAX_DURATION = 60 * 1000;
    /**
     * Scaled by screen density in onTouchEvent; at density 2.0, a finger more than 100 px above
     * the top edge means cancel.
     */
    private static final int CANCEL_DISTANCE_DP = 50;

    private int state = STATE_NORMAL;
    private RecordBtnListener recordBtnListener;
    private DialogManager dialogManager;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops a tick that was already queued when the state went back to normal.
            if (state == STATE_NORMAL) {
                return;
            }
            if (System.currentTimeMillis() - startTime >= MAX_DURATION) {
                // At the maximum length the file is kept whatever MIN_DURATION says. The listener
                // gets the file from finish first, then the max-duration callback.
                finish(true);
                if (recordBtnListener != null) {
                    recordBtnListener.onReachMaxRecordDuration();
                }
                return;
            }
            try {
                // getMaxAmplitude peaks at 32767, so the integer level runs 1 to 7. For example,
                // 16384 gives 7*16384/32768+1 = 3+1 = 4. A failure is only logged, so the tick
                // keeps rescheduling.
                dialogManager.updateVoiceLevel(7 * recorder.getMaxAmplitude() / 32768 + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-posting keeps updates at about ten a second until stopRecorder removes the tick.
            handler.postDelayed(this, 100);
        }
    };

    public RecordBtn(Context context) {
        this(context, null);
    }

    public RecordBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialogManager = new DialogManagerMainpageImpl(context, 0);
        setText("按住 说话");
    }

    public void setRecordBtnListener(RecordBtnListener recordBtnListener) {
        this.recordBtnListener = recordBtnListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves only count once recording has started; if start failed, the state stays
                // normal and the rest of the gesture is ignored.
                if (state != STATE_NORMAL) {
                    // getY is measured from the button's top, so negative values are above it.
                    boolean cancel = event.getY() < -CANCEL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                    changeState(cancel ? STATE_WANT_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After the tick has ended a maximum-length recording the state is already normal,
                // so releasing does nothing more.
                if (state == STATE_RECORDING) {
                    finish(System.currentTimeMillis() - startTime >= MIN_DURATION);
                } else if (state == STATE_WANT_CANCEL) {
                    // Cancel stops the recorder, deletes the partial file and closes the dialog,
                    // and the listener is never told.
                    stopRecorder();
                    new File(filePath).delete();
                    dialogManager.dismissDialog();
                    changeState(STATE_NORMAL);
                }
                break;
            default:
                break;
        }
        // Passing the event to super keeps Button's own pressed-state and click handling.
        return super.onTouchEvent(event);
    }

    private void start() {
        // A random UUID name gives each recording its own file.
        filePath = Constants.buildVoiceChatPath() + UUID.randomUUID().toString() + ".amr";
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the state stays normal and onAudioRecordStart is not called; the dialog
            // only shows its not-prepared mode.
            recorder = null;
            dialogManager.showRecordingDialog();
            dialogManager.notPrepared();
            return;
        }
        if (recordBtnListener != null) {
            recordBtnListener.onAudioRecordStart();
        }
        // startTime is set after onAudioRecordStart returns, so time spent in that callback is not
        // counted.
        startTime = System.currentTimeMillis();
        dialogManager.showRecordingDialog();
        changeState(STATE_RECORDING);
        handler.postDelayed(tick, 100);
    }

    /**
     * Stops recording; a long enough one goes to the listener, a short one is dropped.
     */
    private void finish(boolean keep) {
        // Length is measured before stopping; for example, 2500 ms gives 2.5 seconds.
        float seconds = (System.currentTimeMillis() - startTime) / 1000f;
        stopRecorder();
        changeState(STATE_NORMAL);
        if (keep) {
            dialogManager.dismissDialog();
            if (recordBtnListener != null) {
                recordBtnListener.onAudioRecordFinish(seconds, filePath);
            }
        } else {
            // A short recording switches the dialog to its too-short mode instead of dismissing
            // it, and the file is deleted.
            dialogManager.tooShort();
            new File(filePath).delete();
        }
    }

    private void stopRecorder() {
        // Removing the tick first stops it polling a recorder that is being released.
        handler.removeCallbacks(tick);
        if (recorder != null) {
            try {
                // stop throws when no valid audio was captured, for example right after start;
                // catching it lets release still run.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    private void changeState(int newState) {
        // Returning on the same state skips repeated setText and dialog calls during ACTION_MOVE,
        // which fires many times per gesture.
        if (state == newState) {
            return;
        }
        state = newState;
        if (newState == STATE_NORMAL) {
            setText("按住 说话");
        } else if (newState == STATE_RECORDING) {
            setText("松开 结束");
            dialogManager.recording();
        } else {
            setText("松开手指，取消发送");
            dialogManager.wantToCancel();
        }
    }
}
