/*
 * Runs a short multiple-choice quiz inside the main chat screen. Questions are posted as assistant
 * messages, the user picks from up to three buttons, and each pick is echoed as a user message
 * before the next question or a final piece of advice appears. The quiz is a fixed tree: qAndAs
 * holds 17 question nodes whose Answer entries point either to another node or to one of the 26
 * shared endAnswers. A single status field drives the flow: startGame runs the START step,
 * statusChange then advances through LEVEL0 to LEVEL4 or handles the replay/quit prompt, and
 * endGame sets it back to -1. onClick turns the three physical buttons into logical choices
 * according to the current status.
 */
package com.telvevel.xiaoying.Functions.liaomei;

import android.util.Log;
import android.view.View;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.LogUtils;

public class LiaomeiController implements View.OnClickListener {
    /**
     * Shared by all controller instances and filled only once by initEndAnswers. Entries 0-11 are
     * LIAOMEI advice, 12-23 LIAOHAN advice, and 24-25 LIAOYING replies shown as plain text;
     * Answer.resId values index into this array.
     */
    public static EndAnswer[] endAnswers;

    private static final String TAG = LiaomeiController.class.getSimpleName();
    /**
     * START is passed through only inside startGame. LEVEL0 means node 0 is on screen, and each
     * non-end answer adds one, so the three-choice nodes 9-16 are always shown at LEVEL4.
     * QUIT_OR_RESTART follows any end answer, and -1 means no game is running.
     */
    private static final int START = 0;
    private static final int LEVEL0 = 1;
    private static final int LEVEL1 = 2;
    private static final int LEVEL2 = 3;
    private static final int LEVEL3 = 4;
    private static final int LEVEL4 = 5;
    private static final int QUIT_OR_RESTART = 6;

    /**
     * TID_LIAO plus 0, 1 or 2 gives the same values as LIAOMEI, LIAOHAN and LIAOYING, which is how
     * processAnswer recognises entries 24 and 25 as LIAOYING.
     */
    public static final int TID_LIAO = 0;
    public static final int LIAOMEI = 0;
    public static final int LIAOHAN = 1;
    public static final int LIAOYING = 2;

    /**
     * Logical choices passed to statusChange. The START branch ignores STARTBTN; YES and NO select
     * answers 0 and 1 on two-choice nodes and on the replay prompt; ONESAW, FRIEND and LOVERS
     * select answers 0, 1 and 2 on three-choice nodes.
     */
    private static final int STARTBTN = 0;
    private static final int YES = 1;
    private static final int NO = 2;
    private static final int ONESAW = 3;
    private static final int FRIEND = 4;
    private static final int LOVERS = 5;


    /**
     * questions[i] becomes node i: 0 is the root, 1-2 the second level, 3-4 the third, 5-8 the
     * fourth, and 9-16 the three-choice leaves. This order must match the index tables in
     * initBtnTexts and initAnswers.
     */
    private static String[] questions = {
            "你最近有想撩的妹纸/汉纸吗",
            "想撩妹还是撩汉",
            "那你想不想撩小影",
            "小影需要做个小问答才能给出撩妹建议哦，小影猜妹纸是吃货?",
            "小影需要做个小问答才能给出撩汉建议哦，小影猜汉子是吃货?",
            "吃货好养活哈哈，小影猜妹纸挺宅的?",
            "不是吃货就少了很多乐趣啊，小影猜妹纸不宅?",
            "吃货好养活哈哈，小影猜汉纸挺宅的?",
            "不是吃货就少了很多乐趣啊，小影猜汉纸不宅?",
            "善待每一个爱吃的宅女，你们现在关系如何?",
            "善待每一个不宅的吃货，你们现在关系如何?",
            "善待每一个宅女，你们现在关系如何?",
            "善待每一个不宅的女生，你们现在关系如何?",
            "善待每一个爱吃的宅男，你们现在关系如何？",
            "善待每一个不宅的吃货，你们现在关系如何?",
            "善待每一个宅男，你们现在关系如何?",
            "善待每一个不宅的男生，你们现在关系如何?",
    };

