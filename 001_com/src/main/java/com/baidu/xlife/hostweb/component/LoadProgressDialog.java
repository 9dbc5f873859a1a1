/*
 * Shows a progress dialog whose only content is one centered animated image. In frame mode, when
 * drawableRes is 0, animationRes is a background AnimationDrawable that a posted AnimationStarter
 * starts and onStop stops. Otherwise drawableRes is a fixed background and animationRes a view
 * animation replayed on each onStart. If setup fails in onCreate, animationReady stays false, no
 * custom content view is set and neither animation is touched.
 */
package com.baidu.xlife.hostweb.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**
 * 加载进度条对话框实现
 * 
 */
public class LoadProgressDialog extends ProgressDialog {

	private Context context;
	private int drawableRes;
	private int animationRes;
	private View animView;
	/**
	 * Package-visible so AnimationStarter can start it; set only in frame mode.
	 */
	AnimationDrawable frameAnimation;
	private boolean animationReady;
	private ILogger logger = LoggerFactory
			.getLogger("hostweb", "XlifeLoadProgressDialog");

	/**
	 * if drawableRes=0,please use animationRes=drawable resources else
	 * animationRes = anim resource id
	 */
	public LoadProgressDialog(Context context, int animationRes, int drawableRes) {
		super(context);
		this.context = context;
		this.animationRes = animationRes;
		this.drawableRes  = drawableRes;

		// The margins and centering take effect because buildContentView places this view in a
		// RelativeLayout.
		animView = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 20, 20, 20);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		animView.setLayoutParams(params);
		setCanceledOnTouchOutside(false);
	}

	private boolean initAnimation() {
		try {
			if (this.drawableRes == 0) {
				animView.setBackgroundResource(this.animationRes);
				// A background that is not an AnimationDrawable throws ClassCastException here,
				// which the catch turns into a false return.
				frameAnimation = (AnimationDrawable) animView.getBackground();
				animView.post(new AnimationStarter(this));
			} else {
				animView.setBackgroundResource(this.drawableRes);
				animView.startAnimation(AnimationUtils.loadAnimation(context, this.animationRes));
			}
			return true;
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
		}
		return false;
	}

	private void buildContentView() {
		RelativeLayout layout = new RelativeLayout(context);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		layout.setLayoutParams(lp);
		Animation in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		layout.setAnimation(in);
		layout.addView(animView);
		setContentView(layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (initAnimation()) {
			animationReady = true;
			buildContentView();
		}
	}

	@Override
	public void onStart() {
		// Only tween mode restarts here; frame mode is started once from onCreate.
		if (drawableRes != 0 && animationReady) {
			try {
				animView.startAnimation(AnimationUtils.loadAnimation(context, animationRes));
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
			}
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1.0f;
		// dimAmount 0 keeps the screen behind the dialog undimmed.
		params.dimAmount = 0.0f;
		getWindow().setAttributes(params);
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (frameAnimation != null && animationReady) {
			try {
				frameAnimation.stop();
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
			}
		}
		super.onStop();
	}
}
