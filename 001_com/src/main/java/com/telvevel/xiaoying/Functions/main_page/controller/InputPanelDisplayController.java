/*
 * Drives the main chat page's bottom input area, switching between a text mode (input panel with
 * the edit field and plus button) and a voice mode (footer bar with the press-to-talk button). It
 * also toggles the function-pages panel and hides the soft keyboard. The current mode is kept in
 * inputState. Every switch goes through setInputMethod, which sets view visibility, the chat
 * list's bottom margin and the state of the activity's speech recognizer. All views are looked up
 * from the activity when the controller is built, so the activity's layout must already be set by
 * then.
 */
package com.telvevel.xiaoying.Functions.main_page.controller;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.main_page.View.MyListView;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.DensityUtils;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.beldevik.ripplebutton.record_btn_anim.RippleAnimButton;

public class InputPanelDisplayController implements View.OnClickListener{
    public final static int INPUT_TEXT = 21;
    public final static int INPUT_VOICE = 22;
    //用于区分voice btn 的非语音输入方式(从软键盘输入)从输入框输入还是从EditText输入
    public final static int INPUT_TEXT_EDITTEXT = 23;
    //current state
    private  int inputState = INPUT_TEXT;


    private static final String tag = InputPanelDisplayController.class.getSimpleName();
    //////////////////////////////////////////////////////////Main Page中的view
    private ImageButton ibVoiceBtn, ibPlusBtn, ibKB;
    private EmojiconEditText etInput;
    private RippleAnimButton rbInput;
    private Button btnSend;
    private LinearLayout llFuncPages;
    private LinearLayout inputPanel;
    private RelativeLayout rlFooter;
    private MyListView lv;
    private int inputPanelPaadingLeft = 0;
    private Context mContext;
    //////////////////////////////////////////////////////////Dialog & 键盘
    private InputMethodManager inputManager;
    private MainPageActivity mainPageActivity;
    private Dialog dialog;

    /**
     * Views are found and click listeners attached right away; creating this before the activity's
     * content view exists would leave the view fields null.
     */
    public InputPanelDisplayController(Context c,MainPageActivity mpa){
        this.mContext = c;
        this.mainPageActivity=mpa;
        initController();
    }