    /**
     * Index 0 lands on the first button, which onClick reports as YES, and index 1 lands on the
     * third button, which it reports as NO, because setBtns puts two texts on the outer buttons.
     */
    String[] btnTextsForQuitOrRestart = {
            "再来一次",
            "结束",
    };

    /**
     * -1 until startGame runs and again after endGame; statusChange only logs clicks made in this
     * state.
     */
    private int status = -1;
    private int currIdx = 0;//当前正在提的问题的idx
    private QuestionAndAnswers[] qAndAs;
    private MainPageActivity mMainPageActivity;
    private LiaomeiBar mLiaomeiBar;

    /**
     * Builds the bar and the whole question tree up front, but the buttons get no listener and
     * stay hidden until startGame.
     */
    public LiaomeiController(MainPageActivity activity) {
        this.mMainPageActivity = activity;
        this.mLiaomeiBar = new LiaomeiBar(mMainPageActivity);
        init();
    }

    /**
     * The null check makes the advice table a one-time build shared by later controllers. Each
     * buildObject stores a type tag, a drawable id (0 for the two LIAOYING entries), a title split
     * into three lines by \n, and the content. Here resId is a drawable, while Answer.resId is an
     * index into this array.
     */
    public void initEndAnswers() {
        if (endAnswers == null) {
            endAnswers = new EndAnswer[26];

            for (int i = 0; i < endAnswers.length; i ++) {
                endAnswers[i] = new EndAnswer();
            }

            String title = "撩妹技能\n之\n吃吃吃&宅宅宅";
            String content = "如果已经认识但没有进一步接触，小影建议你可以多挖掘妹子喜欢吃什么，宅什么。\n如果互相还不认识，多拉些朋友一起聚餐，投其所好。\n一旦妹子觉得你和她趣味相投，会大大增加她对你的好感度哦。";
            endAnswers[0].buildObject(LiaomeiController.TID_LIAO, R.drawable.liao_adf, title, content);

            title = "撩妹技能\n之\n创造接触机会";
            content = "多发起几次朋友聚会，把你们的共同朋友拉进来，小影觉得你可以多挖掘妹子喜欢吃什么，宅什么";
            endAnswers[1].buildObject(LiaomeiController.TID_LIAO, R.drawable.liao_behk, title, content);

            title = "撩妹技能\n之\n小惊喜";
            content = "又宅又爱吃的女朋友打着灯笼都难找，一份小点心，一个手办，就能哄得她开开心心的，且行且珍惜";
            endAnswers[2].buildObject(LiaomeiController.TID_LIAO, R.drawable.liao_c, title, content);

            title = "撩妹技能\n之\n吃吃吃";
            content = "如果已经认识但没有进一步接触，小影建议你可以多挖掘妹子喜欢吃什么。\n如果互相还不认识，多拉些朋友一起聚餐，投其所好。\n一旦妹子觉得你和她口味相投，会大大增加她对你的好感度哦。";
            endAnswers[3].buildObject(LiaomeiController.TID_LIAO, R.drawable.liao_adf, title, content);

            title = "撩妹技能\n之\n创造接触机会";
            content = "多发起几次朋友聚会，把你们的共同朋友拉进来，小影觉得你可以多挖掘妹子喜欢吃什么，投其所好，会大大增加她对你的好感度哦";
            endAnswers[4].buildObject(LiaomeiController.TID_LIAO, R.drawable.liao_behk, title, content);

            title = "撩妹技能\n之\n和你一起慢慢变胖";
            content = "吃货女友非常好哄，一份小点心，就能哄得她开开心心的，吃遍天下美食，一起慢慢变胖";
            endAnswers[5].buildObject(LiaomeiController.TID_LIAO, R.drawable.liao_adf, title, content);

            title = "撩妹技能\n之\n陪她一起宅";
            content = "如果已经认识但没有进一步接触，小影建议你可以多挖掘妹子宅的是什么。\n如果互相还不认识，多拉些朋友一起聚餐，投其所好。\n一旦妹子觉得你和她宅味相投，会大大增加她对你的好感度哦。";
            endAnswers[6].buildObject(LiaomeiController.TID_LIAO, R.drawable.liao_gi, title, content);

            title = "撩妹技能\n之\n创造接触机会";
            content = "多发起几次朋友聚会，把你们的共同朋友拉进来，小影觉得你可以多挖掘妹子喜欢吃什么，投其所好，会大大增加她对你的好感度哦";
            endAnswers[7].buildObject(LiaomeiController.TID_LIAO, R.drawable.liao_behk, title, content);

            title = "撩妹技能\n之\n陪她一起宅";
            content = "一个手办，就能哄得她开开心心的，日常开销都花在周边和手办上，也许陪她宅在家中玩她最爱玩的游戏，看她最爱看的二次元，聊她最喜欢的爱豆，是增进感情的好方法";
            endAnswers[8].buildObject(LiaomeiController.TID_LIAO, R.drawable.liao_gi, title, content);

            title = "撩妹技能\n之\n寻找共同朋友";
            content = "小影建议你先挖掘你们的共同朋友，了解她喜欢什么，多了解她感兴趣的领域，再下次朋友聚会就有机会和她深层次交流啦";
            endAnswers[9].buildObject(LiaomeiController.TID_LIAO, R.drawable.liao_j, title, content);

            title = "撩妹技能\n之\n创造接触机会";
            content = "多发起几次朋友聚会，通过你们的共同朋友了解她喜欢什么，多研究研究她感兴趣的领域，投其所好，会大大增加她对你的好感度哦";
            endAnswers[10].buildObject(LiaomeiController.TID_LIAO, R.drawable.liao_behk, title, content);

            title = "撩妹技能\n之\n培养共同爱好";
            content = "把你喜欢的告诉她，或者一起参加户外运动，一起旅行，在旅途中挖掘彼此的有点缺点和行为习惯，找到一两件你们都爱做的事情，会促进感情升温哦";
            endAnswers[11].buildObject(LiaomeiController.TID_LIAO, R.drawable.liao_m, title, content);

            title = "撩汉技能\n之\n吃吃吃&宅宅宅";
            content = "如果已经认识但没有进一步接触，小影建议你可以多挖掘汉子喜欢吃什么，宅什么。\n如果互相还不认识，多拉些朋友一起聚餐，投其所好。\n一旦汉子觉得你和他趣味相投，会大大增加他对你的好感度哦。";
            endAnswers[12].buildObject(LiaomeiController.TID_LIAO+1, R.drawable.liao_npr, title, content);

            title = "撩汉技能\n之\n创造接触机会";
            content = "多发起几次朋友聚会，把你们的共同朋友拉进来，小影觉得你可以多挖掘汉子喜欢吃什么，宅什么";
            endAnswers[13].buildObject(LiaomeiController.TID_LIAO+1, R.drawable.liao_lqtw, title, content);

            title = "撩汉技能\n之\n一起high";
            content = "又宅又爱吃的男票最好搞定了，一起买手办，一起淘好吃的，就能搞定一天的行程了！";
            endAnswers[14].buildObject(LiaomeiController.TID_LIAO+1, R.drawable.liao_o, title, content);

            title = "撩汉技能\n之\n吃吃吃";
            content = "如果已经认识但没有进一步接触，小影建议你可以多多挖掘汉子喜欢吃什么。\n如果互相还不认识，多拉些朋友一起聚餐，投其所好。\n一旦汉子觉得你和他口味相投，会大大增加他对你的感兴趣程度哦。";
            endAnswers[15].buildObject(LiaomeiController.TID_LIAO+1, R.drawable.liao_npr, title, content);

            title = "撩妹汉能\n之\n创造接触机会";
            content = "多发起几次朋友聚会，把你们的共同朋友拉进来，小影觉得你可以多挖掘妹子汉子吃什么，投其所好，会增加他对你的好感度哦";
            endAnswers[16].buildObject(LiaomeiController.TID_LIAO+1, R.drawable.liao_lqtw, title, content);

            title = "撩他技能\n之\n陪他一起慢慢变胖";
            content = "跟着吃货男票有肉吃！你什么都不用做，只要和他“吃遍天下美食，一起慢慢变胖”就可以了";
            endAnswers[17].buildObject(LiaomeiController.TID_LIAO+1, R.drawable.liao_npr, title, content);

            title = "撩汉技能\n之\n陪他一起宅";
            content = "如果已经认识但没有进一步接触，小影建议你可以多多挖掘汉子宅的是什么。\n如果互相还不认识，多拉些朋友一起聚餐，投其所好。\n一旦汉子觉得你和他宅味相投，会增加他对你的兴趣程度哦。";
            endAnswers[18].buildObject(LiaomeiController.TID_LIAO+1, R.drawable.liao_su, title, content);

            title = "撩汉技能\n之\n创造接触机会";
            content = "多发起几次朋友聚会，把你们的共同朋友拉进来，小影觉得你可以多挖掘妹汉子喜欢吃什么，投其所好，会大大增加他对你的好感度哦";
            endAnswers[19].buildObject(LiaomeiController.TID_LIAO+1, R.drawable.liao_lqtw, title, content);

            title = "撩他技能\n之\n陪他一起宅";
            content = "日常开销都花在周边和手办上，也许陪他宅在家中玩他最爱玩的游戏，看他最爱看的二次元，是增进感情的好方法";
            endAnswers[20].buildObject(LiaomeiController.TID_LIAO+1, R.drawable.liao_su, title, content);

            title = "撩汉技能\n之\n寻找共同朋友";
            content = "小影建议你先挖掘你们的共同朋友，了解他喜欢什么，多了解他感兴趣的领域，再下次朋友聚会就有机会和他深层次交流啦";
            endAnswers[21].buildObject(LiaomeiController.TID_LIAO+1, R.drawable.liao_v, title, content);

            title = "撩汉技能\n之\n创造接触机会";
            content = "多发起几次朋友聚会，通过你们的共同朋友了解他喜欢什么，多研究研究他感兴趣的领域，投其所好，会大大增加他对你的好感度哦";
            endAnswers[22].buildObject(LiaomeiController.TID_LIAO+1, R.drawable.liao_lqtw, title, content);

            title = "撩汉技能\n之\n培养共同爱好";
            content = "把你喜欢的告诉他，或者一起参加户外运动，一起旅行，在旅途中挖掘彼此的有点缺点和行为习惯，找到一两件你们都爱做的事情，会促进感情升温哦";
            endAnswers[23].buildObject(LiaomeiController.TID_LIAO+1, R.drawable.liao_x, title, content);

            // Entries 24 and 25 need no title or image because processAnswer posts only their
            // content as an ordinary assistant message.
            title = null;
            content = "好讨厌啊";
            endAnswers[24].buildObject(LiaomeiController.TID_LIAO+2, 0, title, content);

            title = null;
            content = "不撩妹不撩汉也不撩小影，小影感觉被耍了";
            endAnswers[25].buildObject(LiaomeiController.TID_LIAO+2, 0, title, content);
        }
    }


