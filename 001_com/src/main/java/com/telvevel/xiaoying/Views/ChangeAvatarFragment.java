/*
 * Shows a full-screen, title-less dialog offering three avatar sources and reports the user's
 * choice through ChangeAvatarCallback instead of acting on it. onCreateDialog uses the hosting
 * activity as the callback when it implements the interface; otherwise it keeps whatever
 * setCallback stored. It then wires each option view to one callback method. onStart stretches the
 * window to match the parent and clears its background so the layout's own drawing shows. A click
 * never dismisses the dialog itself, so the callback owner has to close it.
 */
package com.telvevel.xiaoying.Views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telvevel.xiaoying.R;

public class ChangeAvatarFragment extends DialogFragment {

    /**
     * Contract for the three outcomes. Both the cancel option and the empty area report through
     * cancel().
     */
    public static interface ChangeAvatarCallback {
        public void fromCamera ();
        public void fromGallery ();
        public void cancel();
    }

    ChangeAvatarCallback callback;

    public static ChangeAvatarFragment newInstance() {
        ChangeAvatarFragment fragment = new ChangeAvatarFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // An implementing activity replaces any callback passed earlier to setCallback. When the
        // activity does not implement it, that earlier value stays, and a null callback turns
        // every click into a no-op.
        if (getActivity() instanceof ChangeAvatarCallback) {
            callback = (ChangeAvatarCallback) getActivity();
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_avatar, null);
        view.findViewById(R.id.change_avatar_take_photo_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.fromCamera();
                        }
                    }
                }
        );
        view.findViewById(R.id.change_avatar_gallery_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.fromGallery();
                        }
                    }
                }
        );
        view.findViewById(R.id.change_avatar_cancel_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.cancel();
                        }
                    }
                }
        );
        // A tap on the empty area of the full-screen layout counts as cancel, the same as the
        // cancel option.
        view.findViewById(R.id.change_avatar_empty_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.cancel();
                        }
                    }
                }
        );
        // Android requires window features to be requested before any content is set, so this call
        // has to come before setContentView.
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
            // Sized in onStart because the dialog window exists by then. MATCH_PARENT in both
            // directions plus a transparent background lets the inflated layout cover the whole
            // screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setCallback(ChangeAvatarCallback callback) {
        this.callback = callback;
    }
}
