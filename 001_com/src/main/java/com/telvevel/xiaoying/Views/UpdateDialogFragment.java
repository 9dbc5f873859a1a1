/*
 * Shows a title-less update prompt whose title, description and mode come from the newInstance
 * arguments. In TYPE_FORCE mode only a single button is shown; it calls updateApp and then
 * dismisses. In any other mode a cancel/OK pair is shown: cancel just closes the dialog, and OK
 * calls updateApp and then dismisses. Outside touches are ignored and mKeyListener consumes
 * back-key events, so the shown buttons are how the user closes it. onStart sets the window width
 * to the display width minus a fixed side margin.
 */
package com.telvevel.xiaoying.Views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvevel.xiaoying.R;

public class UpdateDialogFragment extends DialogFragment {

    /**
     * Values for the type argument. Only TYPE_FORCE is checked, so every other value, TYPE_CHOOSE
     * included, gets the two-button layout.
     */
    public static final int TYPE_CHOOSE = 0;
    public static final int TYPE_FORCE = 1;

    public static interface UpdateAppInterface {
        public void updateApp();
    }

    /**
     * Receives the update request. It may be null, in which case the buttons only close the
     * dialog.
     */
    private UpdateAppInterface listener;

    private TextView mTvTitle;
    private TextView mTvDesc;


    public static UpdateDialogFragment newInstance(String title, String desc, int type) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("desc", desc);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_update, null);
        mTvTitle = (TextView) view.findViewById(R.id.update_dialog_title);
        mTvDesc = (TextView) view.findViewById(R.id.update_dialog_desc);

        mTvTitle.setText(getArguments().getString("title"));
        mTvDesc.setText(getArguments().getString("desc"));

        // Forced mode replaces the two-button row with the single force button, so no cancel
        // option is offered.
        if (getArguments().getInt("type") == TYPE_FORCE) {
            view.findViewById(R.id.update_dialog_bt_ll).setVisibility(View.GONE);
            view.findViewById(R.id.update_dialog_force).setVisibility(View.VISIBLE);
            view.findViewById(R.id.update_dialog_force).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.updateApp();
                            }
                            dialog.dismiss();
                        }
                    }
            );
        } else {
            view.findViewById(R.id.update_dialog_bt_ll).setVisibility(View.VISIBLE);
            view.findViewById(R.id.update_dialog_force).setVisibility(View.GONE);
            view.findViewById(R.id.update_dialog_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    }
            );

            view.findViewById(R.id.update_dialog_ok).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.updateApp();
                            }
                            dialog.dismiss();
                        }
                    }
            );
        }

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // mKeyListener is set when the fragment is constructed, so it is non-null by the time
        // onCreateDialog runs.
        dialog.setOnKeyListener(mKeyListener);
        return dialog;
    }

    private DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true for back-key events with a repeat count of zero. Consuming them stops
            // the dialog's own back handling from cancelling it; other keys fall through.
            return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowManager windowManager = getActivity().getWindowManager();
            int padding = 60;
            // 60 pixels come off each side, so a display 1080 pixels wide gives a dialog 960 wide,
            // with the height wrapping the content.
            int dialogWidth = windowManager.getDefaultDisplay().getWidth() - 2*padding;
            dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setListener(UpdateAppInterface listener) {
        this.listener = listener;
    }
}