    /**
     * Begins or restarts a round. It resets currIdx to the root and runs the START branch at once,
     * which wires the listeners, shows the buttons, labels them for node 0 and asks the root
     * question.
     */
    public void startGame() {
        status = START;
        currIdx = 0;
        statusChange(STARTBTN);
    }

    /**
     * Returns -1 when no round is running, so callers can tell whether the quiz owns the button
     * bar.
     */
    public int getStatus() {
        return status;
    }


    /**
     * The tree and the advice table are independent, but inside initQAndAs the steps must run in
     * their fixed order.
     */
    private void init() {
        initQAndAs();
        initEndAnswers();
    }

    /**
     * Runs on every startGame through showButtons; assigning the same listener again just replaces
     * the previous one.
     */
    private void setBtnListener() {
        for (int i = 0; i < mLiaomeiBar.getBtnsNum(); i ++) {
            mLiaomeiBar.getBtnLiaoAtIndex(i).setOnClickListener(this);
        }
    }

    /**
     * Node i takes questions[i]. Button texts are set next and answers last, because
     * setAnswersOfIndex sizes its array from the node's button texts.
     */
    private void initQAndAs() {
        qAndAs = new QuestionAndAnswers[questions.length];

        for (int i = 0; i < qAndAs.length; i ++) {
            qAndAs[i] = new QuestionAndAnswers();
            qAndAs[i].setQuestion(questions[i]);
        }

        initBtnTexts();//需放在setQuestion之后
        initAnswers();
    }

