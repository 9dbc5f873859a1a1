/*
 * Looks up the liaomei bar layout and its three buttons from the activity once, at construction,
 * and hands them out by getter, so callers can loop over them with getBtnsNum and
 * getBtnLiaoAtIndex.
 */
package com.telvevel.xiaoying.Functions.liaomei;

import android.widget.Button;
import android.widget.LinearLayout;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.R;

public class LiaomeiBar {

    private LinearLayout llLiao;
    private Button[] btnLiao;

    public LiaomeiBar(MainPageActivity mainPageActivity) {
        llLiao = (LinearLayout) mainPageActivity.findViewById(R.id.ll_liaomei_bar);
        btnLiao = new Button[] {
                (Button) mainPageActivity.findViewById(R.id.btn_liao1),
                (Button) mainPageActivity.findViewById(R.id.btn_liao2),
                (Button) mainPageActivity.findViewById(R.id.btn_liao3)
        };
    }

    public LinearLayout getLLLiao() {
        return llLiao;
    }

    public int getBtnsNum() {
        return btnLiao.length;
    }

    /**
     * There is no bounds check: i must be 0 to 2, matching the array built in the constructor, or
     * an ArrayIndexOutOfBoundsException is thrown.
     */
    public Button getBtnLiaoAtIndex(int i) {
        return btnLiao[i];
    }

}
