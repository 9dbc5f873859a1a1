/*
 * Shows a small dialog with no title and a copy button; the button puts a chat text on the system
 * clipboard, closes the dialog and shows a toast. The text comes in through newInstance and is
 * kept in a static field, so the most recent newInstance call decides what every instance copies.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvevel.xiaoying.R;

public class ChatClickFuncsDialogFragment extends DialogFragment {
    private ClipboardManager clip;
    /**
     * Shared by all instances and set only by newInstance, not kept in the fragment's arguments.
     */
    private static String content;

    public static ChatClickFuncsDialogFragment newInstance(String parm) {
        content = parm;
        ChatClickFuncsDialogFragment fragment = new ChatClickFuncsDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // 得到系统剪贴板，用以复制文本内容
        clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_chat_click_funcs, null);
        view.findViewById(R.id.copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip.setText(content); // 复制到系统剪贴板
                dismiss();
                Toast.makeText(getActivity(), "已复制", Toast.LENGTH_SHORT).show();
            }
        });
        // requestFeature has to be called before setContentView, so the title is removed first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Shrinks the dialog window to its content once the dialog exists, which is checked
            // for null just above.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