    private void initBtnTexts() {
        for (int i = 0; i < qAndAs.length; i ++) {
            String[] btnTexts;
            // Nodes 0-8 get two choices and nodes 9 onward get three; initAnswers relies on the
            // same split when it uses the three-result overload from node 9.
            if (i < 9) {
                btnTexts = new String[2];
            }
            else {
                btnTexts = new String[3];
            }

            if (i == 0) {
                btnTexts[0] = "有";
                btnTexts[1] = "没有";
            }
            else if (i == 1) {
                btnTexts[0] = "撩妹";
                btnTexts[1] = "撩汉";
            }
            else if (i == 2) {
                btnTexts[0] = "想";
                btnTexts[1] = "不想";
            }
            else if (i < 5) {
                btnTexts[0] = "是";
                btnTexts[1] = "不是";
            }
            else if (i < 9){
                btnTexts[0] = "宅";
                btnTexts[1] = "不宅";
            }
            else {
                btnTexts[0] = "一面之缘";
                btnTexts[1] = "普通朋友";
                btnTexts[2] = "情侣";
            }
            if (qAndAs[i] == null) {
                Log.d(TAG, "qanda is null, index:"+i);
            }
            qAndAs[i].setBtnTexts(btnTexts);
        }
    }

    /**
     * A worked path: "有" at node 0 goes to node 1, "撩妹" to node 3, "是" to node 5, "宅" to node 9,
     * and "情侣" at node 9 ends on endAnswers[2]. Node 2 is the only two-choice node that ends at
     * once, on entries 24 or 25.
     */
    private void initAnswers() {
        for (int i = 0; i < qAndAs.length; i ++) {
            switch (i) {
                case 0:
                    setAnswersOfIndex(i, false, 1, 2);
                    break;
                case 1:
                    setAnswersOfIndex(i, false, 3, 4);
                    break;
                case 2:
                    // With isEnd true, 24 and 25 are stored as endAnswers indices rather than node
                    // indices.
                    setAnswersOfIndex(i, true, 24, 25);
                    break;
                case 3:
                    setAnswersOfIndex(i, false, 5, 6);
                    break;
                case 4:
                    setAnswersOfIndex(i, false, 7, 8);
                    break;
                case 5:
                    setAnswersOfIndex(i, false, 9, 10);
                    break;
                case 6:
                    setAnswersOfIndex(i, false, 11, 12);
                    break;
                case 7:
                    setAnswersOfIndex(i, false, 13, 14);
                    break;
                case 8:
                    setAnswersOfIndex(i, false, 15, 16);
                    break;
                case 9:
                    // The int-only overload makes every choice an end answer. Node 9+k maps to
                    // entries 3k, 3k+1 and 3k+2; for example, node 12 maps to 9, 10 and 11.
                    setAnswersOfIndex(i, 0, 1, 2);
                    break;
                case 10:
                    setAnswersOfIndex(i, 3, 4, 5);
                    break;
                case 11:
                    setAnswersOfIndex(i, 6, 7, 8);
                    break;
                case 12:
                    setAnswersOfIndex(i, 9, 10, 11);
                    break;
                case 13:
                    setAnswersOfIndex(i, 12, 13, 14);
                    break;
                case 14:
                    setAnswersOfIndex(i, 15, 16, 17);
                    break;
                case 15:
                    setAnswersOfIndex(i, 18, 19, 20);
                    break;
                case 16:
                    setAnswersOfIndex(i, 21, 22, 23);
                    break;
                default:
                    Log.d(TAG, "Invalid index!");
                    break;
            }
        }
    }

