/*
 * Shows a no-title dialog whose OK button calls an optional ActionListener and then dismisses it.
 * Touches outside don't close it. When started, the window is sized to the screen width less 266
 * pixels, with a transparent background, so the layout supplies the visible shape.
 */
package com.telvevel.xiaoying.Functions.face_scanning;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.telvevel.xiaoying.R;

public class NoCameraPermissionDialogFragment extends DialogFragment {

	private NoCameraPermissionDialogFragment.ActionListener listener;

	public static NoCameraPermissionDialogFragment newInstance() {
		NoCameraPermissionDialogFragment fragment = new NoCameraPermissionDialogFragment();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_no_camera_permission, null);
		view.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is optional; with none set, OK only dismisses.
				if (listener != null) {
					listener.method();
				}
				dialog.dismiss();
			}
		});
		// requestFeature has to come before setContentView, or the platform throws.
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
			WindowManager wm = getActivity().getWindowManager();
			// Uses the deprecated Display.getWidth; the 266 is in raw pixels, so the side margins
			// vary with screen density.
			int width = wm.getDefaultDisplay().getWidth() - 266;
			dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public void setListener(NoCameraPermissionDialogFragment.ActionListener listener) {
		this.listener = listener;
	}

	public interface ActionListener {
		void method();
	}
}
