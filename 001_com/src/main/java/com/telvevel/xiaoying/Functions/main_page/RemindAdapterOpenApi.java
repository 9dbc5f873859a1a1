/*
 * Renders ReminderItem entries as reminder rows with time, month-day and prefixed text, using the
 * same layout and title parsing as the other reminder adapter. It has no loading logic of its own.
 * Data arrives only through updateData, which swaps in the list and rebinds every row.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.xiaoying.OpenApiResult.items.ReminderItem;
import com.telvevel.xiaoying.R;

import java.util.ArrayList;
import java.util.List;

public class RemindAdapterOpenApi extends RecyclerView.Adapter<RemindAdapterOpenApi.ViewHolder>
{

    private LayoutInflater mInflater;
    /**
     * Starts empty, so getItemCount is 0 until updateData is called.
     */
    private List<ReminderItem> mListReminds;

    private static final String msgPrefix = "小影现在提醒您:";

    public RemindAdapterOpenApi(Context context) {
        mInflater = LayoutInflater.from(context);
        mListReminds = new ArrayList<>();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvTime;
        TextView tvDate;
        TextView tvRemindText;

        public ViewHolder(View view) {
            super(view);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvRemindText = (TextView) view.findViewById(R.id.tv_remindText);
        }
    }

    public void updateData(List<ReminderItem> list) {
        mListReminds = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(
                R.layout.item_reminds_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each title needs "--"; the text before it is shown after the prefix, and the text after
        // it is parsed for the date.
        String[] strs = mListReminds.get(position).getTitle().split("--");

        String msg = msgPrefix + strs[0];
        // Example: "Y年M月D日周Xhh:mm:ss" yields Y, M, D, an empty part, then hh:mm:ss, so index 4 is
        // the time and indexes 1 and 2 form "M-D".
        String[] strsDateAndTime = strs[1].split("年|月|日|周.");

        String time = "";
        String date = "";
        // A date part that splits into fewer than five pieces leaves both fields empty.
        if(strsDateAndTime.length >= 5) {
            time = strsDateAndTime[4];
            date = strsDateAndTime[1] + "-" + strsDateAndTime[2];
        }

        holder.tvTime.setText(removeSecond(time));
        holder.tvDate.setText(date);
        holder.tvRemindText.setText(msg);
    }

    @Override
    public int getItemCount() {
        return mListReminds.size();
    }

    /**
     * Cuts the time to hours and minutes, e.g. "08:15:00" becomes "08:15"; a value without a colon
     * is returned as is.
     */
    public String removeSecond(String time)
    {
        String result = "";
        if (TextUtils.isEmpty(time)) return result;
        String[] times = time.split(":");

        if (times.length <= 0) {
            return result;
        } else if (times.length == 1) {
            result = times[0];
        } else {
            result = times[0] + ":" + times[1];
        }

        return result;
    }
}
