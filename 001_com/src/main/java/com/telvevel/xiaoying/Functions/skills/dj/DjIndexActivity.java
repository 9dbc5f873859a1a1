/*
 * Shows the DJ setup screen: rows of checkboxes form an energy bar, two images show the
 * application's role picture, and the window background is loaded from the files folder. Tapping a
 * checkbox checks it and every later box in its row and unchecks the earlier ones. The create
 * button opens DjPlayActivity with the result forwarded and closes this screen, so the play screen
 * answers whoever started this one, while the navigation button closes with RESULT_CANCELED. It
 * also requests dj_play_bg.png through ImageUtils, and the play screen reads a file of that name
 * from the files folder.
 */
package com.telvevel.xiaoying.Functions.skills.dj;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.ImageDownloadCallback;
import com.telvevel.xiaoying.Utils.ImageUtils;

public class DjIndexActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mLlEnergy;
    private AppApplication appApplication;
    private static final String TAG = DjIndexActivity.class.getSimpleName();


    @Override
    protected void initView() {
        setContentView(R.layout.activity_dj_index);
        enableNavigation(true);
        setTitle("返回");
        initEnergyBar();
        findViewById(R.id.activity_dj_index_bt_create).setOnClickListener(this);
        findViewById(R.id.toolbar_navigation).setOnClickListener(this);

        appApplication = (AppApplication) getApplication();

        loadResources();
        ((ImageView) findViewById(R.id.activity_dj_index_iv1)).setImageResource(appApplication.getXiaoyingRole());
        ((ImageView) findViewById(R.id.activity_dj_index_iv2)).setImageResource(appApplication.getXiaoyingRole());

    }

    @Override
    protected void initTag() {
        tag = TAG;
    }

    /**
     * Every child of the energy layout must be a LinearLayout that holds only CheckBoxes; anything
     * else throws ClassCastException.
     */
    private void initEnergyBar() {
        mLlEnergy = (LinearLayout) findViewById(R.id.activity_dj_index_ll_dj_energy);
        for (int i = 0; i < mLlEnergy.getChildCount(); i++) {
            LinearLayout llChildEnergy = (LinearLayout) (mLlEnergy.getChildAt(i));
            // Copied into finals so each listener keeps its own row, index and row size.
            final int section = i;
            final int count = llChildEnergy.getChildCount();
            for (int j = 0; j < count; j++) {
                final int position = j;
                CheckBox ch = (CheckBox) llChildEnergy.getChildAt(j);
                ch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setEnergyClicked(section, position, count);
                    }
                });
            }
        }
    }

    /**
     * With count 5 and position 2, boxes 0 and 1 end unchecked and boxes 2, 3 and 4 end checked.
     * The clicked box always ends checked, because the listener runs after the CheckBox has
     * toggled itself.
     */
    private void setEnergyClicked(int section, int position, int count) {
        LinearLayout ll = (LinearLayout) mLlEnergy.getChildAt(section);
        for (int i = 0; i < count; i++) {
            CheckBox ch = (CheckBox) ll.getChildAt(i);
            if (i < position) {
                ch.setChecked(false);
            } else {
                ch.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_dj_index_bt_create:
                Intent intent = new Intent(DjIndexActivity.this, DjPlayActivity.class);
                // the play screen's result goes to the chat page that opened this one
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                // Finishing here removes this screen, so leaving the play screen does not return
                // to it.
                finish();
                break;
            case R.id.toolbar_navigation:
                // Closing with RESULT_CANCELED tells the starting screen that setup was left
                // without playing.
                intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                break;

        }
    }

    private void loadResources() {
        String bathPath = Constants.buildFilesPath();

        // createFromPath returns null when the file is missing or cannot be decoded.
        getWindow().setBackgroundDrawable(Drawable.createFromPath(bathPath + "activity_bg.jpg"));

        // Both callbacks are empty, so this screen does not react to how the download ends.
        ImageUtils.getPicFromServer("dj_play_bg.png", new ImageDownloadCallback() {
            @Override
            public void success() {

            }

            @Override
            public void fail() {

            }
        });

    }
}