    /**
     * The answer count comes from btnTexts, so this must run after initBtnTexts. Only answers 0
     * and 1 are filled, so it is used only for the two-choice nodes 0-8.
     */
    private void setAnswersOfIndex(int idx, boolean isEnd, int nextIdx0, int nextIdx1) {
        int sizeOfAnswers = qAndAs[idx].getBtnTexts().length;
        Answer[] answers = new Answer[sizeOfAnswers];
        for (int i = 0; i < answers.length; i ++) {
            answers[i] = new Answer();
        }

        if (isEnd) {
            answers[0].setEnd(isEnd);
            answers[0].setResId(nextIdx0);
            answers[1].setEnd(isEnd);
            answers[1].setResId(nextIdx1);
        }
        else {
            answers[0].setEnd(isEnd);
            answers[0].setNextQIdx(nextIdx0);
            answers[1].setEnd(isEnd);
            answers[1].setNextQIdx(nextIdx1);
        }

        qAndAs[idx].setAnswers(answers);
    }

    /**
     * Builds three answers that all end the round, for the three-choice nodes 9-16.
     */
    private void setAnswersOfIndex(int idx, int resId0, int resId1, int resId2) {
        Answer[] answers = new Answer[3];
        for (int i = 0; i < answers.length; i ++) {
            answers[i] = new Answer();
        }
        answers[0].setEnd(true);
        answers[0].setResId(resId0);
        answers[1].setEnd(true);
        answers[1].setResId(resId1);
        answers[2].setEnd(true);
        answers[2].setResId(resId2);

        qAndAs[idx].setAnswers(answers);
    }

