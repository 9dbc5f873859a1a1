/*
 * A list adapter over a caller-owned list of StringMessage rows. All rows share one layout, and
 * getView only switches the gravity and the background colour by type. The list is kept by
 * reference, not copied, so the caller must call notifyDataSetChanged after changing it.
 */
package com.telvevel.xiaoying.Functions.launch;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.Models.StringMessage;
import com.telvevel.xiaoying.R;

import java.util.List;

/**
 * The question-and-answer rows of the sign-up chat: type 0 is the assistant's question on the
 * left, type 1 the user's answer on the right.
 */
public class MsgAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<StringMessage> mData;

    public MsgAdapter(Context context, List<StringMessage> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and one layout serves both types. Gravity, background and text are
        // therefore set on every call, otherwise a recycled row would keep the other side's look.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ask_user_msg, parent, false);
        }
        StringMessage msg = mData.get(position);
        // Any type other than 1 is drawn as the assistant's row on the left.
        boolean fromUser = msg.getType() == 1;
        ((LinearLayout) convertView).setGravity(fromUser ? Gravity.RIGHT : Gravity.LEFT);
        TextView tv = (TextView) convertView.findViewById(R.id.item_ask_user_msg_tv);
        tv.setBackgroundColor(fromUser ? 0xFFB2DFDB : 0xFFFFFFFF);
        tv.setText(msg.getMessage());
        return convertView;
    }
}
