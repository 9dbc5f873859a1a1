/*
 * Runs a fixed 20-statement mood questionnaire inside the chat screen. getData turns the embedded
 * DATA string into questions, each with four answer buttons. init shows the first one. Each
 * matching answer text passed to isAnswer adds that answer's score to mTotalScore and moves to the
 * next question. After the last question, result maps the total to a verdict, posts it, and
 * endModule restores the normal pages and clears the activity's running module.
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
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class DepressedPercentageModule {

    /**
     * Records are separated by "%%%". Inside a record, "##" separates the statement text from the
     * four scores for 从无, 有时, 经常 and 持续, in that order. A "4##3##2##1" record is reverse-scored,
     * so answering 从无 gives 4 points. The split literal pieces must join to exactly "%%%" between
     * records.
     */
    public static final String DATA = "我感到情绪沮丧，郁闷##1##2##3##4%%%我感到早晨心情最好##4##3##2##1%%" +
            "%我要哭或想哭##1##2##3##4%%%我夜间睡眠不好##1##2##3##4%%%我吃饭象平时一样多##4##3##2##1" +
            "%%%我的性功能正常##4##3##2##1%%%我感到体重减轻##1##2##3##4%%%我为便秘烦恼##1##2##3##4" +
            "%%%我的心跳比平时快##1##2##3##4%%%我无故感到疲劳##1##2##3##4%%%我的头脑象往常一样清楚" +
            "##4##3##2##1%%%我做事情象平时一样不感到困难##4##3##2##1%%%我坐卧不安，难以保持平静##1" +
            "##2##3##4%%%我对未来感到有希望##4##3##2##1%%%我比平时更容易激怒##1##2##3##4%%%我觉得决" +
            "定什么事很容易##4##3##2##1%%%我感到自已是有用的和不可缺少的人##4##3##2##1%%%我的生活很有" +
            "意义##4##3##2##1%%%假若我死了别人会过得更好##1##2##3##4%%%我仍旧喜爱自己平时喜爱的东西" +
            "##4##3##2##1";

    private MainPageActivity mActivity;

    private FuncPagerController mFpc;

    private PsychologicalProblem mCurProblem;

    private List<PsychologicalProblem> mProblemList;

    private Gson mGson;

    /**
     * Stays -1 until init finds at least one question. answerProblem advances it past the last
     * index to signal completion.
     */
    private int mCurProblemIndex = -1;

    /**
     * With 20 questions scored 1 to 4, a finished test totals between 20 and 80.
     */
    private int mTotalScore = 0;

    public DepressedPercentageModule(MainPageActivity mainPageActivity) {
        mActivity = mainPageActivity;
        mGson = new Gson();
    }

    /**
     * The pager controller must be fetched before showProblemAndAnswer uses it. If no questions
     * were parsed, mCurProblem stays null and nothing is shown.
     */
    public void init() {
        mFpc = mActivity.getFpc();

        getData();

        if (mProblemList != null && !mProblemList.isEmpty()) {
            mCurProblemIndex = 0;
            mCurProblem = mProblemList.get(mCurProblemIndex);
        }

        showProblemAndAnswer();
    }


    /**
     * Rebuilds the list on every call, one question per record. For example, "我为便秘烦恼##1##2##3##4"
     * yields 从无=1, 有时=2, 经常=3, 持续=4. A record with fewer than five "##" fields would throw
     * ArrayIndexOutOfBoundsException.
     */
    public void getData() {
        mProblemList = new ArrayList<>();

        String[] proArray = DATA.split("%%%");
        for(int i=0 ;i< proArray.length;i++){
            String[] items = proArray[i].split("##");
            List<Answer> answers = new ArrayList<Answer>();
            answers.add(new Answer("从无", Integer.parseInt(items[1])));
            answers.add(new Answer("有时", Integer.parseInt(items[2])));
            answers.add(new Answer("经常", Integer.parseInt(items[3])));
            answers.add(new Answer("持续", Integer.parseInt(items[4])));
            PsychologicalProblem psychologicalProblem = new PsychologicalProblem(answers, items[0]);
            mProblemList.add(psychologicalProblem);
        }
    }

    /**
     * A click only echoes the button label as a user chat message and logs it as an analytics
     * event. Scoring happens separately, when that text reaches isAnswer.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            userSay(((TextView) view).getText().toString());
            TCAgent.onEvent(mActivity, ((TextView) view).getText().toString());
        }
    };

    /**
     * Posts the current statement as a bot reply. It then replaces the button area with one button
     * per answer label and switches the function pager to page 4.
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
     * The score is added before the index moves. The result is posted and the module ended only
     * when result returns non-empty text.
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
     * Divides by the maximum possible total of 80. For example, a total of 55 gives 0.6875, which
     * falls in the 0.6–0.7 band, "中至重度抑郁". A total of exactly 40 gives 0.5 and lands in "轻微抑郁".
     */
    public String result(){
        String result = "你的测试结果是";
        double percentage = mTotalScore/80.0;
        if(percentage < 0.5){
            result += "无抑郁";
        }else if(percentage < 0.6){
            result += "轻微抑郁";
        }else if (percentage < 0.7){
            result += "中至重度抑郁";
        }else{
            result += "重度抑郁";
        }
        return result;
    }

    /**
     * Compares the text exactly against the current question's labels. A match answers the
     * question and returns true. Any other text returns false and leaves the state unchanged.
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
     * Hides the function page, sets the page count back to 3, shows page 0, and clears the
     * running-module name. This lets the activity stop routing input here.
     */
    public void endModule() {
        mFpc.getmIpdc().hideFuncPage();
        mFpc.setPageShowNum(3);
        mFpc.changePage(0);
        mActivity.setRunningModule(null);
    }
}
