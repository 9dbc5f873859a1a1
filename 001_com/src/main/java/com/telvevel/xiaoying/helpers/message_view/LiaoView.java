/*
 * Shows the closing result of the quiz as a card. The message text is parsed as an index into
 * LiaomeiController.endAnswers, and that entry supplies the title, the body row and the image
 * drawn above the body text.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;

import com.telvevel.xiaoying.Models.ChatMessage;

import com.telvevel.xiaoying.Functions.liaomei.LiaomeiController;

/**
 * The end of the 撩妹 quiz: the message holds the index of the answer in endAnswers.
 */
public class LiaoView extends FromCardView {
    public LiaoView(Context context) {
        super(context);
    }

    @Override
    protected void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception {
        // Text that is not a number, or an index outside endAnswers, throws out of bind.
        LiaomeiController.EndAnswer endAnswer = LiaomeiController.endAnswers[Integer.parseInt(chatMessage.getMsg())];
        setTitle(viewHolder, endAnswer.getTitle());
        addRow(viewHolder, endAnswer.getContent(), null).setCompoundDrawablesWithIntrinsicBounds(0, endAnswer.getResId(), 0, 0);
    }
}
