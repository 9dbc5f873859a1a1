/*
 * Renders a reminder reply as an incoming chat row, reusing the incoming text layout and
 * FromTextView's holder. getView inflates or recycles the row and sets the time tag, then setInfo
 * chooses a parser by looking for marker words in the raw JSON. Both parsers expect a list of
 * titled items and build one sentence from the first three titles.
 */
package com.telvevel.xiaoying.helpers.message_view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.Models.ReminderModel;
import com.telvevel.xiaoying.OpenApiResult.Result;
import com.telvevel.xiaoying.OpenApiResult.items.ReminderItem;
import com.telvevel.xiaoying.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReminderView extends BaseMessageView {
    public ReminderView(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ChatMessage chatMessage, int pos) {
        // The holder type is FromTextView's because the inflated layout is the incoming text
        // layout, so a recycled convertView must come from that same layout or the cast below
        // fails.
        FromTextView.ViewHolder viewHolder;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.adapter_from_chat_msg_layout,null);
            viewHolder = new FromTextView.ViewHolder();
            viewHolder.findView(convertView);
            viewHolder.headView.setOnClickListener(xiaoyingHeadViewListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FromTextView.ViewHolder) convertView.getTag();
        }
        shouldShowTimeTag(chatMessage,viewHolder.timeView,pos);
        setInfo(chatMessage, viewHolder);

        return convertView;
    }

    // Messages in the older news/articles format are parsed differently from open API results
    private void setInfo(ChatMessage curMsg, FromTextView.ViewHolder viewHolder){
        // All three words must appear together to take the ReminderModel path; any other message
        // is read as an open API Result.
        if(curMsg.getMsg().contains("articles") && curMsg.getMsg().contains("news") && curMsg.getMsg().contains("OPENID")) {
            setReminderInfo(curMsg, viewHolder);
        } else {
            setReminderInfoOpenApi(curMsg, viewHolder);
        }
    }

    private void setReminderInfo(ChatMessage curMsg, FromTextView.ViewHolder viewHolder) {
        System.out.println(curMsg.getMsg());
        // Gson maps the whole message onto ReminderModel, so the articles list sits under news.
        ReminderModel reminderModel =  AppApplication.gson().fromJson(curMsg.getMsg(), ReminderModel.class);
        ArrayList<ReminderModel.NewsModel.ArticleModel> infors = reminderModel.getNews().getArticles();
        // The create and delete branches read items 0 to 2, so the list must hold at least three
        // articles there. For example, a second title of "时间: 08:00" loses its prefix and is
        // trimmed to "08:00" before being joined with the fixed text and the event.
        if(infors.get(0).getTitle().contains(ReminderModel.CREATE_REMINDER)) {
            String content = "提醒创建成功，小影将于";
            String timeStr = infors.get(1).getTitle().replace("时间:", "").trim();
            String event = infors.get(2).getTitle().replace("事件:", "").trim();
            String result = content + timeStr + "提醒你" + event;
            viewHolder.contentView.setText(result);
        } else if(infors.get(0).getTitle().contains(ReminderModel.DELETE_REMINDER)) {
            String content = "小影已经取消了";
            String timeStr = infors.get(1).getTitle().replace("时间:", "").trim();
            // Delete titles carry a different prefix from create titles, so the event is stripped
            // of "取消事件:" rather than "事件:".
            String event = infors.get(2).getTitle().replace("取消事件:", "").trim();
            String result = content + timeStr + event + "的提醒";
            viewHolder.contentView.setText(result);
        } else if(infors.get(0).getTitle().contains(ReminderModel.REMIND_REMINDER)){
            viewHolder.contentView.setText(infors.get(0).getTitle());
        } else {
            viewHolder.contentView.setText(infors.get(0).getTitle());
        }
    }

    private void setReminderInfoOpenApi(ChatMessage curMsg, FromTextView.ViewHolder viewHolder) {
        System.out.println(curMsg.getMsg());
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a List of
        // ReminderItem inside Result instead of untyped maps.
        Type type = new TypeToken<Result<List<ReminderItem>>>() {}.getType();
        Result<List<ReminderItem>> resultReminder =  AppApplication.gson().fromJson(curMsg.getMsg(), type);
        List<ReminderItem> infors = resultReminder.getData();
        // Same title rules as setReminderInfo, applied to the data list of the Result wrapper.
        if(infors.get(0).getTitle().contains(ReminderModel.CREATE_REMINDER)) {
            String content = "提醒创建成功，小影将于";
            String timeStr = infors.get(1).getTitle().replace("时间:", "").trim();
            String event = infors.get(2).getTitle().replace("事件:", "").trim();
            String result = content + timeStr + "提醒你" + event;
            viewHolder.contentView.setText(result);
        } else if(infors.get(0).getTitle().contains(ReminderModel.DELETE_REMINDER)) {
            String content = "小影已经取消了";
            String timeStr = infors.get(1).getTitle().replace("时间:", "").trim();
            String event = infors.get(2).getTitle().replace("取消事件:", "").trim();
            String result = content + timeStr + event + "的提醒";
            viewHolder.contentView.setText(result);
        } else if(infors.get(0).getTitle().contains(ReminderModel.REMIND_REMINDER)){
            viewHolder.contentView.setText(infors.get(0).getTitle());
        } else {
            viewHolder.contentView.setText(infors.get(0).getTitle());
        }
    }

    static class ViewHolder extends BaseViewHolder{
        TextView timeView;
        ImageView headView;
        TextView reminderIcon;
        TextView item1;
        TextView item2;
        TextView remindTv;
        View seperator1;

        @Override
        public void findView(View v) {
            timeView = (TextView) v.findViewById(R.id.timeView);
            headView = (ImageView) v.findViewById(R.id.headView);
            headView.setImageResource(AppApplication.getInstance().getXiaoyingRole());
            reminderIcon = (TextView) v.findViewById(R.id.reminder_icon);
            item1 = (TextView) v.findViewById(R.id.tv_item1);
            item2 = (TextView) v.findViewById(R.id.tv_item2);
            seperator1 = v.findViewById(R.id.seperator1);
            remindTv = (TextView) v.findViewById(R.id.tv_remindText);
        }
    }
}