    /**
     * Forces text mode, which also stops speech recognition, and hides the function pages. It then
     * gives the voice button a listener that only shows info as a toast, or no listener when info
     * is empty, so the button can no longer switch to voice mode. It shows the disabled icon and
     * stores a per-day flag under "SPKEY_VOICE_RUN_OUT" followed by the activity's time string.
     */
    public void processVoiceRunOut(final String info) {
        String timeString = mainPageActivity.getTimeString();
        setInputMethod(INPUT_TEXT);
        llFuncPages.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(info)){
            ibVoiceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            ibVoiceBtn.setOnClickListener(null);
        }
        ibVoiceBtn.setImageResource(R.drawable.icon_chat_edit_space_voice_disable);
        //今日语音分析过载
        mainPageActivity.getPreferencesUtils().setBoolean("SPKEY_VOICE_RUN_OUT"+timeString,true);
    }
    ///////////////////////////////////////////////////////////////init
    private void initController() {
        //输入的管理器横跨整个view相关的类
        inputManager = (InputMethodManager) mainPageActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initInputComponentView();
        setOnClickListeners();
    }

    private void initInputComponentView() {
        ibVoiceBtn = (ImageButton) mainPageActivity.findViewById(R.id.voice_btn);
        etInput = (EmojiconEditText) mainPageActivity.findViewById(R.id.typing_space);
        rbInput= (RippleAnimButton) mainPageActivity.findViewById(R.id.press_talk_btn);
        ibKB = (ImageButton) mainPageActivity.findViewById(R.id.ib_kb);
        ibPlusBtn = (ImageButton) mainPageActivity.findViewById(R.id.plus_btn);
        btnSend = (Button) mainPageActivity.findViewById(R.id.send_btn);
        llFuncPages = (LinearLayout) mainPageActivity.findViewById(R.id.ll_func_pages);
        inputPanel = (LinearLayout) mainPageActivity.findViewById(R.id.input_panel);
        inputPanelPaadingLeft = inputPanel.getPaddingLeft();
        rlFooter = (RelativeLayout) mainPageActivity.findViewById(R.id.foot_bar);
        lv = (MyListView) mainPageActivity.findViewById(R.id.chat_board);
    }

    private void setOnClickListeners(){
        ibVoiceBtn.setOnClickListener(this);
        ibPlusBtn.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        ibKB.setOnClickListener(this);
    }

    /**
     * This controller is the click listener for the voice, plus, send and keyboard buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Goes through the same toggle as the voice button; from voice mode this returns to
            // text mode, and the ripple button is then reset.
            case R.id.ib_kb://从语音输入切换到键盘输入
                whenVoiceBtnClicked();
                rbInput.resetButtonState();
                break;
            case R.id.voice_btn://直接按语音按钮切换[语音输入]
                whenVoiceBtnClicked();
                break;
            case R.id.send_btn:
                mainPageActivity.whenSendBtnClicked();
                break;
            case R.id.plus_btn:
                whenPlusBtnClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only on ACTION_DOWN, so each touch gesture hides the keyboard and the function pages
     * once.
     */
    public void whenChatBoardTouched(View v,MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
            llFuncPages.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the state as text but only shows the plus button and hides the function pages; it does
     * not stop recognition or request focus, and the keyboard is left to the system.
     */
    public void whenTypeSpaceTouched(View v,MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            setInputMethod(INPUT_TEXT_EDITTEXT);
        }
    }
    public void hideFuncPage(){
        llFuncPages.setVisibility(View.GONE);
        hideKeyboard();
    }
    /**
     * setTextInput hides the function pages as one of its steps, so they must be made visible
     * after it, not before.
     */
    public void showFuncPage() {
        setTextInput();
        llFuncPages.setVisibility(View.VISIBLE);
        hideKeyboard();
    }
    /**
     * Opening the function pages always dismisses the keyboard, because the two are meant to be
     * mutually exclusive.
     */
    private void whenPlusBtnClicked(){
        taggleFuncPages();
        hideKeyboard();

    }
    /**
     * 键盘与功能界面的显示互斥
     */
    private void taggleFuncPages() {
        if(llFuncPages.getVisibility() == View.VISIBLE){
            llFuncPages.setVisibility(View.GONE);
        }else{
            llFuncPages.setVisibility(View.VISIBLE);
        }
    }

    private void whenVoiceBtnClicked(){
        switch (inputState) {
            case INPUT_TEXT://从输入框或者功能区切换到语音输入模式
                // The dialog appears only while the stored value is -1. Writing 1 right after
                // keeps it from coming back. Voice mode is entered either way, with the dialog
                // shown on top.
                if(mainPageActivity.getPreferencesUtils().getInt("firstclickvoicebutton") == -1 ){
                    showSexQueryDialog();
                    mainPageActivity.getPreferencesUtils().setInt("firstclickvoicebutton", 1);
                }
                setInputMethod(INPUT_VOICE);
                break;
            case INPUT_VOICE://语音输入模式切换到输入框输入
                setInputMethod(INPUT_TEXT);
                break;
            default:
                break;
        }
    }
    private void showSexQueryDialog() {
        // Kept in a field so that listener l can dismiss it. Outside touches do not cancel it, so
        // a choice has to be made.
        dialog = new Dialog(mainPageActivity, R.style.Theme_SexQueryDialog);
        View view = View.inflate(mainPageActivity, R.layout.dialog_sex_query, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Button btnMale = (Button) dialog.findViewById(R.id.btn_male);
        Button btnFemale = (Button) dialog.findViewById(R.id.btn_female);
        btnMale.setOnClickListener(l);
        btnFemale.setOnClickListener(l);
        dialog.show();
    }

    private View.OnClickListener ibVoiceBtnDisableListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 选择sex的dialog
     */
    View.OnClickListener l = new View.OnClickListener() {

        // Passes the label of the pressed button to the activity, then closes the dialog held in
        // the dialog field.
        @Override
        public void onClick(View v) {
            String sex = "";
            if (v.getId() == R.id.btn_male) {
                sex = "男";
            } else if (v.getId() == R.id.btn_female) {
                sex = "女";
            }
            mainPageActivity.updateSex(sex);
            dialog.dismiss();
        }
    };

    /**
     * Unknown values are ignored. After any call, inputState is only ever INPUT_TEXT or
     * INPUT_VOICE, and whenVoiceBtnClicked toggles between those two.
     */
    public void setInputMethod(int i) {
        switch (i) {
            case INPUT_TEXT:
                inputState = INPUT_TEXT;
                setTextInput();
                break;
            case INPUT_VOICE:
                inputState = INPUT_VOICE;
                setVoiceInput();
                break;
            case INPUT_TEXT_EDITTEXT:
                inputState = INPUT_TEXT;
                setTextInputByEditText();
                break;
            default:
                break;
        }
    }

    //处理从EditText页面输入消息
    private void setTextInputByEditText() {
        ibPlusBtn.setVisibility(View.VISIBLE);
        llFuncPages.setVisibility(View.GONE);
    }

    //切换到输入框输入
    private void setTextInput() {
        // Brings back the input panel and hides the voice footer and the function pages. It stops
        // the recognizer held by the activity's voice button manager, and clears the list margin
        // that voice mode added.
        inputPanel.setVisibility(View.VISIBLE);
        ibPlusBtn.setVisibility(View.VISIBLE);
        rlFooter.setVisibility(View.GONE);
        llFuncPages.setVisibility(View.GONE);
        etInput.requestFocus();
        //停止asr
        mainPageActivity.getVoiceBtnManager().getVrh().stop();
        setBottomMargin(0);
    }

    //切换到语音输入
    private void setVoiceInput() {
        // Replaces the input panel with the footer. It reserves 60 dp, converted to pixels for the
        // device, under the chat list so the footer does not cover the last messages.
        inputPanel.setVisibility(View.GONE);
        ibPlusBtn.setVisibility(View.GONE);
        rlFooter.setVisibility(View.VISIBLE);
        llFuncPages.setVisibility(View.GONE);
        setBottomMargin(DensityUtils.dip2px(mContext, 60));
        hideKeyboard();
    }

    private void setBottomMargin(int margin) {
        //为ListView底部添加空白，以免用以替代input panel
        ViewGroup.MarginLayoutParams ll = (ViewGroup.MarginLayoutParams) lv.getLayoutParams();
        ll.setMargins(0, 0, 0, margin);
    }
    
    @TargetApi(3)
    public void hideKeyboard(){
        // Uses the edit field's window token, so this works only while that field is attached to a
        // window.
        inputManager.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }
    
    @TargetApi(3)
    public void showKeyboard(){
        // SHOW_FORCED asks the input method to open the keyboard even though it was not opened by
        // the user.
        inputManager.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
    }

}