    /**
     * Dispatches on the current status. For LEVEL0-LEVEL4 it passes status+1 as the next status,
     * which processAnswer uses only when the choice leads to another question.
     */
    private void statusChange(int btnIdx) {
        switch (status) {
            case START:
                showButtons();
                setBtns(qAndAs[currIdx].getBtnTexts());
                String question = qAndAs[currIdx].getQuestion();
                xiaoyingSay(question);
                // Setting LEVEL0 after node 0 is shown makes the first click count as an answer to
                // node 0.
                status = LEVEL0;

                break;
            case LEVEL0:
            case LEVEL1:
            case LEVEL2:
            case LEVEL3:
            case LEVEL4:
                processStatus(btnIdx, status+1);
                break;

            // YES echoes the replay text and restarts from the root with currIdx reset; NO echoes
            // the quit text and hides the quiz.
            case QUIT_OR_RESTART:
                if (btnIdx == YES) {
                    userSay(btnTextsForQuitOrRestart[0]);
                    startGame();
                }
                else if (btnIdx == NO) {
                    userSay(btnTextsForQuitOrRestart[1]);
                    endGame();
                }
                else {
                    Log.d(TAG, "in statuschange, invalid button idx:" + btnIdx);
                }
                break;
            default:
                Log.d(TAG, "in statuschange, invalid status:" + status);
                break;
        }
    }

    /**
     * Echoes the chosen button's text before processing, so the user's message appears above the
     * reply. The three-choice picks also require the node to have three answers; otherwise the
     * pick is only logged.
     */
    private void processStatus(int btnIdx, int nextStatus) {
        Answer[] answers = qAndAs[currIdx].getAnswers();
        int size = answers.length;
        String[] btnTexts = qAndAs[currIdx].getBtnTexts();
        // YES uses text and answer 0, and NO uses text and answer 1. On two-choice nodes the
        // second text sits on the third button, which onClick reports as NO.
        if (btnIdx == YES) {
            userSay(btnTexts[0]);
            processAnswer(answers[0], nextStatus);

        }
        else if (btnIdx == NO) {
            userSay(btnTexts[1]);
            processAnswer(answers[1], nextStatus);
        }
        else if (btnIdx == ONESAW && size == 3) {
            userSay(btnTexts[0]);
            processAnswer(answers[0], nextStatus);
        }
        else if (btnIdx == FRIEND && size == 3) {
            userSay(btnTexts[1]);
            processAnswer(answers[1], nextStatus);
        }
        else if (btnIdx == LOVERS && size == 3) {
            userSay(btnTexts[2]);
            processAnswer(answers[2], nextStatus);
        }
        else {
            Log.d(TAG, "in statuschange, invalid button idx:" + btnIdx);
        }
    }

