/*
 * Wraps an activity's shared title bar: it finds the bar, back button, title and side text in the
 * given activity and lets callers set the texts and click handlers. It must be created after the
 * activity's setContentView, because it looks the views up in its constructor.
 */
package com.telvevel.xiaoying.Functions.settings;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.R;

public class TopBar {
    private RelativeLayout rlTopBar;
    private ImageButton ibTopNavi;
    private TextView tvText;
    private TextView tvTitle;
    private Activity mActivity;

    public TopBar(Activity activity) {
        this.mActivity = activity;
        initTopBar();
    }

    private void initTopBar() {
        rlTopBar = (RelativeLayout) mActivity.findViewById(R.id.top_bar);
        ibTopNavi = (ImageButton) mActivity.findViewById(R.id.toolbar_navigation);
        tvTitle = (TextView) mActivity.findViewById(R.id.toolbar_title);
        tvText = (TextView) mActivity.findViewById(R.id.toolbar_text);
        // By default the back button finishes the activity. setIbTopNaviOnClickListener replaces
        // this handler rather than adding a second one.
        ibTopNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    public void hideTopBar(){
        rlTopBar.setVisibility(View.GONE);
    }

    public void setIbTopNaviOnClickListener(View.OnClickListener listener){
        ibTopNavi.setOnClickListener(listener);
    }

    public void setTvTitle(String title){
        tvTitle.setText(title);
    }

    public void setTvText(String text){
        tvText.setText(text);
    }

    public void setTvTextOnClickListener(View.OnClickListener listener){
        tvText.setOnClickListener(listener);
    }
}
