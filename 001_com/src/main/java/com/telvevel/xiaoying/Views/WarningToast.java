/*
 * A Toast subclass whose showWarning inflates the warning layout, sets the given text in it, and
 * shows it pinned to the top edge and stretched across the width.
 */
package com.telvevel.xiaoying.Views;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.xiaoying.R;

public class WarningToast extends Toast {

	public WarningToast(Context context) {
		super(context);
	}

	public void showWarning(String warningTxt, Context cxt, Activity activity) {
		// The layout is inflated through the given activity's inflater and looked up against that
		// activity's view tree.
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.warning_toast,
				(ViewGroup) activity.findViewById(R.id.warning_toast));

		TextView tv = (TextView) layout.findViewById(R.id.warning_text);
		tv.setText(warningTxt);
		int duration = 3;
		setDuration(duration);
		// FILL_HORIZONTAL with zero offsets stretches the toast across the top of the screen.
		setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		setView(layout);
		show();
	}

}
