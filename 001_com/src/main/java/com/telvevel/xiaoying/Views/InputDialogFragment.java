/*
 * Shows a title-less dialog with one text field and reports non-empty input through InputCallback.
 * Pressing OK with empty text only shows a toast and leaves the dialog open. Otherwise the
 * listener, if setListener provided one, receives the text and the dialog is dismissed. Cancel
 * closes the dialog without calling the listener. onStart sizes the window to the display width
 * minus a fixed margin on each side.
 */
package com.telvevel.xiaoying.Views;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telvevel.xiaoying.R;

public class InputDialogFragment extends DialogFragment {


    public interface InputCallback {
        void returnInput(String input);
    }

    private InputCallback listener;
    private EditText mEtContent;

    public static InputDialogFragment newInstance() {
        InputDialogFragment fragment = new InputDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_text, null);
        // Kept in a field so the OK handler reads the current text at click time.
        mEtContent = (EditText) view.findViewById(R.id.input_et);

        view.findViewById(R.id.input_dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                }
        );

        view.findViewById(R.id.input_dialog_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // TextUtils.isEmpty treats only zero-length text as empty, so input made
                        // only of spaces is passed on.
                        if (TextUtils.isEmpty(mEtContent.getText().toString())) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.error_property_null), Toast.LENGTH_SHORT).show();
                        } else {
                            if (listener != null) {
                                listener.returnInput(mEtContent.getText().toString());
                            }
                            dialog.dismiss();
                        }
                    }
                }
        );

        // Has to come before setContentView, because window features cannot be requested once
        // content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowManager windowManager = getActivity().getWindowManager();
            int padding = 133;
            // 133 pixels come off each side, as raw pixels rather than dp. A display 1080 pixels
            // wide gives a dialog 814 wide.
            int dialogWidth = windowManager.getDefaultDisplay().getWidth() - 2*padding;
            dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setListener(InputCallback listener) {
        this.listener = listener;
    }
}
