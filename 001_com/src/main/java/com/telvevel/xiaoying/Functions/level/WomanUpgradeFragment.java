/*
 * Full-screen upgrade dialog for female users, built from a level number stored in the arguments
 * like the male version. It first plays an animated GIF. 1600 ms later a delayed task hides that
 * view and shows the main layout, which holds the avatar, stars, level label and a background
 * image from the file server. The two views are kept in fields because the delayed task reads them
 * after initView has returned.
 */
package com.telvevel.xiaoying.Functions.level;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class WomanUpgradeFragment extends DialogFragment{

    /**
     * Both are set in initView and read later by the delayed task in setAnim.
     */
    SimpleDraweeView sdAnim;
    RelativeLayout rlMain;

    public static WomanUpgradeFragment newInstance(int levelValue){
        WomanUpgradeFragment fragment = new WomanUpgradeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("level", levelValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_upgrade_woman, null);

        Bundle bundle = getArguments();
        // A missing "level" key reads as 0, which gives no stars and the label "L0".
        initView(view, bundle.getInt("level"));

        // Requested before setContentView, as Android requires for window features.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(view);


        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null){
            WindowManager windowManager = getActivity().getWindowManager();
            // The window is sized to fill the screen each time the fragment starts, after the
            // dialog exists.
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // make background transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    private void initView(View view, int level){

        sdAnim = (SimpleDraweeView)view.findViewById(R.id.dialog_woman_upgrade_sd_anim);
        // The delay starts here, but rlMain is only assigned further down. That still works
        // because the task reads it 1600 ms later, after initView has finished.
        setAnim(sdAnim);

        SimpleDraweeView sdFace = (SimpleDraweeView)view.findViewById(R.id.dialog_woman_upgrade_sd_face);
        LinearLayout llStars = (LinearLayout)view.findViewById(R.id.dialog_woman_upgrade_ll_stars);
        TextView tvLevel = (TextView)view.findViewById(R.id.dialog_woman_upgrade_tv_level);

        view.findViewById(R.id.dialog_woman_upgrade_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        rlMain = (RelativeLayout)view.findViewById(R.id.dialog_woman_upgrade_rl_main);

        setAvatar(sdFace);
        setStarts(llStars, level);
        setLevel(tvLevel, level);

        SimpleDraweeView imageView = (SimpleDraweeView)view.findViewById(R.id.bg_upgrade_woman_bg);
        // The background is loaded by URL from FILE_URL rather than from a drawable resource.
        imageView.setImageURI(Uri.parse(URLConstant.FILE_URL + "bg_upgrade_woman_user.png"));
    }

    private void setAnim(SimpleDraweeView view){
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(URLConstant.FILE_URL + "bg_upgrade_woman_ani.gif"))
                .setAutoPlayAnimations(true)
                .build();
        view.setController(controller);

        // after the animation, hide it and show the main content
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Stops if the fragment was detached during the 1600 ms, since getActivity then
                // returns null.
                if (getActivity() == null) {
                    return;
                }
                // The Handler was created in onCreateDialog on the main thread, so this already
                // runs there and runOnUiThread executes the block at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdAnim.setVisibility(View.GONE);
                        rlMain.setVisibility(View.VISIBLE);
                    }
                });

            }
        }, 1600);
    }

    /**
     * The label is "L" plus the number, so 2 gives "L2".
     */
    private void setLevel(TextView view, int level){
        String text = "L" + level;
        view.setText(text);
    }

    private void setAvatar(SimpleDraweeView view) {
        String userId = AppApplication.getInstance().getUserId_2();

        // Tries the local head image first and falls back to the same user id file name under
        // HEAD_IMAGE_URI.
        File file = new File(Constants.buildHeadImagePath() + userId + ".png");
        if (file.exists()) {
            view.setImageURI(Uri.parse("file:///" +
                    Constants.buildHeadImagePath() + userId + ".png"));
        } else {
            view.setImageURI(Uri.parse(URLConstant.HEAD_IMAGE_URI
                    + userId + ".png"));
        }
    }

    private void setStarts(LinearLayout view, int level){
        // Adds one star per level using the bg_upgrade_man_star drawable, so level 4 gives four
        // stars and level 0 gives none.
        for(int i = 0; i < level; i++){
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.bg_upgrade_man_star);
            imageView.setPadding(10, 0, 10, 0);
            view.addView(imageView);
        }
    }
}
