/*
 * Starts the DJ skill from the chat. It posts an opening exchange and shows two of the bar's
 * buttons as cancel and start, and the start button opens DjIndexActivity for a result under
 * REQUEST_DJ. djSkillEnd posts the closing line.
 */
package com.telvevel.xiaoying.Functions.skills.dj;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.telvevel.xiaoying.Functions.liaomei.LiaomeiBar;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.skills.BaseSkill;

public class MusicDjSkill extends BaseSkill{

    /**
     * Request code for the DJ flow; the result set by the DJ screens arrives with it.
     */
    public final static int REQUEST_DJ = 21;

    /**
     * Holds the same activity as the inherited field.
     */
    private MainPageActivity mMainPageActivity;
    private LiaomeiBar mLiaomeiBar;

    public MusicDjSkill(MainPageActivity mainPageActivity) {
        super(mainPageActivity);
        mMainPageActivity = mainPageActivity;
        mLiaomeiBar = new LiaomeiBar(mainPageActivity);
    }

    public void initDjSkill() {
        userSay("小影DJ");
        xiaoyingSay("跟小影一起制作专属你的歌单!");
        xiaoyingSay("准备好了么");

        mLiaomeiBar.getLLLiao().setVisibility(View.VISIBLE);
        Button bt1 = mLiaomeiBar.getBtnLiaoAtIndex(0);
        Button bt2 = mLiaomeiBar.getBtnLiaoAtIndex(1);
        bt1.setText("取消");
        bt2.setText("好,开始");
        bt1.setVisibility(View.VISIBLE);
        bt2.setVisibility(View.VISIBLE);
        // The third button is hidden, leaving only the two choices.
        mLiaomeiBar.getBtnLiaoAtIndex(2).setVisibility(View.GONE);

        // setOnClickListener replaces any earlier listener, so calling initDjSkill again does not
        // add duplicates.
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSay("取消");
                mLiaomeiBar.getLLLiao().setVisibility(View.GONE);
            }
        });

        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSay("好, 开始");
                // The bar is hidden before the DJ screen opens, so it is already gone on return.
                mLiaomeiBar.getLLLiao().setVisibility(View.GONE);
                Intent intent = new Intent(mMainPageActivity, DjIndexActivity.class);
                mMainPageActivity.startActivityForResult(intent, REQUEST_DJ);
            }
        });
    }

    public void djSkillEnd() {
        xiaoyingSay("小影DJ结束");
    }


}
