/*
 * Builds a dialog from the arguments that newInstance stores. TYPE_PROGRESS produces a
 * ProgressDialog that shows the stored title and message and is not closed by outside touches. Any
 * other type falls back to the plain dialog of the support DialogFragment.
 */
package com.telvevel.xiaoying.Views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment {

    public static final int TYPE_PROGRESS = 0;

    public static CustomDialogFragment newInstance(int type, String title, String message) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", title);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments come from newInstance. A fragment created any other way has no arguments
        // bundle, and this read would fail.
        int type = getArguments().getInt("type");

        Dialog dialog = null;
        switch (type) {
            case TYPE_PROGRESS:
                dialog = createProgressDialog();
                break;
            default:
                dialog = super.onCreateDialog(savedInstanceState);
        }

        return dialog;
    }

    private Dialog createProgressDialog() {
        Dialog dialog = new ProgressDialog(getActivity());
        ((ProgressDialog)dialog).setTitle(getArguments().getString("title", ""));
        ((ProgressDialog)dialog).setMessage(getArguments().getString("message", ""));
        // Only outside touches are blocked here; the back key is still left to the dialog's
        // default handling.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
