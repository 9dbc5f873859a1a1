/*
 * Requests the user's upcoming reminders and posts them into the chat, and renders reminder
 * articles as rows with time, month-day and prefixed text. loadReminds sends a signed GET request
 * and parses the JSON into RemindMessages. An empty list produces a spoken prompt; otherwise the
 * whole result is wrapped as an item-select ChatMessage that the activity shows and saves. Binding
 * a row parses a title of the form "text--date" and drops the seconds from the time.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.Models.ReminderModel;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.telvevel.xiaoying.Utils.DateUtils;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.PullMessageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RemindAdapter extends RecyclerView.Adapter<RemindAdapter.ViewHolder>
{

    private LayoutInflater mInflater;
    private List<ReminderModel.NewsModel.ArticleModel> mListReminds;

    /**
     * Put in front of every reminder text shown in a row.
     */
    private static final String msgPrefix = "小影现在提醒您:";

    public RemindAdapter(Context context) {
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

    /**
     * Static and shared by all calls, so only one reminder request runs at a time. It is set
     * before the request and cleared in onFinished, and any call made in between returns at once.
     */
    private static boolean isLoadingReminds = false;

    public static void loadReminds(final MainPageActivity mainPageActivity) {
        if (!isLoadingReminds) {
            isLoadingReminds = true;
        } else {
            return ;
        }

        Date date = new Date();

        RequestParams params = new RequestParams(URLConstant.GET_REMINDS);
        params.addQueryStringParameter("UserID", AppApplication.getInstance().getUserId_2());
        // The check value and the time parameter are built from the same Date instance, so both
        // describe one moment.
        params.addQueryStringParameter("chk", CHKUtil.getCHKNum(date, AppApplication.getInstance().getUserId_2()));
        params.addQueryStringParameter("time", CHKUtil.getTime(date));

        int weekDay = DateUtils.getDayOfWeek();
        // Sends the number of days left in the week; if getDayOfWeek returns 3, day is 4.
        int nextDay = 7 - weekDay;

        params.addQueryStringParameter("day", "" + nextDay);

        params.setConnectTimeout(60 * 1000);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(
                    mainPageActivity.getTag(),
                    "RESULT:" + result
                );

                // The response body has to be JSON matching RemindMessages, with the entries in
                // its msg list.
                RemindMessages rms = AppApplication.gson().fromJson(result, RemindMessages.class);

                if (rms.getMsg().size() <= 0) {
                    mainPageActivity.processResponse("暂无行程，你可以对我说 ：提醒我几点做什么", 0, "neutral");
                } else {
                    mainPageActivity.processResponse("您有以下行程，如需取消，可以对我说，取消某事件的提醒", 0, "neutral");

                    // The type label travels inside the re-serialized JSON, so the item-select
                    // message carries it along with the entries.
                    rms.setType("行程");
                    ChatMessage cm = ChatMessage.createItemSelectMsg(AppApplication.getInstance().getUserId_2(), "0", AppApplication.gson().toJson(rms));
                    mainPageActivity.showMsg(cm);
                    // The message is shown now and also persisted through the activity.
                    mainPageActivity.saveMsg(cm);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure is reported to the user as the spoken network-unavailable
                // response.
                mainPageActivity.processResponse(mainPageActivity.getString(R.string.network_unable), 0, "neutral");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so the guard flag is released on each
                // outcome.
                isLoadingReminds = false;
            }
        });
    }

    /**
     * Keeps the given list reference rather than a copy and rebinds every row.
     */
    public void updateData(List<ReminderModel.NewsModel.ArticleModel> list) {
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
        // Each title needs "--" followed by a date part. The text before it becomes the message,
        // and the text after it is parsed for the date and time.
        String[] strs = mListReminds.get(position).getTitle().split("--");

        String msg = msgPrefix + strs[0];
        // Example: "Y年M月D日周Xhh:mm:ss" splits into Y, M, D, an empty part between 日 and 周X (because
        // "周." consumes 周 plus one character), then hh:mm:ss. So index 4 is the time and indexes 1
        // and 2 give "M-D".
        String[] strsDateAndTime = strs[1].split("年|月|日|周.");

        String time = "";
        String date = "";
        // Fewer than five parts leave both time and date blank rather than indexing past the end.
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
     * Keeps hours and minutes: "10:30:00" gives "10:30", "10" stays "10", and an empty string
     * gives "". A string of only colons splits into zero parts and also gives "".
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

    /**
     * Gson target for the reminder response; type is filled in locally before the object is
     * serialized again into the chat message.
     */
    public class RemindMessages {
        private String type;
        private List<PullMessageUtils.PullMessage> msg;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<PullMessageUtils.PullMessage> getMsg() {
            return msg;
        }

        public void setMsg(List<PullMessageUtils.PullMessage> msg) {
            this.msg = msg;
        }
    }
}
