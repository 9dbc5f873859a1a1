/*
 * Full-screen upgrade dialog for male users. newInstance stores the level number in the arguments.
 * onCreateDialog reads it back to fill the views, and onStart stretches the window and clears its
 * background. The level sets how many stars are added and the "L" label. The avatar comes from a
 * local head image file when one exists, else from the server, and the body is an animated GIF
 * loaded by Fresco.
 */
package com.telvevel.xiaoying.Functions.level;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class ManUpgradeFragment extends DialogFragment{

    public static ManUpgradeFragment newInstance(int levelValue){
        ManUpgradeFragment fragment = new ManUpgradeFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments Bundle so the level survives the system recreating the fragment.
        bundle.putInt("level", levelValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_man_upgrade, null);

        Bundle bundle = getArguments();
        initView(view, bundle.getInt("level"));

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(view);


        // Touches outside do not close the dialog; the close button calls dismiss.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, after onCreateDialog; with a null dialog nothing is
        // changed.
        Dialog dialog = getDialog();
        if(dialog != null){
            WindowManager windowManager = getActivity().getWindowManager();
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // make background transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    private void initView(View view, int level){

        SimpleDraweeView sdFace = (SimpleDraweeView)view.findViewById(R.id.dialog_man_upgrade_sd_face);
        SimpleDraweeView sdBody = (SimpleDraweeView)view.findViewById(R.id.dialog_man_upgrade_sd_body);
        LinearLayout llStars = (LinearLayout)view.findViewById(R.id.dialog_man_upgrade_ll_stars);
        TextView tvLevel = (TextView)view.findViewById(R.id.dialog_man_upgrade_tv_level);

        view.findViewById(R.id.dialog_man_upgrade_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        setAvatar(sdFace);
        setStarts(llStars, level);
        setBody(sdBody);
        setLevel(tvLevel, level);

    }

    private void setAvatar(SimpleDraweeView view) {

        PreferencesUtils user = new PreferencesUtils(getContext());

        // Looks for the head image path plus "<user id>.png" on disk first, and falls back to the
        // same file name under HEAD_IMAGE_URI.
        File file = new File(Constants.buildHeadImagePath() + AppApplication.getInstance().getUserId_2() + ".png");
        if (file.exists()) {
            view.setImageURI(Uri.parse("file:///" +
                    Constants.buildHeadImagePath() + AppApplication.getInstance().getUserId_2() + ".png"));
        } else {
            view.setImageURI(Uri.parse(URLConstant.HEAD_IMAGE_URI
                    + AppApplication.getInstance().getUserId_2() + ".png"));
        }
    }

    private void setStarts(LinearLayout view, int level){
        // Adds one star per level with 10 px side padding, so level 3 adds three images. A level
        // of 0 or less adds none.
        for(int i = 0; i < level; i++){
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.bg_upgrade_man_star);
            imageView.setPadding(10, 0, 10, 0);
            view.addView(imageView);
        }
    }

    private void setBody(SimpleDraweeView view){

        // With setAutoPlayAnimations the GIF starts playing as soon as it loads.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(URLConstant.FILE_URL + "bg_upgrade_man_face.gif"))
                .setAutoPlayAnimations(true)
                .build();

        view.setController(controller);

    }

    private void setLevel(TextView view, int level){
        // Rebuilds the label from the number, so 3 becomes "L3". This reverses how LevelUtilsImp
        // parsed it.
        String text = "L" + level;
        view.setText(text);
    }
}
