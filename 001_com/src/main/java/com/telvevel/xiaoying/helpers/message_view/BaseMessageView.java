/*
 * Shared base for the chat message row renderers: each subclass implements getView and uses these
 * helpers for the time tag, head images, click and long-click handlers, voice animation and voice
 * bubble width. The constructor casts the context to MainPageActivity, so a renderer must be built
 * with that activity. The helpers read the chat adapter, the user id and the fragment manager from
 * it. getMinMaxItemWidth must run before setVoiceItemLength, because both width fields stay 0
 * until then. Voice animation views carry ANIM_VIEW_LEFT or ANIM_VIEW_RIGHT in their tag, and that
 * tag chooses between the shadow drawable and the user drawable.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.main_page.ChatClickFuncsDialogFragment;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.person_info.MyInfoActivity;
import com.telvevel.xiaoying.Functions.settings.SettingActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.x;

public abstract class BaseMessageView {
    protected Context context;
    protected MainPageActivity mainPageActivity;

    /**
     * Pixel bounds for the width of a voice bubble. Both are 0 until getMinMaxItemWidth runs.
     */
    protected int mMaxItemWidth;
    protected int mMinItemWidth;

    /**
     * Tag values stored on an animView: LEFT selects the shadow voice drawables and RIGHT selects
     * the user voice drawables.
     */
    public static final int ANIM_VIEW_LEFT = 513;
    public static final int ANIM_VIEW_RIGHT = 514;
    public BaseMessageView(Context context){
        this.context = context;
        // The cast throws ClassCastException when the context is not a MainPageActivity.
        this.mainPageActivity = (MainPageActivity) context;
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * The first row always shows the tag. A later row hides it when the message is less than three
     * minutes newer than the previous one and is not flagged showTime. For example, with the
     * previous message at 10:00:00, a message at 10:02:30 is 150000 ms < 180000 ms and is hidden,
     * while one at 10:03:00 is shown. The text is the calcuTime prefix plus HH:mm, for example "昨天
     * 08:15".
     */
    public void shouldShowTimeTag(ChatMessage chatMessage, TextView tv, int position) {
        if (position > 0) {
            // When the adapter holds no item at position-1, the view is left as the recycled row
            // had it.
            if ( mainPageActivity.getChatAdapter().getCount() > position-1) {
                // hide the time tag when the previous message is less than 3 minutes older
                if (chatMessage.getTime().getTime() - mainPageActivity.getChatAdapter().getItem(position - 1).getTime().getTime() < 3 * 60 * 1000 &&
                        !chatMessage.isShowTime()) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    Date contDate = chatMessage.getTime();
                    String timeString = calcuTime(contDate);

                    timeString += sdf.format(contDate);
                    tv.setText(timeString);
                }
            }
        } else {
            tv.setVisibility(View.VISIBLE);
            Date contDate = chatMessage.getTime();
            String timeString = calcuTime(contDate);

            timeString += sdf.format(contDate);
            tv.setText(timeString);
        }
    }

    /**
     * Picks a day prefix by testing the date against four boundaries from TimeUtils. The first
     * boundary the date is after wins, so the checks must stay in order from newest to oldest.
     * Date.after is strict, so a date exactly on a boundary falls into the next older bucket.
     * Dates older than every boundary get "MM月dd日 ", for example "03月05日 " for March 5. Each
     * non-empty prefix ends with a space, so the HH:mm appended by shouldShowTimeTag is separated
     * from it.
     */
    public String calcuTime(Date date) {
        String s;
        Date todayStart = TimeUtils.getStartTime(6, 0);

        Date yesterdayStart = TimeUtils.getStartTime(6, 1);

        Date dbYesterdayStart = TimeUtils.getStartTime(6, 2);

        Date lastWeekStart = TimeUtils.getStartTime(3, 1);

        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        if (date.after(todayStart)) {
            s = "";
        } else if (date.after(yesterdayStart)) {
            s = "昨天 ";
        } else if (date.after(dbYesterdayStart)) {
            s = "前天 ";
        } else if (date.after(lastWeekStart)) {
            s = "周";
            // Date.getDay returns 0 for Sunday through 6 for Saturday, so every value has a case
            // here.
            switch (date.getDay()) {
                case 0:
                    s += "日";
                    break;
                case 1:
                    s += "一";
                    break;
                case 2:
                    s += "二";
                    break;
                case 3:
                    s += "三";
                    break;
                case 4:
                    s += "四";
                    break;
                case 5:
                    s += "五";
                    break;
                case 6:
                    s += "六";
                    break;
            }

            s += " ";
        } else
            s = sdf.format(date) + " ";
        return s;
    }

    public abstract View getView(View convertView, ChatMessage chatMessage, int pos );
    /**
     * Shared listeners: tapping the assistant's head opens the settings screen, and tapping the
     * user's head opens the user's own info screen.
     */
    protected View.OnClickListener xiaoyingHeadViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enterSetting();
        }
    };

    protected View.OnClickListener userHeadViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enterMyInfo();
        }
    };

    /**
     * Subclasses look up their child views once in findView and then reuse the holder through the
     * row's tag.
     */
    public abstract static class BaseViewHolder{
        public abstract void findView(View v);
    }

    private void enterSetting(){
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    private void enterMyInfo(){
        Intent intent = new Intent(context, MyInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Looks first for a cached PNG named after the user id in the head image directory and decodes
     * it at once if it is there. Otherwise it downloads HEAD_IMAGE_URI + id + ".png" with xUtils.
     * On success the file is moved into the cache path and decoded from there, so later calls take
     * the local branch. On error or cancel the image view is left unchanged.
     */
    protected void getUserHeadImage(final ImageView headView) {
        File headImage = new File(Constants.buildHeadImagePath() + mainPageActivity.getUserId_2() + ".png");
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, MyInfoActivity.class));
            }
        });
        if (headImage.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(headImage.toString());
            headView.setImageBitmap(bitmap);
        } else {
            x.image().loadFile(URLConstant.HEAD_IMAGE_URI + mainPageActivity.getUserId_2() + ".png", null, new Callback.CacheCallback<File>() {
                @Override
                public void onSuccess(final File result) {
                    saveToSd(result);
                    // The image is decoded from the cache path rather than from result, because
                    // saveToSd has just moved the downloaded file there.
                    File headImage = new File(Constants.buildHeadImagePath() + mainPageActivity.getUserId_2() + ".png");
                    Bitmap bitmap = BitmapFactory.decodeFile(headImage.toString());
                    headView.setImageBitmap(bitmap);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public boolean onCache(File result) {
                    return false;
                }
            });
        }
    }

    /**
     * Moves the downloaded file to the per-user cache path with renameTo, not a copy, and does not
     * check the boolean result.
     */
    public void saveToSd(File file) {
        File headImage = new File(Constants.buildHeadImagePath() + mainPageActivity.getUserId_2() + ".png");
        file.renameTo(headImage);
    }

    /**
     * Returns false, which leaves the long press not consumed, so Android may still deliver the
     * view's click after the dialog opens.
     */
    protected void setChatContentLongClickListener(final View view, final String content) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ChatClickFuncsDialogFragment.newInstance(content)
                        .show(((MainPageActivity) context).getFragmentManager(), "funcs dialog");
                return false;
            }
        });
    }

    protected void setImageContentClickListener(final View view, final ChatMessage cm) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainPageActivity) context).showImageFullScreen(cm);
            }
        });
    }

    /**
     * First resets the previously animating view, if there is one, to its static third frame
     * according to its direction tag. Then it finds animView inside the given row, gives it the
     * animated drawable that matches its tag, and starts it. The tag is unboxed for the
     * comparison, so an animView without a tag throws. The cast to AnimationDrawable relies on one
     * of the two branches having set the background.
     */
    protected void playVoiceAnim(final ImageView animView, View view) {
        if (animView != null) {
            LogUtils.i("TAG", "reset anim");
            Integer direction = (Integer) animView.getTag();
            if (direction == ANIM_VIEW_LEFT)
                animView.setBackgroundResource(R.drawable.chat_rec_shadow_voice_3);
            else if (direction == ANIM_VIEW_RIGHT)
                animView.setBackgroundResource(R.drawable.chat_rec_user_voice_3);
        }
        ImageView foundAnimView = (ImageView) view.findViewById(R.id.animView);
        Integer direction = (Integer) foundAnimView.getTag();
        if (direction == ANIM_VIEW_LEFT)
            foundAnimView.setBackgroundResource(R.drawable.chat_rec_shadow_voice_anim);
        else if (direction == ANIM_VIEW_RIGHT)
            foundAnimView.setBackgroundResource(R.drawable.chat_rec_user_voice_anim);
        AnimationDrawable anim =
                (AnimationDrawable) foundAnimView.getBackground();
        anim.start();
    }

    protected void setVoiceItemLength(View view, int length){
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Width = min + (max / 60) × length, so a length of 60 reaches min + max. For example, on
        // a 1080 px screen, min = 162 and max = 464; a length of 30 gives 162 + 7.73 × 30 ≈ 394
        // px. The existing LayoutParams object is changed in place without calling
        // setLayoutParams.
        lp.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f) * length);
    }

    protected void getMinMaxItemWidth(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // The bounds are 43% and 15% of the screen width. For example, 1080 px gives 464 and 162.
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.43f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);
    }

}
