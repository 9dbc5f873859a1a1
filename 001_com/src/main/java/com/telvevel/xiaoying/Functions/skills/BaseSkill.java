/*
 * Base for chat skills that post lines into MainPageActivity's conversation, either as the user or
 * through the activity's own response handling.
 */
package com.telvevel.xiaoying.Functions.skills;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;

public class BaseSkill {

    protected MainPageActivity mMainPageActivity;

    public BaseSkill(MainPageActivity mainPageActivity){
        mMainPageActivity = mainPageActivity;
    }

    /**
     * The message is added to the adapter before the notify and the scroll, so the count used for
     * setSelection already includes it; it is also saved.
     */
    public void userSay(String msg) {
        ChatMessage chatMessage = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0", 769,
                msg, "neutral");
        mMainPageActivity.getChatAdapter().add(chatMessage);
        mMainPageActivity.saveMsg(chatMessage);
        mMainPageActivity.getChatAdapter().notifyDataSetChanged();
        mMainPageActivity.getListView().setSelection(mMainPageActivity.getChatAdapter().getCount() - 1);
    }

    /**
     * Hands the text to the activity's processResponse with 0 and a neutral tag.
     */
    public void xiaoyingSay(String msg) {
        mMainPageActivity.processResponse(msg, 0, "neutral");
    }
}
