/*
 * Ignores the message content and lists the fixed signs as plain rows. Tapping a sign posts it as
 * the user's line, uploads it and asks for today's result through a new StarSkill.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telvevel.xiaoying.Functions.skills.star.StarSkill;
import com.telvevel.xiaoying.Models.ChatMessage;

/**
 * The twelve signs to pick from; the picked one is kept and today's horoscope is fetched.
 */
public class FromChooseStarView extends FromCardView {
    /**
     * The rows appear in the order of this array.
     */
    private static final String[] STARS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    public FromChooseStarView(Context context) {
        super(context);
    }

    @Override
    protected void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception {
        for (final String star : STARS) {
            // No url is passed, so addRow attaches no listener and the listener set here is the
            // row's only one.
            TextView tv = addRow(viewHolder, star, null);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new StarSkill is built on every tap from the base class's
                    // mainPageActivity.
                    StarSkill starSkill = new StarSkill(mainPageActivity);
                    starSkill.userSay(star);
                    starSkill.uploadConstellation(star);
                    starSkill.getResult(star, "today");
                }
            });
        }
    }
}