    //根据当前索引的答案和是否还能继续提问，展示不同回答并设置下个状态和当前索引
    private void processAnswer(Answer answer, int nextStatus) {

        // For a further question, currIdx and status change before the buttons are relabelled, so
        // later clicks are mapped for the new node. For an end answer, a LIAOYING entry's content
        // is posted as plain text, while any other entry posts its index; for example, resId 9
        // posts "9". Both cases then switch to the replay/quit prompt.
        if (!answer.isEnd()) {
            int nextQId = answer.getNextQIdx();
            String question = qAndAs[nextQId].getQuestion();
            xiaoyingSay(question);
            currIdx = nextQId;
            status = nextStatus;
            setBtns(qAndAs[currIdx].getBtnTexts());
        }
        else {
            int resId = answer.getResId();
            EndAnswer endAnswer = endAnswers[resId];
            if (endAnswer.getType() == LIAOYING) {
                xiaoyingSay(endAnswer.getContent());
            }
            else {
                xiaoyingSayEnd(""+resId);
            }

            LogUtils.d(TAG, "GAME END ANSWER INDEX:"+resId);
            // Set directly, whatever nextStatus was passed in, so LEVEL4's status+1 never matters.
            status = QUIT_OR_RESTART;
            setBtns(btnTextsForQuitOrRestart);
        }
    }

    /**
     * Hides the whole container and hands the screen back to the foot bar. With status at -1,
     * stray clicks are only logged until startGame runs again.
     */
    private void endGame() {
        hideButtons();
        mMainPageActivity.showFootBar();
        status = -1;
    }

    /**
     * Two texts hide the middle button and three show it again; the texts themselves are placed by
     * setLiaoBtnTexts.
     */
    private void setBtns(String[] btnTexts) {
        int size = btnTexts.length;

        if (size == 2) {
            hideLiaoBtn(1);
            setLiaoBtnTexts(btnTexts);
        }
        else if (size == 3) {
            showLiaoBtn(1);
            setLiaoBtnTexts(btnTexts);
        }
        else {
            Log.d(TAG, "In setBtns, invalid btn number:" + size);
        }

    }

    private void hideLiaoBtn(int idx) {
        mLiaomeiBar.getBtnLiaoAtIndex(idx).setVisibility(View.GONE);
    }

    private void showLiaoBtn(int idx) {
        mLiaomeiBar.getBtnLiaoAtIndex(idx).setVisibility(View.VISIBLE);
    }

    private void setLiaoBtnTexts(String[] btnTexts) {
        int size = btnTexts.length;

        // Two texts go to buttons 0 and 2, so a two-choice screen uses the outer pair.
        if (size == 2) {
            mLiaomeiBar.getBtnLiaoAtIndex(0).setText(btnTexts[0]);
            mLiaomeiBar.getBtnLiaoAtIndex(2).setText(btnTexts[1]);
        }
        else if (size == 3) {
            mLiaomeiBar.getBtnLiaoAtIndex(0).setText(btnTexts[0]);
            mLiaomeiBar.getBtnLiaoAtIndex(1).setText(btnTexts[1]);
            mLiaomeiBar.getBtnLiaoAtIndex(2).setText(btnTexts[2]);
        }
        else {
            Log.d(TAG, "In setLiaoBtnTexts, invalid btn number:" + size);
        }
    }

    /**
     * Makes the container and all three buttons visible; setBtns then hides the middle one again
     * for two-choice nodes.
     */
    private void showButtons() {
        setBtnListener();
        mLiaomeiBar.getLLLiao().setVisibility(View.VISIBLE);
        mLiaomeiBar.getBtnLiaoAtIndex(0).setVisibility(View.VISIBLE);
        mLiaomeiBar.getBtnLiaoAtIndex(1).setVisibility(View.VISIBLE);
        mLiaomeiBar.getBtnLiaoAtIndex(2).setVisibility(View.VISIBLE);
    }

