/*
 * Runs an asset-driven questionnaire that totals answer scores into a psychological-age band. init
 * reads "psychological_maturity.json" from the app assets and lets Gson turn it into a list of
 * PsychologicalProblem. It then shows the first question as a bot message with one button per
 * answer. isAnswer accepts exact answer text, adds the score and advances. After the last
 * question, result picks an age range, the activity posts it, and endModule resets the pager and
 * clears the running module.
 */
package com.telvevel.xiaoying.Functions.psychology_test;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.main_page.controller.FuncPagerController;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;

public class PsychologicalMaturityModule {

    private MainPageActivity mActivity;

    private FuncPagerController mFpc;

    private PsychologicalProblem mCurProblem;

    private List<PsychologicalProblem> mProblemList;

    private Gson mGson;

    /**
     * -1 means no question is loaded. answerProblem pushes it to the list size when the quiz is
     * complete.
     */
    private int mCurProblemIndex = -1;

    /**
     * Accumulates each chosen answer's value. The age bands in result are defined over this sum.
     */
    private int mTotalScore = 0;

    public PsychologicalMaturityModule(MainPageActivity mainPageActivity) {
        mActivity = mainPageActivity;
        mGson = new Gson();
    }

    public void init() {
        mFpc = mActivity.getFpc();

        // Returns null if the asset cannot be read. In that case init does nothing further: no
        // questions are loaded and no page is shown.
        String json = getData();
        if (!TextUtils.isEmpty(json)) {
            JsonReader reader = new JsonReader(new StringReader(json));
            // Lenient mode lets Gson accept JSON that strict parsing would reject. The TypeToken
            // is needed so the generic element type survives erasure and each element becomes a
            // PsychologicalProblem.
            reader.setLenient(true);
            mProblemList = mGson.fromJson(reader, new TypeToken<List<PsychologicalProblem>>() {
            }.getType());

            if (mProblemList != null && !mProblemList.isEmpty()) {
                mCurProblemIndex = 0;
                mCurProblem = mProblemList.get(mCurProblemIndex);
            }

            showProblemAndAnswer();
        }
    }


    /**
     * Copies the whole asset into memory in 1024-char chunks, decoding with the platform default
     * charset. Any exception is printed and null is returned. The streams are not closed on either
     * path.
     */
    public String getData() {
        String obj = null;
        StringBuffer json = new StringBuffer();
        try {
            InputStream is = mActivity.getResources().getAssets().open("psychological_maturity.json");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            char[] tempchars = new char[1024];
            int len;
            while ((len = br.read(tempchars)) != -1) {
                json.append(tempchars, 0, len);
            }
            obj = json.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The click posts the chosen label as the user's chat line and records it under TCAgent. The
     * answer is only applied once that text is passed to isAnswer.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            userSay(((TextView) view).getText().toString());
            TCAgent.onEvent(mActivity, ((TextView) view).getText().toString());
        }
    };

    /**
     * Requires init to have set mFpc. The button labels come from each answer's getT in list
     * order, and page 4 of the function pager is shown.
     */
    public void showProblemAndAnswer() {
        if (mCurProblem != null) {
            mActivity.processResponse(mCurProblem.getP(), 0, "neutral");
            mFpc.getFvgXiaodao().removeAllViews();
            String[] strs = new String[mCurProblem.getA().size()];
            for (int i = 0; i < mCurProblem.getA().size(); i++) {
                strs[i] = mCurProblem.getA().get(i).getT();
            }
            mFpc.constructXiaodaoPage(strs, listener);
            mActivity.hideKeyboard();
            mFpc.getmIpdc().showFuncPage();
            mFpc.setPageShowNum(4);
            mFpc.changePage(4);
        }
    }

    /**
     * Adds the answer value, then either shows the next question or finishes. Finishing posts the
     * band and ends the module, but only if result produced non-empty text.
     */
    private void answerProblem(Answer answer) {
        mTotalScore += answer.getV();

        mCurProblemIndex++;

        if (mCurProblemIndex < mProblemList.size()) {
            mCurProblem = mProblemList.get(mCurProblemIndex);
            showProblemAndAnswer();
        } else {
            // 算分，放结果
            String result = result();
            if (!TextUtils.isEmpty(result)) {
                mActivity.processResponse(result, 0, "neutral");
                // 结束模块
                endModule();
            }
        }
    }

    public void userSay(String msg) {
        ChatMessage chatMessage = ChatMessage.createTextMsg(
                AppApplication.getInstance().getUserId_2(), "0",
                769, msg,
                "neutral");
        mActivity.insertMsgWithTyping(chatMessage, null);
    }


    /**
     * The bands are inclusive at their upper ends. For example, a total of 29 gives "20~29岁", 50
     * gives "40~49岁", and 75 gives "60岁以上". A negative total matches no band and returns null, so
     * answerProblem posts nothing and does not end the module.
     */
    public String result() {
        String result = "你的心理年龄是";
        if (mTotalScore >= 0 && mTotalScore <= 29) {
            result += "20~29岁";
        } else if (mTotalScore > 29 && mTotalScore <= 49) {
            result += "30~39岁";
        } else if (mTotalScore > 49 && mTotalScore <= 64) {
            result += "40~49岁";
        } else if (mTotalScore > 64 && mTotalScore <= 74) {
            result += "50~59岁";
        } else if (mTotalScore > 74) {
            result += "60岁以上";
        } else {
            result = null;
        }
        return result;
    }

    /**
     * An exact string match is required, so text that differs only in spacing or wording returns
     * false without scoring.
     */
    public boolean isAnswer(String text) {
        List<Answer> answerList = mCurProblem.getA();
        for (int i = 0; i < answerList.size(); i++) {
            Answer answer = answerList.get(i);
            if (answer.getT().equals(text)) {
                answerProblem(answer);
                return true;
            }
        }
        return false;
    }

    /**
     * Reverts the shared pager to its normal layout: the function page is hidden, three pages are
     * shown, and page 0 is selected. Passing null to setRunningModule marks that no test is
     * active.
     */
    public void endModule() {
        mFpc.getmIpdc().hideFuncPage();
        mFpc.setPageShowNum(3);
        mFpc.changePage(0);
        mActivity.setRunningModule(null);
    }
}
