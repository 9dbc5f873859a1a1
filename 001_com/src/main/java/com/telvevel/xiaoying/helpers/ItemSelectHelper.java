/*
 * Builds and binds chat rows that hold a horizontal list of choices, and posts new messages of
 * this kind through the main page activity. Binding picks an adapter from the message text: two
 * fixed texts map to RobotSelectAdapter and ChatBackgroudAdapter, and any other text is read as
 * JSON whose type or cmd field selects a reminder, movie, food or music adapter. The layout
 * manager and adapter live in fields and are replaced on every bind. For JSON messages the
 * horizontal scroll offset is stored on the message whenever scrolling stops, and music lists
 * restore it on the next bind.
 */
package com.telvevel.xiaoying.helpers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.food_recommend.FoodRecommendAdapter;
import com.telvevel.xiaoying.Functions.food_recommend.FoodRecommendController;
import com.telvevel.xiaoying.Functions.main_page.ChatBackgroudAdapter;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.main_page.MovieAdapter;
import com.telvevel.xiaoying.Functions.main_page.MusicAdapter;
import com.telvevel.xiaoying.Functions.main_page.RemindAdapter;
import com.telvevel.xiaoying.Functions.main_page.RemindAdapterOpenApi;
import com.telvevel.xiaoying.Functions.main_page.RobotSelectAdapter;
import com.telvevel.xiaoying.Functions.music.OnlineSong;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.Models.MovieModel;
import com.telvevel.xiaoying.Models.MovieTypeDataModel;
import com.telvevel.xiaoying.Models.ReminderModel;
import com.telvevel.xiaoying.OpenApiResult.Result;
import com.telvevel.xiaoying.OpenApiResult.items.ReminderItem;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.DensityUtils;
import com.telvevel.xiaoying.Utils.OpenApiUtils;
import com.telvevel.xiaoying.helpers.message_view.BaseMessageView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ItemSelectHelper {

    private LinearLayoutManager mItemSelectLayoutManager;
    private RecyclerView.Adapter mItemSelectAdapter;
    private MainPageActivity mMainPageActivity;

    private boolean isLoadingReminds = false;
    private Context mContext;

    /**
     * The context must be a MainPageActivity because it is cast at once; any other context throws
     * ClassCastException here.
     */
    public ItemSelectHelper(Context context) {
        mContext = context;
        mMainPageActivity = (MainPageActivity) mContext;
    }

    /**
     * Builds an item-select message of the given type for the current user, then shows it and
     * saves it through the activity.
     */
    public void formItemSelectMsg(String type) {
        ChatMessage cm = ChatMessage.createItemSelectMsg(
                AppApplication.getInstance().getUserId_2(), "0", type);
        mMainPageActivity.showMsg(cm);
        mMainPageActivity.saveMsg(cm);
    }

    /**
     * Reuses the holder stored in the view's tag when a recycled view is passed in. The list is
     * rebuilt on every call, reused view or not, because the same view can now be showing another
     * message.
     */
    public View processItemSelect(View convertView, final ChatMessage curMsg, final int position
            , BaseMessageView baseMessageView) {
        FromItemSelectViewHolder fisvh = null;
        if (convertView == null) {
            fisvh = new FromItemSelectViewHolder();

            convertView = View.inflate(mContext, R.layout.adapter_from_itemselect_layout, null);

            fisvh.fromTime = (TextView) convertView.findViewById(R.id.timeView);
            fisvh.rvItemSelect = (RecyclerView) convertView.findViewById(R.id.rv_itemselect);
            fisvh.contentLy = (RelativeLayout) convertView.findViewById(R.id.contentLy);

            convertView.setTag(fisvh);
        } else {
            fisvh = (FromItemSelectViewHolder) convertView.getTag();
        }

        initRecycleView(fisvh.rvItemSelect, curMsg, fisvh.contentLy);

        baseMessageView.shouldShowTimeTag(curMsg, fisvh.fromTime, position);
        return convertView;
    }

    class FromItemSelectViewHolder {
        TextView fromTime;
        RecyclerView rvItemSelect;
        RelativeLayout contentLy;
    }

    private void initRecycleView(RecyclerView rvItemSelect, final ChatMessage chatMessage
            , RelativeLayout contentLy) {
        String msg = chatMessage.getMsg();

        rvItemSelect.setHasFixedSize(true);

        // A new layout manager is made on each bind and kept in the field so that the music branch
        // below can scroll it.
        mItemSelectLayoutManager = new LinearLayoutManager(mContext);
        mItemSelectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvItemSelect.setLayoutManager(mItemSelectLayoutManager);

        String type = "";
        // The two fixed texts are checked before any JSON parsing, so those messages skip the
        // scroll listener but still get the alpha step.
        if (msg.equals("小影形象")) {
            mItemSelectAdapter = new RobotSelectAdapter(mContext, mMainPageActivity);
            rvItemSelect.setAdapter(mItemSelectAdapter);
        } else if (msg.equals("聊天背景")) {
            mItemSelectAdapter = ChatBackgroudAdapter.createNewObject(mMainPageActivity, rvItemSelect);
            rvItemSelect.setAdapter(mItemSelectAdapter);
        } else {
            try {
                JSONObject jObj = new JSONObject(msg);
                // The type key wins over the msgtype rule, but the cmd key is checked afterwards
                // and overrides both: a message with type food_recommend and cmd equal to the
                // reminder command ends up as a reminder.
                if (jObj.has("type")) {
                    type = jObj.getString("type");
                } else if (jObj.has("msgtype") && msg.contains(ReminderModel.SELECT_REMINDER)) {
                    type = "reminder";
                }

                if (jObj.has("cmd") && jObj.getString("cmd").equals(OpenApiUtils.Command.REMINDER.toString())) {
                    type = "reminder";
                } else if (jObj.has("cmd") && jObj.getString("cmd").equals(OpenApiUtils.Command.MUSICE.toString())) {
                    type = OpenApiUtils.Command.MUSICE.toString();
                }
            } catch (Exception e) {
                // Text that is not JSON returns early, so the list gets no new adapter and the
                // background alpha step below is skipped.
                e.printStackTrace();
                return;
            }
            // A type that matches no branch sets no adapter, but the scroll listener below is
            // still added.
            if (type.equals("reminder")) {
                processReminderOpenApi(msg, rvItemSelect);
            } else if (type.equals("baidu_movie")) {
                // The movie payload is JSON stored as a string in the data field, so it is parsed
                // twice.
                MovieTypeDataModel movieTypeDataModel = AppApplication.gson().fromJson(msg, MovieTypeDataModel.class);
                String dataStr = movieTypeDataModel.getData();
                MovieModel movieModel = AppApplication.gson().fromJson(dataStr, MovieModel.class);
                mItemSelectAdapter = new MovieAdapter(mContext, movieModel.getList(), movieTypeDataModel.getCityCode());
                rvItemSelect.setAdapter(mItemSelectAdapter);
            } else if (type.equals("food_recommend")) {
                FoodRecommendController.FoodRecommendMessage foodRecommendMessage
                        = AppApplication.gson().fromJson(msg, FoodRecommendController.FoodRecommendMessage.class);
                List<FoodRecommendController.Shop> shopList = foodRecommendMessage.getData();
                mItemSelectAdapter = new FoodRecommendAdapter(mContext, shopList);
                ((FoodRecommendAdapter) mItemSelectAdapter).setCallback(new FoodRecommendAdapter.ItemClickCallback() {
                    @Override
                    public void onItemClick(FoodRecommendController.Shop shop) {
                        mMainPageActivity.getFoodRecommendController().showShopDetail(String.valueOf(shop.getShop_id()));
                    }
                });
                rvItemSelect.setAdapter(mItemSelectAdapter);
            }else if (type.equals(OpenApiUtils.Command.MUSICE.toString())) {
                // The TypeToken keeps the generic Result<List<OnlineSong>> type for Gson, which a
                // plain class literal would lose.
                Type songListType = new TypeToken<Result<List<OnlineSong>>>() {}.getType();
                Result<List<OnlineSong>> result = AppApplication.gson().fromJson(msg, songListType);
                List<OnlineSong> songs = result.getData();

                mItemSelectAdapter = new MusicAdapter(songs, mMainPageActivity, chatMessage);
                rvItemSelect.setAdapter(mItemSelectAdapter);

                // restore the saved horizontal scroll position
                int width = DensityUtils.dip2px(mContext, 140);
                int margin = DensityUtils.dip2px(mContext, 10);
                int offset = chatMessage.getRcvOffset();
                // Each card spans width plus margin pixels. If these come to 280 and 20, a saved
                // offset of 750 gives d = 2 and mo = 150, so card 2 is placed 150 pixels left of
                // the start, matching where scrolling stopped.
                int d = offset / (width + margin);
                int mo = offset % (width + margin);
                mItemSelectLayoutManager.scrollToPositionWithOffset(d, mo * -1);
            }

            // The offset is saved only when scrolling settles to idle, and that saved value is
            // what the music branch reads back.
            rvItemSelect.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        chatMessage.setRcvOffset(recyclerView.computeHorizontalScrollOffset());
                    }
                }
            });
        }
        // setAlpha takes values from 0 to 255, so 51 leaves the row background about 20 percent
        // opaque.
        contentLy.getBackground().setAlpha(51);
    }

    private void processReminder(String json, RecyclerView rvItemSelect) {
        ReminderModel rms = AppApplication.gson()
                .fromJson(json, ReminderModel.class);
        mItemSelectAdapter = new RemindAdapter(mContext);
        rvItemSelect.setAdapter(mItemSelectAdapter);
        ArrayList<ReminderModel.NewsModel.ArticleModel> articleModels = new ArrayList<>();
        for (ReminderModel.NewsModel.ArticleModel model : rms.getNews().getArticles()) {
            if (!model.getTitle().equals(ReminderModel.SELECT_REMINDER))
                if (model.getTitle().contains("--"))
                    articleModels.add(model);
        }
        ((RemindAdapter) mItemSelectAdapter).updateData(articleModels);
    }

    /**
     * The adapter is set first and then filled with every entry except the first and last; a list
     * of 5 keeps indices 1 to 3, and a list of 2 or fewer leaves the adapter empty.
     */
    private void processReminderOpenApi(String json, RecyclerView rvItemSelect) {

        mItemSelectAdapter = new RemindAdapterOpenApi(mContext);
        rvItemSelect.setAdapter(mItemSelectAdapter);

        Type type = new TypeToken<Result<List<ReminderItem>>>() {}.getType();
        Result<List<ReminderItem>> result = AppApplication.gson().fromJson(json, type);

        List<ReminderItem> items = result.getData();
        ArrayList<ReminderItem> itemsForAdapter = new ArrayList<>();

        // the first and last items are left out
        for (int i = 1; i < items.size() - 1; i++) {
            itemsForAdapter.add(items.get(i));
        }

        ((RemindAdapterOpenApi) mItemSelectAdapter).updateData(itemsForAdapter);

    }
}