    private void hideButtons() {
        mLiaomeiBar.getLLLiao().setVisibility(View.GONE);
    }

    /**
     * At LEVEL4 the buttons mean ONESAW, FRIEND and LOVERS. At any other status the first button
     * means YES, the third means NO, and the middle one is ignored, since it is hidden on every
     * two-choice screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_liao1:
                if (status == LEVEL4) {
                    statusChange(ONESAW);
                }
                else {
                    statusChange(YES);
                }
                break;
            case R.id.btn_liao2:
                if (status == LEVEL4) {
                    statusChange(FRIEND);
                }
                break;
            case R.id.btn_liao3:
                if (status == LEVEL4) {
                    statusChange(LOVERS);
                }
                else {
                    statusChange(NO);
                }
                break;
        }
    }



    /**
     * isEnd decides which field is read: resId, an index into endAnswers, when true; otherwise
     * nextQIdx, an index into qAndAs.
     */
    class Answer {
        boolean isEnd;
        int resId;
        int nextQIdx;


        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public int getNextQIdx() {
            return nextQIdx;
        }

        public void setNextQIdx(int nextQIdx) {
            this.nextQIdx = nextQIdx;
        }

        public boolean isEnd() {
            return isEnd;
        }

        public void setEnd(boolean end) {
            isEnd = end;
        }
    }

    /**
     * One quiz node; btnTexts[i] and answers[i] describe the same choice.
     */
    class QuestionAndAnswers {
        String question;
        String[] btnTexts;
        Answer[] answers;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String[] getBtnTexts() {
            return btnTexts;
        }

        public void setBtnTexts(String[] btnTexts) {
            this.btnTexts = btnTexts;
        }

        public Answer[] getAnswers() {
            return answers;
        }

        public void setAnswers(Answer[] answers) {
            this.answers = answers;
        }
    }

    /**
     * One piece of final advice or reply: a type tag, a drawable id, an optional title and the
     * content text.
     */
    public class EndAnswer {
        int resId;
        String title;
        String content;
        int type;

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Sets all four fields in one call, which is how initEndAnswers fills every entry.
         */
        public void buildObject(int type, int resId, String title, String content) {
            this.type = type;
            this.resId = resId;
            this.title = title;
            this.content = content;
        }
    }

    /**
     * Hands the text to the activity's response path with the arguments 0 and "neutral", like
     * other assistant replies.
     */
    public void xiaoyingSay(String msg) {
        mMainPageActivity.processResponse(msg, 0, "neutral");
    }

    /**
     * Builds a liao-type message from the msg text, adds it to the adapter, saves it, refreshes
     * the list and scrolls to the last row so the new message is visible.
     */
    public void xiaoyingSayEnd(String msg) {
        ChatMessage newMsg = ChatMessage.createLiaoMsg(AppApplication.getInstance().getUserId_2(), "0", msg);
        mMainPageActivity.getChatAdapter().add(newMsg);
        mMainPageActivity.saveMsg(newMsg);
        mMainPageActivity.getChatAdapter().notifyDataSetChanged();
        mMainPageActivity.getListView().setSelection(mMainPageActivity.getChatAdapter().getCount() - 1);
    }

    /**
     * Follows the same steps as xiaoyingSayEnd but builds a plain text message. Adding before
     * notifyDataSetChanged and selecting count-1 keeps the newest message on screen.
     */
    public void userSay(String msg) {
        ChatMessage newMsg = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0", 769, msg, "neutral");
        mMainPageActivity.getChatAdapter().add(newMsg);
        mMainPageActivity.saveMsg(newMsg);
        mMainPageActivity.getChatAdapter().notifyDataSetChanged();
        mMainPageActivity.getListView().setSelection(mMainPageActivity.getChatAdapter().getCount() - 1);
    }
}
