/*
 * Fills the phrase page: each phrase becomes a clickable TextView, and the views are packed into
 * rows across a FuncViewGroup and padded so each row spreads over the available width. The default
 * click handler logs the tapped phrase as an event. If the phrase is one of five fixed ones, it
 * plays an emotion animation for the current role. Any other phrase is inserted into the chat as a
 * message, and the function page is hidden.
 */
package com.telvevel.xiaoying.Functions.main_page.controller;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.DensityUtils;
import com.telvevel.xiaoying.Views.FuncViewGroup;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class FuncXiangdaoController {

    private FuncViewGroup mFuncViewGroup;
    private FuncPagerController mFpc;

    /**
     * Emotion codes that showEmotionAni maps to the animation file name suffix.
     */
    private static final int HAPPY = 1;
    private static final int ANGER = 2;
    private static final int FEAR = 3;
    private static final int SORROW = 4;
    private static final int TERROR = 5;

    /**
     * Static but assigned in every constructor call: 5 dp converted to pixels for the current
     * display.
     */
    private static int DEFAULT_VERTICAL_PADDING;
    /**
     * Horizontal padding in pixels given to each phrase before measuring. WIDTHMARGIN is taken off
     * it per side when rows are justified.
     */
    private static final int DEFAULTPADDING = 20;
    private static final int WIDTHMARGIN = 10;
    private static final int DEFAULT_PADDING_IN_DP = 5;

    public static final String[] subFuncMode = new String[]{
        "来，给爷笑一个",
        "一秒钟流眼泪",
        "看到鬼你会害怕么",
        "传说中有一种样子叫做惊讶",
        "发脾气会不会"
    };
    /**
     * Parallel to subFuncMode: the phrase at index i triggers the emotion at mode[i].
     */
    int[] mode = new int[]{HAPPY, SORROW, FEAR, TERROR, ANGER};

    private MainPageActivity mMainPageActivity;

    public FuncXiangdaoController(MainPageActivity mainPageActivity,
                                  FuncViewGroup fvgXiaodao) {
        mMainPageActivity = mainPageActivity;
        mFuncViewGroup = fvgXiaodao;
        mFpc = mMainPageActivity.getFpc();
        DEFAULT_VERTICAL_PADDING = DensityUtils.dip2px(mMainPageActivity, DEFAULT_PADDING_IN_DP);
    }

    /**
     * Relies on mFpc, taken from the activity in the constructor, for the FunctionController
     * callback and the input panel; phrases that match subFuncMode never reach the chat.
     */
    private View.OnClickListener mDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = ((TextView) v).getText().toString();
            TCAgent.onEvent(mMainPageActivity, text);
            boolean isSubFuncMode = processSubFunc(text);
            if(!isSubFuncMode) {
                ChatMessage newMsg = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0", 769, text, "");
                FunctionController.FCCallback callback = mFpc.getFc().new FCCallback();
                mMainPageActivity.insertMsgWithTyping(newMsg, callback);
                mFpc.getmIpdc().hideFuncPage();
            }
        }
    };


    public void constructXiaodaoPage(List<String> saying){
        constructXiaodaoPage(saying, mDefaultListener);
    }

    public void constructXiaodaoPage(String[] saying){
        constructXiaodaoPage(saying, mDefaultListener);
    }

    /**
     * Converts the list to an array of the same order and size for the array overload.
     */
    public void constructXiaodaoPage(List<String> saying, View.OnClickListener listener){
        String[] strs = saying.toArray(new String[saying.size()]);
        constructXiaodaoPage(strs, listener);
    }

    /**
     * Each call replaces the page's contents, since removeAllViews runs first. The TextViews are
     * not added here; setPadding adds them row by row, and an empty array leaves the group visible
     * but empty.
     */
    public void constructXiaodaoPage(String[] saying, View.OnClickListener listener){
        mFuncViewGroup.setVisibility(View.VISIBLE);
        mFuncViewGroup.removeAllViews();
        TextView[] tvs = new TextView[saying.length];
        for(int i = 0; i < saying.length; i++){
            TextView tv = new TextView(mMainPageActivity);
            tv.setText(saying[i]);
            tv.setTextSize(16);
            tv.setTextColor(mMainPageActivity.getResources().getColor(R.color.textXiangdao));
            tv.setPadding(DEFAULTPADDING, DEFAULT_VERTICAL_PADDING, DEFAULTPADDING,
                    DEFAULT_VERTICAL_PADDING);
            tv.setOnClickListener(listener);
            tvs[i] = tv;
        }
        setPadding(tvs, listener);
    }

    /**
     * Greedy row packing: the width available is the screen width minus the group's left and right
     * margins. Phrases are added to the current row until the next one would overflow it, and then
     * that row is justified and a new row starts with the overflowing phrase.
     */
    private void setPadding(TextView[] tvs, View.OnClickListener listener){

        int screenWidth = AppApplication.getInstance().getScreenWidth();
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams )mFuncViewGroup.getLayoutParams();
        int vpLeftMargin = p.leftMargin;
        int vpRightMargin = p.rightMargin;
        int vpWidth = screenWidth-vpLeftMargin-vpRightMargin;
        int tvTotalWidthInRow = 0;
        int startInRow = 0;
        for (int i = 0; i < tvs.length; i++) {
            TextView tv = tvs[i];
            // (1 << 30) - 1 is the largest size a MeasureSpec can hold, so AT_MOST with it gives
            // each TextView its natural single-line width.
            int wSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,
                    View.MeasureSpec.AT_MOST);
            int hSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,
                    View.MeasureSpec.AT_MOST);
            tv.measure(wSpec, hSpec);
            int tvWidth = tv.getMeasuredWidth();
            // If the very first phrase is already wider than the row, lastInRow becomes -1. The
            // row flushed here is then empty, and setPaddingInRow adds nothing for it.
            if(tvTotalWidthInRow+tvWidth>vpWidth){
                int lastInRow = i-1;
                setPaddingInRow(tvs, tvTotalWidthInRow, startInRow, lastInRow, vpWidth);
                tvTotalWidthInRow = tvWidth;
                startInRow = i;
            }else{
                tvTotalWidthInRow += tvWidth;
            }
            // The final phrase always flushes the row it ended up in, so every view is added
            // exactly once.
            if(i == tvs.length-1){
                int lastTvIdxOfRow = i;
                setPaddingInRow(tvs, tvTotalWidthInRow, startInRow, lastTvIdxOfRow, vpWidth);
            }
        }
    }

    /**
     * Spreads a row's leftover width evenly as side padding. Example: vpWidth 1000 with three
     * phrases measuring 880 in total gives unused 120, so the padding is 10 + 120/(3*2) = 30 per
     * side. Each view grows by 20, to 940 in all, leaving WIDTHMARGIN on each side of every view;
     * integer division rounds down.
     */
    private void setPaddingInRow(TextView[] tvs, int tvTotalWidth, int startTvIdxOfRow, int lastTvIdxOfRow, int vpWidth){
        int unusedSpace = vpWidth-tvTotalWidth;
        int paddingSum = DEFAULTPADDING-WIDTHMARGIN;
        int count = lastTvIdxOfRow+1-startTvIdxOfRow;
        // An empty row (count 0) would divide by zero, so it keeps the base padding and its loop
        // adds no views.
        if(count == 0){
            paddingSum += 0;
        }else{
            paddingSum += unusedSpace/(count*2);
        }
        for(int i = startTvIdxOfRow; i <= lastTvIdxOfRow; i++){
            TextView tv = tvs[i];
            tv.setPadding(paddingSum, DEFAULT_VERTICAL_PADDING, paddingSum, DEFAULT_VERTICAL_PADDING);
            tv.setBackgroundResource(R.drawable.bg_press_xditem);
            mFuncViewGroup.addView(tv);
        }
    }

    /**
     * Unknown emotion codes play nothing.
     */
    private void showEmotionAni(int emotion, int roleId) {
        switch(emotion){
            case HAPPY:
                mMainPageActivity.startEmotionAni(getResIdByStr(roleId, "happy"));
                break;
            case ANGER:
                mMainPageActivity.startEmotionAni(getResIdByStr(roleId, "anger"));
                break;
            case FEAR:
                mMainPageActivity.startEmotionAni(getResIdByStr(roleId, "fear"));
                break;
            case SORROW:
                mMainPageActivity.startEmotionAni(getResIdByStr(roleId, "sorrow"));
                break;
            case TERROR:
                mMainPageActivity.startEmotionAni(getResIdByStr(roleId, "terror"));
                break;
            default:break;
        }
    }

    /**
     * Builds the animation location as FILE_URL + "emotion_<id>_<emotion>.gif"; for example, role
     * 2 with "happy" ends in emotion_2_happy.gif.
     */
    private Uri getResIdByStr(int id, String emotion) {
        String filePath = URLConstant.FILE_URL + "emotion_" + id + "_" + emotion + ".gif";
        return Uri.parse(filePath);
    }


    /**
     * Exact, case-sensitive match against the five phrases. On a hit it plays that phrase's
     * emotion for the roleId stored in preferences and returns true, so the caller skips sending a
     * chat message.
     */
    public boolean processSubFunc(String text) {
        for(int i=0; i<subFuncMode.length; i++){
            if(subFuncMode[i].equals(text)){
                showEmotionAni(mode[i],
                        mMainPageActivity.getPreferencesUtils().getInt("roleId"));
                return true;
            }
        }
        return false;
    }

}
