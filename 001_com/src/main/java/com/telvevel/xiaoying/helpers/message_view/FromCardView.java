/*
 * getView inflates a card row or reuses one, clears its title and rows, and then hands it to the
 * subclass's bind. Subclasses only parse the message and call setTitle and addRow. Any exception
 * thrown from bind turns the card into a fixed error title. Rows with a non-empty url are tinted
 * as links and open that url on tap.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;

/**
 * A card from the bot: a title and rows read from the message's JSON; rows with a link open it.
 */
public abstract class FromCardView extends BaseMessageView {
    public FromCardView(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_from_card_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.findView(convertView);
            // The head listener does not depend on the message, so it is set once at inflation and
            // recycled rows keep it.
            viewHolder.headView.setOnClickListener(xiaoyingHeadViewListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.headView.setImageResource(AppApplication.getInstance().getXiaoyingRole());
        shouldShowTimeTag(chatMessage, viewHolder.timeView, pos);
        // A recycled row still holds the last message's title and rows, so both are cleared before
        // bind; a card whose bind never calls setTitle stays untitled.
        viewHolder.titleView.setVisibility(View.GONE);
        viewHolder.rows.removeAllViews();
        try {
            bind(chatMessage, viewHolder);
        } catch (Exception e) {
            e.printStackTrace();
            setTitle(viewHolder, "数据格式出错啦");
        }
        return convertView;
    }

    /**
     * Fills the card from chatMessage; it may throw, and getView then shows the error title
     * instead of failing.
     */
    protected abstract void bind(ChatMessage chatMessage, ViewHolder viewHolder) throws Exception;

    protected void setTitle(ViewHolder viewHolder, String title) {
        viewHolder.titleView.setVisibility(View.VISIBLE);
        viewHolder.titleView.setText(title);
    }

    /**
     * Inflates one row, appends it below the earlier ones and returns it so a caller can attach
     * its own click handling. A null or empty url leaves the row plain, with no listener.
     */
    protected TextView addRow(ViewHolder viewHolder, String text, final String url) {
        TextView tv = (TextView) View.inflate(context, R.layout.item_card_row, null);
        tv.setText(text);
        if (!TextUtils.isEmpty(url)) {
            tv.setTextColor(context.getResources().getColor(R.color.textLink));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        viewHolder.rows.addView(tv);
        return tv;
    }

    /**
     * Views are looked up once per inflated row and kept in its tag, so reused rows skip the
     * findViewById calls.
     */
    public static class ViewHolder extends BaseViewHolder {
        TextView timeView;
        ImageView headView;
        TextView titleView;
        LinearLayout rows;

        @Override
        public void findView(View v) {
            timeView = (TextView) v.findViewById(R.id.timeView);
            headView = (ImageView) v.findViewById(R.id.headView);
            titleView = (TextView) v.findViewById(R.id.tv_card_title);
            rows = (LinearLayout) v.findViewById(R.id.ll_card_rows);
        }
    }
}
