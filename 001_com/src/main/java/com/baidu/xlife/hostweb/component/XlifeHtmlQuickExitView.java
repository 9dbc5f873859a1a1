/*
 * Shows a draggable floating exit button in its own window above the web page. Construction reads
 * the runtime config, inflates the configured layout and puts a TouchHandler on the configured
 * view; any failure is reported to the WebViewBridge and leaves the view unable to show. A tap
 * calls the ExitListener with the close type, and a drag moves the window. On release from a drag,
 * an AsyncTask slides the window to the nearer screen edge. show and hide add and remove the
 * window and track it in the detached flag, which the slide tasks also check.
 */
package com.baidu.xlife.hostweb.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.xlife.bean.Constant;
import com.baidu.xlife.Error;
import com.baidu.xlife.config.RuntimeConfigManager;
import com.baidu.xlife.config.RuntimeConfigStore;
import com.baidu.xlife.hostweb.bussiness.WebViewBridge;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class XlifeHtmlQuickExitView extends LinearLayout {
	/** 窗口的宽度 */
	private static int screenWidth;
	/** 窗口的高度 */
	private static int screenHeight;
	/** 状态栏高度 */
	private static int statusBarHeight;
	/** 用于更新小弹窗的位置 */
	private WindowManager windowManager;

	/** 小弹窗的参数 */
	private WindowManager.LayoutParams layoutParams;

	/** 退出监听 */
	private ExitListener exitListener;
	/** 是否可显示 */
	private AtomicBoolean canShow;
	private ILogger logger = LoggerFactory.getLogger("hostweb", "XlifeHtmlQuickExitView");
	/** 记录当前Detach状态 */
	private AtomicBoolean detached = new AtomicBoolean(true);

	/** 将小弹窗滑动到左边缘 */
	class SnapLeftTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// Steps x left by 50 px every 10 ms until it is no longer positive, so it can end past
			// the edge; for x=130 the steps are 80, 30 and -20.
			while (layoutParams.x > 0) {
				layoutParams.x = layoutParams.x - 50;
				// publishProgress hands each step to onProgressUpdate on the main thread, where
				// moveWindow applies it.
				publishProgress(arg0);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			moveWindow(this);
		}
	}

	/** 将小弹窗滑动到右边缘 */
	class SnapRightTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// Mirror of the left slide: it stops at the first x at or beyond screenWidth.
			while (layoutParams.x < screenWidth) {
				layoutParams.x = layoutParams.x + 50;
				publishProgress(arg0);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			moveWindow(this);
		}
	}

	/** 触屏监听处理 */
	private class TouchHandler implements View.OnTouchListener {

		View view;

		TouchHandler(View v) {
			view = v;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recordTouchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				recordTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				handleTouchUp(event, view);
				break;
			default:
				break;
			}
			return false;
		}
	}

	/** 记录手指位置 */
	private float rawX, rawY;
	/**
	 * Down and current positions are screen coordinates with the status bar height taken off Y.
	 * touchOffset is the touch point inside the view, which keeps the finger on the same spot
	 * while dragging.
	 */
	private float downRawX, downRawY;
	private float touchOffsetX, touchOffsetY;// 触点在视图内的偏移
	private WebViewBridge bridge;
	private RuntimeConfigStore configProvider;
	private Context context;

	/**
	 * Moves within 10 px of the down point on both axes are ignored, so a slightly shaky tap does
	 * not drag the window.
	 */
	final void recordTouchMove(MotionEvent event) {
		rawX = event.getRawX();
		rawY = event.getRawY() - getStatusBarHeight();
		if (Math.abs(downRawX - rawX) < 10 && Math.abs(downRawY - rawY) < 10)
			return;
		updateWindowPosition();
	}

	void recordTouchDown(MotionEvent event) {
		touchOffsetX = event.getX();
		touchOffsetY = event.getY();
		downRawX = event.getRawX();
		downRawY = event.getRawY() - getStatusBarHeight();
		rawX = event.getRawX();
		rawY = event.getRawY() - getStatusBarHeight();
	}

	/**
	 * A release counts as a tap when the last recorded position is within 10 px of the down point
	 * on both axes. Otherwise the button is dimmed to 0.6 alpha and slides by finger X: with
	 * screenWidth 1080, a release at 400 goes left and one at 700 goes right, and a finger outside
	 * 0..screenWidth starts no slide.
	 */
	void handleTouchUp(MotionEvent event, View v) {
		// 判断是否为单击,如果为单击则调用退出
		if (Math.abs(downRawX - rawX) < 10 && Math.abs(downRawY - rawY) < 10) {
			Bundle bundle = new Bundle();
			bundle.putInt("webactivity_exit_type", Constant.TYPE_WEBACTIVITY_CLOSE);
			exitListener.onExit(bundle);
		} else {
			v.setAlpha((float) 0.6);
			if ((rawX <= screenWidth / 2) && rawX >= 0) {
				new SnapLeftTask().execute();
			} else if ((rawX > screenWidth / 2) && rawX <= screenWidth) {
				new SnapRightTask().execute();
			}
		}
	}

	private void moveWindow(AsyncTask<Void, Void, Void> task) {
		try {
			// Once the window has been removed, the task is cancelled instead of updating a view
			// that is no longer attached.
			if (!detached.get())
				windowManager.updateViewLayout(this, layoutParams);
			else
				task.cancel(true);
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
		}
	}

	private void bindTouchListener(View v) {
		TouchHandler h = new TouchHandler(v);
		v.setOnTouchListener(h);
	}

	public interface ExitListener {
		public void onExit(Bundle bundle);
	}

	@SuppressLint("NewApi")
	public XlifeHtmlQuickExitView(Context context, ExitListener el, WebViewBridge bridge) {
		super(context);
		this.bridge = bridge;
		exitListener = el;
		this.context = context;
		this.configProvider = RuntimeConfigManager.getInstance().getStore();
		initWindowMetrics();
		// canShow is left null when the config is closed; show checks the config before reading
		// it.
		canShow = hasExitViewConfig() ? new AtomicBoolean(createExitView()) : canShow;
	}

	private void initWindowMetrics() {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The size comes from the default display and is stored statically, so all instances share
		// the latest values for the slide bounds and the starting position.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
	}

	private boolean hasExitViewConfig() {
		return this.configProvider == null ? false : this.configProvider
				.isOpen("xlife_html_quick_exit_view");
	}

	private boolean createExitView() {
		try {
			logger.i("make exit view");
			Bundle exitViewSource = this.configProvider.get("xlife_html_quick_exit_view");
			if (exitViewSource == null) {
				sendError(Error.ERROR_RESOUCE, "HtmlQuickExitView not find view resouce, please set resouce in run config");
				return false;
			}
			int layoutId = exitViewSource.getInt("layoutId");
			int viewId = exitViewSource.getInt("viewId");
			// Bundle.getInt yields 0 for a missing key, so 0 counts as not configured.
			if (layoutId == 0 || viewId == 0) {
				sendError(Error.ERROR_RESOUCE, "HtmlQuickExitView not find layout id or view id");
				return false;
			}

			layoutParams = new WindowManager.LayoutParams();
			// TYPE_PHONE puts the button above application windows; FLAG_NOT_TOUCH_MODAL below
			// lets touches outside it reach the windows behind.
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			layoutParams.format = PixelFormat.RGBA_8888; // 图层模式
			// 窗口不获取焦点，窗口外的触屏事件交给后面的窗口
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// The window starts at the right edge, halfway down the screen.
			layoutParams.x = screenWidth;
			layoutParams.y = screenHeight / 2;

			LayoutInflater.from(context).inflate(layoutId, this);

			int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// Measuring with unspecified specs gives the inflated content its natural size before
			// the window is added.
			this.measure(w, h);

			// A view that is not an ImageView throws ClassCastException, which the catch reports
			// like any other creation error.
			View rlControlPannel = (ImageView) findViewById(viewId);
			if (rlControlPannel == null) {
				sendError(Error.ERROR_RESOUCE, "HtmlQuickExitView can not find quick exit view by viewId:" + viewId
						+ "  from layoutId:" + layoutId);
				return false;
			}
			bindTouchListener(rlControlPannel);
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
			sendError(Error.ERROR_RESOUCE, "HtmlQuickExitView:" + e.getMessage());
			return false;
		}
		return true;
	}

	private float getStatusBarHeight() {
		// The height is read once through reflection and cached statically. If the lookup fails,
		// the height stays 0, no offset is applied and the lookup is tried again on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	private void updateWindowPosition() {
		// Keeps the finger at the same offset inside the button: a touch 30 px into the view at
		// rawX 500 puts the window at x=470.
		layoutParams.x = (int) (rawX - touchOffsetX);
		layoutParams.y = (int) (rawY - touchOffsetY);
		windowManager.updateViewLayout(this, layoutParams);
	}

	public void show() {
		if (!hasExitViewConfig() || !canShow.get())
			return;
		// detached is cleared only after addView succeeds, so a failed add leaves the view ready
		// for another try.
		if (detached.get()) {
			try {
				windowManager.addView(this, layoutParams);
				detached.set(false);
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
			}
		}
	}

	public void hide() {
		if (windowManager == null)
			return;
		if (!detached.get()) {
			try {
				windowManager.removeView(this);
				detached.set(true);
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
			}
		}
	}

	private void sendError(int errno, String errmsg) {
		// Errors go to the bridge as CODE_ON_ERROR with errno and errmsg; without a bridge they
		// are dropped, though createExitView still logs any exception.
		if (bridge != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("errno", errno);
			bundle.putString("errmsg", errmsg);
			bridge.send(Constant.CODE_ON_ERROR, bundle);
		}
	}
}
