/*
 * Turns a JSON scenario reply into chat output: it parses the JSON into a ScenarioHolder, then
 * shows each answer by its type, as text messages, GIF or still pictures, or a handoff to the
 * music function. If nothing could be shown, a fixed fallback reply appears instead. Only when at
 * least one reply was shown and the reply carries buttons, it builds a button page in the function
 * pager and opens it. Tapping a button sends its text as the user's own message and puts the pager
 * back to its usual three pages.
 */
package com.telvevel.xiaoying.Functions.scenario;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.main_page.controller.FuncPagerController;
import com.telvevel.xiaoying.Functions.main_page.controller.InputPanelDisplayController;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.Utils.FunctionUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * Holds the activity and the two page controllers that both process and the button listener drive.
 */
public class ScenarioProcessor {
    private MainPageActivity mMainPageActivity;
    private InputPanelDisplayController mIpdc;
    private FuncPagerController mFpc;

    /**
     * The activity's FuncPagerController must already exist, since it is read at once and the
     * input panel controller is taken from it.
     */
    public ScenarioProcessor(MainPageActivity mainPageActivity) {
        mMainPageActivity = mainPageActivity;
        mFpc = mMainPageActivity.getFpc();
        mIpdc = mFpc.getmIpdc();
    }

    public void process(String json) {
        ScenarioHolder sh = AppApplication.gson().fromJson(json, ScenarioHolder.class);
        //先处理回复
        List<Answer> answers = sh.getAnswer();

        // An empty answer list goes straight to the fallback reply.
        boolean noAnswers = answers.size() == 0;

        // No answers: show a default message.
        if (noAnswers) {
            mMainPageActivity.formMsgAndShow("小影不知如何回应你", 0, "neutral");
        } else {
            // Set only when something was actually shown; answers of unknown type, or whose
            // entries are all empty, leave it false.
            boolean hasValidReply = false;
            for (Answer answer : answers) {
                if (answer.getType().equals("text")) {
                    List<String> content = answer.getContent();
                    // Each list is first checked with FunctionUtils.invalidTexts, then empty
                    // strings inside it are skipped one by one.
                    if (!FunctionUtils.invalidTexts(content)) {
                        for (String text : content) {
                            if (!TextUtils.isEmpty(text)) {
                                hasValidReply = true;
                                mMainPageActivity.formMsgAndShow(text, 0, "neutral");
                            }
                        }
                    }
                } else if (answer.getType().equals("image")) {
                    List<String> imageUrls = answer.getContent();
                    if (!FunctionUtils.invalidTexts(imageUrls)) {
                        for (String url : imageUrls) {
                            if (!TextUtils.isEmpty(url)) {
                                hasValidReply = true;
                                // The check ignores case, so "a.GIF" is shown as a GIF, while
                                // "a.gif?x=1" does not end in ".gif" and goes to
                                // showPictureMessage.
                                boolean isGif = url.toLowerCase().endsWith(".gif");
                                if (isGif) {
                                    mMainPageActivity.showGifMessage(0, url);
                                } else {
                                    mMainPageActivity.showPictureMessage(0, url);
                                }
                            }
                        }
                    }
                } else if (answer.getType().equals("music")) {
                    // The whole answer, with singer, song, collect_keyword and content, is turned
                    // back into JSON for the music function, and it counts as a reply without any
                    // field being checked.
                    String jsonString = AppApplication.gson().toJson(answer);

                    mMainPageActivity.getMusicFunction().initMusicFunction(jsonString);
                    hasValidReply = true;
                }
            }

            // Buttons are looked at only after at least one reply was shown.
            if (!hasValidReply) {
                mMainPageActivity.formMsgAndShow("小影不知如何回应你", 0, "neutral");
            } else if (!FunctionUtils.invalidTexts(sh.getButton())) {
                //再处理按钮
                mFpc.constructXiaodaoPage(sh.getButton(), listener);
                mFpc.setPageShowNum(4);
                mFpc.changePage(3);
                mIpdc.showFuncPage();
            }
        }
    }


    /**
     * Gson target for the whole reply; field names must match the JSON keys.
     */
    class ScenarioHolder {
        List<Answer> answer;
        List<String> button;
        String type;

        public List<Answer> getAnswer() {
            return answer;
        }

        public void setAnswer(List<Answer> answer) {
            this.answer = answer;
        }

        public List<String> getButton() {
            return button;
        }

        public void setButton(List<String> button) {
            this.button = button;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * One entry of the reply's answer list; field names follow the JSON keys, hence
     * collect_keyword.
     */
    class Answer {
        String type;
        String singer;
        String song;
        String collect_keyword;
        List<String> content;

        public String getCollect_keyword() {
            return collect_keyword;
        }

        public void setCollect_keyword(String collect_keyword) {
            this.collect_keyword = collect_keyword;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSinger() {
            return singer;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }

        public String getSong() {
            return song;
        }

        public void setSong(String song) {
            this.song = song;
        }

        public List<String> getContent() {
            return content;
        }

        public void setContent(List<String> content) {
            this.content = content;
        }
    }


    /**
     * Shared by every button built in process; the tapped TextView's label is both the outgoing
     * message and the event name.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String msg = ((TextView) v).getText().toString();
            ChatMessage newMsg = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0", 769, msg, "");
            // MainChatCommonCallback is an inner class of the activity, so it is created through
            // the activity instance.
            MainPageActivity.MainChatCommonCallback callback = mMainPageActivity.new MainChatCommonCallback();
            mMainPageActivity.insertMsgWithTyping(newMsg, callback);
            // Reverses process: hides the panel, goes back to 3 pages and returns to the first
            // one.
            mIpdc.hideFuncPage();
            mFpc.setPageShowNum(3);
            mFpc.changePage(0);

            TCAgent.onEvent(mMainPageActivity, msg);
        }
    };
}
