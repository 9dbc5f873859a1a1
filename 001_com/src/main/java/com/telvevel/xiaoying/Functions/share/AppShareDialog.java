/*
 * Shows a share prompt as a dialog fragment: a title and message read back from the arguments
 * bundle, two share buttons and a close icon. newInstance packs the values into that bundle,
 * onCreateDialog inflates the layout and wires the buttons, and onStart sizes the window once the
 * dialog exists. Taps on the share buttons go to whatever ShareButtonsListener was set through
 * setListener, and the fragment closes itself only for the close icon.
 */
package com.telvevel.xiaoying.Functions.share;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telvevel.xiaoying.R;

public class AppShareDialog extends DialogFragment {

    /**
     * Optional; while it is null the two share buttons do nothing.
     */
    private ShareButtonsListener mListener;

    /**
     * The values travel in the arguments bundle rather than in fields, so they can still be read
     * when the framework recreates the fragment.
     */
    public static AppShareDialog newInstance(String title, String message, int thumbId) {
        AppShareDialog fragment = new AppShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putInt("thumbId", thumbId);

        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_app, null);

        view.findViewById(R.id.bt_friend_dialog_app_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.shareToFriend();
                }
            }
        });

        view.findViewById(R.id.bt_timeline_dialog_app_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.shareToTimeline();
                }
            }
        });

        view.findViewById(R.id.iv_close_dialog_app_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title_dialog_app_share);
        // getArguments() is filled only when the fragment came from newInstance; a null title or
        // message just leaves the text view empty.
        String title = getArguments().getString("title");
        tvTitle.setText(title);

        String message = getArguments().getString("message");
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message_dialog_app_share);
        tvMessage.setText(message);

        // requestFeature must come before setContentView, or the window throws; removing the title
        // bar leaves only the inflated layout.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        dialog.setContentView(view);

        // Touches outside are ignored, so the dialog closes only through the close icon, a
        // listener that dismisses it, or the back key.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs after the dialog exists; WRAP_CONTENT in both directions makes the window only
            // as large as the inflated view.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setListener(ShareButtonsListener listener) {
        mListener = listener;
    }

    /**
     * Implemented by the owner to do the actual sharing; each method is called on the main thread
     * from a button click.
     */
    public interface ShareButtonsListener {
        void shareToFriend();

        void shareToTimeline();
    }
}
