/*
 * Renders a concert-list chat message. The message text is JSON that Gson parses into
 * Result<ResultData<ConcertItem>>, and up to three items fill three fixed slots in the inflated
 * layout. On each bind every slot is hidden first; then the first min(n, 3) slots are shown and
 * filled, and the divider of the last shown slot is hidden. Tapping a slot that has a URL opens
 * WebViewActivity with that URL and a fixed title. The time tag is set by the base class.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.OpenApiResult.Result;
import com.telvevel.xiaoying.OpenApiResult.items.ConcertItem;
import com.telvevel.xiaoying.OpenApiResult.items.ResultData;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.WebViewActivity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.x;

public class ConcertViewOpenApi extends BaseMessageView{
    /**
     * Holds the same object as the base class's context. The inner classes use it to reach
     * resources and to start activities.
     */
    private Context mContext;

    public ConcertViewOpenApi(Context context){
        super(context);
        mContext = context;
    }

    /**
     * ITEM_COUNT must not exceed the length of rlIds, because findView reads rlIds[i] for each i
     * below ITEM_COUNT.
     */
    private static final int ITEM_COUNT = 3;
    private static int[] rlIds = new int[] { R.id.rl_concert1, R.id.rl_concert2,
            R.id.rl_concert3 };
    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        ViewHolder viewHolder;
        if( convertView == null ){
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_from_concert_layout, null);
            viewHolder.findView(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Hiding every slot first means that a recycled row which showed three concerts does not
        // keep stale slots when this message has fewer.
        hideAllItems(viewHolder);
        parseJson(chatMessage.getMsg(), viewHolder);

        shouldShowTimeTag(chatMessage, viewHolder.timeView, pos);

        return convertView;
    }

    /**
     * Fills the slots in order. For example, 5 items give count 3: slots 0 to 2 are shown and slot
     * 2's divider is hidden. With 2 items, slots 0 and 1 are shown and slot 1's divider is hidden.
     * An empty list leaves all the slots hidden by hideAllItems.
     */
    private void parseJson(String json, ViewHolder viewHolder) {
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson can
        // build the nested ConcertItem list despite type erasure.
        Type type = new TypeToken<Result<ResultData<ConcertItem>>>() {}.getType();

        Result<ResultData<ConcertItem>> result = AppApplication.gson().fromJson(json, type);
        List<ConcertItem> items = result.getData().getItems();
        if (items.size() >= 1) {
            // At most ITEM_COUNT items are shown, since the index goes straight into the fixed
            // array.
            int count = Math.min(items.size(), ITEM_COUNT);
            for (int i = 0; i < count; i++) {
                viewHolder.viewContainers[i].getRlConcert().setVisibility(View.VISIBLE);
                viewHolder.viewContainers[i].setValues(items.get(i));

                if (i == count - 1)
                    // 最后一条的时候隐藏
                    viewHolder.viewContainers[i].getRlLine().setVisibility(
                            View.GONE);
                else
                    viewHolder.viewContainers[i].getRlLine().setVisibility(
                            View.VISIBLE);
            }
        }
    }

    private void hideAllItems(ViewHolder viewHolder){
        for (int i = 0; i< viewHolder.viewContainers.length; i++)
            viewHolder.viewContainers[i].getRlConcert().setVisibility(View.GONE);
    }

    /**
     * Holds the views of one concert slot. init must run before setValues, because it assigns
     * every view that setValues writes to.
     */
    class ViewContainer {
        RelativeLayout rlConcert;
        ImageView ivConcert;
        TextView tvTitle;
        TextView tvLoc;
        TextView tvTime;
        RelativeLayout rlLine;

        public void init(RelativeLayout rlConcert) {
            this.rlConcert = rlConcert;
            this.ivConcert = (ImageView) rlConcert.findViewById(R.id.iv_concert);
            this.tvTitle = (TextView) rlConcert.findViewById(R.id.tv_title);
            this.tvLoc = (TextView) rlConcert.findViewById(R.id.tv_loc);
            this.tvTime = (TextView) rlConcert.findViewById(R.id.tv_time);
            this.rlLine = (RelativeLayout) rlConcert
                    .findViewById(R.id.rl_concert_line);
        }

        /**
         * Binds the cover through xUtils when an image URL is present and shows the default
         * concert drawable otherwise. Empty or null texts are set as "", so a recycled slot never
         * shows an earlier concert's text. The click listener is attached only when the concert
         * has a URL.
         */
        public void setValues(ConcertItem concert) {
            if (!TextUtils.isEmpty(concert.getImgUrl())) {
                x.image().bind(ivConcert, concert.getImgUrl());
            } else {
                ivConcert.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.concert_default));
            }

            String title = concert.getTitle();
            String loc = concert.getLocation();
            String time = concert.getTime();

            if (TextUtils.isEmpty(title))
                title = "";
            if (TextUtils.isEmpty(loc))
                loc = "";
            if (TextUtils.isEmpty(time))
                time = "";

            this.tvTitle.setText(title);
            this.tvLoc.setText(loc);
            this.tvTime.setText(time);

            if (!TextUtils.isEmpty(concert.getUrl())) {
                this.rlConcert.setOnClickListener(new ConcertItemOnClickListener(concert
                        .getUrl()));
            }
        }

        public RelativeLayout getRlConcert() {
            return rlConcert;
        }

        public void setRlConcert(RelativeLayout rlConcert) {
            this.rlConcert = rlConcert;
        }

        public ImageView getIvConcert() {
            return ivConcert;
        }

        public void setIvConcert(ImageView ivConcert) {
            this.ivConcert = ivConcert;
        }

        public TextView getTvTitle() {
            return tvTitle;
        }

        public void setTvTitle(TextView tvTitle) {
            this.tvTitle = tvTitle;
        }

        public TextView getTvLoc() {
            return tvLoc;
        }

        public void setTvLoc(TextView tvLoc) {
            this.tvLoc = tvLoc;
        }

        public TextView getTvTime() {
            return tvTime;
        }

        public void setTvTime(TextView tvTime) {
            this.tvTime = tvTime;
        }

        public RelativeLayout getRlLine() {
            return rlLine;
        }

        public void setRlLine(RelativeLayout rlLine) {
            this.rlLine = rlLine;
        }
    }

    /**
     * Each listener keeps the URL of its own slot, so slots with different concerts open different
     * pages.
     */
    class ConcertItemOnClickListener implements View.OnClickListener {
        String url;
        ConcertItemOnClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(mContext, WebViewActivity.class);
            i.putExtra("url", this.url);
            i.putExtra("title", "音乐会");
            mContext.startActivity(i);
        }
    }

    /**
     * findView creates ITEM_COUNT containers, and each one is initialised from the layout child
     * whose id comes from rlIds at the same index.
     */
    class ViewHolder extends BaseMessageView.BaseViewHolder {
        TextView timeView;
        ViewContainer[] viewContainers;

        @Override
        public void findView(View v) {
            this.timeView = (TextView) v.findViewById(R.id.timeView);
            viewContainers = new ViewContainer[ITEM_COUNT];
            for (int i = 0; i < ITEM_COUNT; i ++) {
                viewContainers[i] = new ViewContainer();
                viewContainers[i].init((RelativeLayout) v.findViewById(rlIds[i]));
            }
        }
    }
}
