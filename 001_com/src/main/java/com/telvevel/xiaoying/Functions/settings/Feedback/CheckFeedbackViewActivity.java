/*
 * Shows the signed-in user's stored feedback messages one at a time on two stacked cards, paged
 * with previous and next buttons. initView loads every row for the user id from the xUtils
 * database into feedbacks, puts the last row on the top card, and then sets those rows' status to
 * -1. A page turn writes the target message onto the bottom card, moves indexShowing, updates the
 * buttons and slides the top card away. When the slide ends, the two cards swap roles. rlOnTop
 * records which card is in front, and the other card is always the bottom one.
 */
package com.telvevel.xiaoying.Functions.settings.Feedback;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.BaseActivity;
import com.telvevel.xiaoying.Functions.settings.TopBar;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

public class CheckFeedbackViewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = CheckFeedbackViewActivity.class.getSimpleName();
	private UnderlineTextView tv1,tv2;
	private RelativeLayout rl1,rl2;
	private RelativeLayout rlOnTop;
	private RelativeLayout rlFooter;
	private Button btnPrev;
	private Button btnNext;
	private TextView tvTime1,tvTime2;
	private ArrayList<FeedbackMessage> feedbacks;
	private TopBar mTopBar;
	/**
	 * Index into feedbacks of the message on the front card; kept between 0 and maxIndex when the
	 * list has rows.
	 */
	private int indexShowing;
	/**
	 * Last valid index, set only in initFbshow; it stays 0 when there are no messages.
	 */
	private int maxIndex;
	private String uid;
	private PreferencesUtils preferencesUtils;
	private AppApplication app;
	private DbManager db;
	private MyHandler myHandler = new MyHandler(this);

	@Override
	protected void initTag() {
		tag = CheckFeedbackViewActivity.class.getSimpleName();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_checkfeedback);
		mTopBar = new TopBar(this);
		mTopBar.setTvTitle(getResources().getString(R.string.fd_message));
		mTopBar.setIbTopNaviOnClickListener(this);
		
		app = AppApplication.getInstance();
		db = x.getDb(AppApplication.getDaoConfig());
		preferencesUtils = new PreferencesUtils(this);
		
		uid = AppApplication.getInstance().getUserId_2();
		feedbacks = new ArrayList<FeedbackMessage>();
		rl1 = (RelativeLayout) findViewById(R.id.feedback1);
		tv1 = (UnderlineTextView) findViewById(R.id.text1);
		rl2 = (RelativeLayout) findViewById(R.id.feedback2);
		tv2 = (UnderlineTextView) findViewById(R.id.text2);
		// rl2 starts in front, so the first message and the empty placeholder both use tv2 and
		// tvTime2.
		rlOnTop = rl2;
		btnPrev = (Button) findViewById(R.id.btn_prev);
		btnPrev.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		tvTime1 = (TextView) findViewById(R.id.time1);
		tvTime2 = (TextView) findViewById(R.id.time2);
		rlFooter = (RelativeLayout)findViewById(R.id.footer);
		initFbshow();
	}

	private RelativeLayout getRlOnBottom() {
		// Cards are compared by identity, and whichever of the two is not in front counts as the
		// bottom card.
		return (rlOnTop == rl2 ? rl1 : rl2);
	}

	public void setTopText(FeedbackMessage fb){
		if(rlOnTop == rl1) {
			tv1.setText(fb.getMessage());
			tvTime1.setText(fb.getDatatime());
		} else if (rlOnTop == rl2) {
			tv2.setText(fb.getMessage());
			tvTime2.setText(fb.getDatatime());
		}
	}

	public void setBottomText(FeedbackMessage fb) {
		if(getRlOnBottom() == rl1) {
			tv1.setText(fb.getMessage());
			tvTime1.setText(fb.getDatatime());
		} else if (getRlOnBottom() == rl2) {
			tv2.setText(fb.getMessage());
			tvTime2.setText(fb.getDatatime());
		}
	}

	private void noFeedbackMsg() {
		tv2.setDrawLine(false);
		tv2.setText("暂无反馈");
		tv2.setGravity(Gravity.CENTER);
		tvTime2.setVisibility(View.GONE);
		rlFooter.setVisibility(View.GONE);
		controlButtonVisibility();
	}

	private void initFbshow() {
		setFeedbacks();
		// With no rows, placeholder text is shown instead of a message.
		if (feedbacks.size() <= 0) {
			noFeedbackMsg();
		} else {
			maxIndex = feedbacks.size() - 1;
			// Starts at the last row the query returned: with 3 rows, indexShowing is 2, so next
			// is hidden and prev is shown.
			indexShowing = maxIndex;
			controlButtonVisibility();
			setTopText(feedbacks.get(indexShowing));
		}
		// Runs on both branches and after the list is read, so the rows already loaded keep their
		// earlier status.
		clearNewFeedbacks();
	}


	//clear the new feedbacks number
	private void clearNewFeedbacks() {
		FeedbackMessage fm = new FeedbackMessage();
		fm.setStatus(-1);
		fm.setUid(uid);
		WhereBuilder w = WhereBuilder.b("uid", "=", uid);
		try {
			// Sets the status column to -1 on every row with this uid; errors are printed and
			// ignored, so the screen still opens.
			db.update(FeedbackMessage.class, w, new KeyValue("status", new Integer(-1)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, TAG);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		TCAgent.onPageEnd(this, TAG);
	}
	
	
	@Override
	public void onClick(View v) {
		// The toolbar navigation button closes the screen.
		if (v.getId() == R.id.btn_prev) {
			onPrevClicked();
		} else if (v.getId() == R.id.btn_next) {
			onNextClicked();
		} else if (v.getId() == R.id.toolbar_navigation) {
			this.finish();
		}
	}

	/**
	 * Zero or one message hides the footer or the buttons. Prev is hidden at index 0 and next at
	 * maxIndex. Example: with one row, index and maxIndex are both 0, so both buttons hide.
	 */
	private void controlButtonVisibility() {
		if (feedbacks.size() <= 0) {
			btnPrev.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
		} else if (feedbacks.size() == 1){
			//only one item, no reason to show page navigation
			rlFooter.setVisibility(View.GONE);
		}
		if (indexShowing == 0) {
			btnPrev.setVisibility(View.GONE);
		} else {
			btnPrev.setVisibility(View.VISIBLE);
		}
		if (indexShowing == maxIndex) {
			btnNext.setVisibility(View.GONE);
		} else {
			btnNext.setVisibility(View.VISIBLE);
		}
	}

	private void onPrevClicked() {
		// Fills the hidden card before the slide so the target is already underneath; the prev
		// button only shows when indexShowing is above 0.
		setBottomText(feedbacks.get(indexShowing-1));
		indexShowing--;
		if (indexShowing < 0) {
			LogUtils.d(TAG, "prev clieck index showing:" + indexShowing);
			//TODO: something must be error..
		}
		controlButtonVisibility();
		startAnimation();
	}

	private void onNextClicked() {
		// Mirror of prev: the next button only shows while indexShowing is below maxIndex.
		setBottomText(feedbacks.get(indexShowing+1));
		indexShowing++;
		if (indexShowing > maxIndex) {
			LogUtils.d(TAG, "next clieck index showing:" + indexShowing);
			//TODO: something must be error...
		}
		controlButtonVisibility();
		startNextAnimation();
	}

	public void setFeedbacks() {
		try {
			// Rows come back in the order the query returns them, and paging follows that order.
			List<FeedbackMessage> fms = db.selector(FeedbackMessage.class).where("uid", "=", uid).findAll();
			if (fms != null) {
				feedbacks.addAll(
						db.selector(FeedbackMessage.class).where("uid", "=", uid).findAll()
				);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void changeOnTop() {
		if (rlOnTop == rl2) {
			rlOnTop = rl1;
			// bringToFront raises the card to the top of its parent's drawing order, so it covers
			// the other card.
			rl1.bringToFront();
		} else {
			rlOnTop = rl2;
			rl2.bringToFront();
		}
	}

	private void startAnimation() {
		// Slides the front card right by its own width over 500 ms, for example from 0 to 720 px
		// on a 720 px card, to reveal the bottom card.
		int rightBound = rlOnTop.getWidth();
		TranslateAnimation translateAnimation = new TranslateAnimation(0,rightBound,0,0);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation does not keep its end position, so the card snaps back; raising
				// the other card at that moment keeps the new message visible.
				changeOnTop();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		rlOnTop.startAnimation(translateAnimation);
	}

	private void startNextAnimation() {
		int rightBound = rlOnTop.getWidth();
		// Negative width slides the card left for next, the reverse of the prev direction.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, rightBound * ( -1 ),0,0);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				changeOnTop();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		rlOnTop.startAnimation(translateAnimation);
	}

	/**
	 * Holds the activity only through a weak reference, so a pending message does not keep a
	 * closed screen alive.
	 */
	class MyHandler extends Handler {
		WeakReference<CheckFeedbackViewActivity> reference;

		@Override
		public void handleMessage(Message msg) {
			CheckFeedbackViewActivity activity = reference.get();
			int what = msg.what;
		}

		public MyHandler(CheckFeedbackViewActivity activity) {
			reference = new WeakReference<>(activity);
		}
	}
}
