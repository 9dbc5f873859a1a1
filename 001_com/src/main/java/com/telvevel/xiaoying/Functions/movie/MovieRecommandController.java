/*
 * Runs a movie-recommendation exchange inside the main chat screen. start() sets the fetch state
 * and loadMovieRecommanded() sends an asynchronous xUtils GET, and Gson parses the reply into
 * MovieRecommanded. showTopThree then posts an intro line and three movie cards, records the first
 * card's adapter position and shows two reply buttons on the LiaomeiBar. onClick handles those
 * buttons; the date choice parses the recorded card back from the chat and posts it as a share
 * message. After the request finishes, the state returns to not-started so shouldStart() reports
 * true again.
 */
package com.telvevel.xiaoying.Functions.movie;

import android.view.View;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.liaomei.LiaomeiBar;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.DateUtils;
import com.telvevel.xiaoying.Utils.LogUtils;

import java.util.List;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MovieRecommandController implements View.OnClickListener {

    /**
     * state_NOTSTART is the idle state; shouldStart() compares against it.
     */
    public static final int state_NOTSTART = -1;
    private static final int state_GETMOVIE = 1;
    private static final int state_END = 2;
    private String url = "http://api.example:9000/hotnews";
    private String response1 = "小影找到了三部你可能会喜欢的电影";
    private String err_network = "出错啦，请检查网络";
    private String err_nulldata = "对不起，小影没有找到可以推荐的电影";

    private int state;
    /**
     * Prevents a second request while one is in flight; it is cleared in onFinished.
     */
    private boolean isLoading = false;

    private MainPageActivity mMainPageActivity;
    LiaomeiBar lb;

    /**
     * Holds -1 until showTopThree stores an adapter position; the date button reads it through
     * getMovieShowItem.
     */
    private int toSeeIndex = -1;



    public int getToSeeIndex() {
        return toSeeIndex;
    }

    public void setToSeeIndex(int toSeeIndex) {
        this.toSeeIndex = toSeeIndex;
    }




    /**
     * The LiaomeiBar is built once per controller, and showButton/hideButton reuse it.
     */
    public MovieRecommandController(MainPageActivity mainPageActivity){
        mMainPageActivity = mainPageActivity;
        state = state_NOTSTART;
        lb = new LiaomeiBar(mMainPageActivity);
    }

    public void start(){
        state = state_GETMOVIE;
        stateProcess();
    }

    public boolean shouldStart(){
        return state == state_NOTSTART;
    }

    /**
     * Only state_GETMOVIE triggers work; any other state falls through and does nothing.
     */
    private void stateProcess() {
        switch (state){
            case state_GETMOVIE:
                loadMovieRecommanded();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // These ids are expected on the buttons that showButton registers this listener on.
        switch (v.getId()){
            case R.id.btn_liao1:
                willnotDate();
                break;
            case R.id.btn_liao3:
                willDate();
                break;
        }
    }

    private void willnotDate(){
        hideButton();
    }

    /**
     * The share message is posted before the buttons are hidden, so the card is added while the
     * bar is still set up for this flow.
     */
    private void willDate(){
        showMovieShare();
        hideButton();
    }

    private void showMovieShare(){
        MovieShowItem item = getMovieShowItem();
        xiaoyingSayMovieShare(item);
    }

    /**
     * The stored index must point at a movie recommendation message in the chat adapter, because
     * its text is parsed back into a MovieShowItem. It is set when the three cards are shown.
     */
    private MovieShowItem getMovieShowItem(){
        int position = getToSeeIndex();
        ChatMessage cm = mMainPageActivity.getChatAdapter().getItem(position);
        MovieShowItem msi = AppApplication.gson().fromJson(cm.getMsg(), MovieShowItem.class);
        return msi;
    }

    private void endMoviewRecommand(){
        hideButton();
    }


    /**
     * The foot bar is shown even when a request is already loading, in which case nothing else
     * happens.
     */
    public void loadMovieRecommanded() {
        mMainPageActivity.showFootBar();
        if (!isLoading) {
            isLoading = true;

            RequestParams requestParams = new RequestParams(url);
            // The query asks for today's top movie items; the date comes from DateUtils in
            // YYYYMMDD form.
            requestParams.addQueryStringParameter("date", DateUtils.getDateYYYYMMDD());
            requestParams.addQueryStringParameter("field", "电影");
            requestParams.addQueryStringParameter("subfield", "全部");
            requestParams.addQueryStringParameter("top", "1");
            requestParams.setConnectTimeout(60000);
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.d(mMainPageActivity.getTag(), "RESULT:" + result);
                    MovieRecommanded mr = AppApplication.gson().fromJson(result, MovieRecommanded.class);
                    showTopThree(mr);
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On failure only a toast appears and no chat message is added; state is reset
                    // in onFinished.
                    Toast.makeText(mMainPageActivity, err_network, Toast.LENGTH_LONG).show();
                }
                @Override
                public void onCancelled(CancelledException cex) {
                }
                @Override
                public void onFinished() {
                    // Resetting here lets a later start() run again whether the request succeeded
                    // or failed.
                    isLoading = false;
                    state = state_NOTSTART;
                }
            });
        }
    }

    private void showTopThree(MovieRecommanded mr) {
        // Fewer than three items counts as no data, so two results produce only the apology
        // message. Any items beyond the third are ignored.
        if (mr == null || mr.getData() == null || mr.getData().size() < 3) {
            xiaoyingSay(err_nulldata);
        } else {
            xiaoyingSay(response1);
            for (int i = 0; i < 3; i++) {
                MovieItem item = mr.getData().get(i);
                // Each card gets a fresh random score from generatePoint, so the same movie can
                // score differently on each run.
                xiaoyingSayMovie(convertToMovieShowItem(item));
            }
            // The top pick is the one the date button shares.
            setToSeeIndex(mMainPageActivity.getChatAdapter().getCount() - 3);
            // Buttons appear only after the cards are in place, so a click cannot read a stale or
            // -1 index.
            showButton();
            LogUtils.d("movie", "" + mr.getData().size());
        }
    }

    private MovieShowItem convertToMovieShowItem(MovieItem item){
        LogUtils.d("movie", "" + item.getImage());
        MovieShowItem msi = new MovieShowItem();
        msi.setImg(item.getImage());//the url of image
        msi.setItem(item.getItem());//the name of the movie
        msi.setPoint(this.generatePoint());//generate the point of the movie follow the rule(vary from 8.0 to 9.9)
        return msi;
    }

    /**
     * nextInt(2)+8 gives 8 or 9 and nextInt(10) gives 0–9. For example, 9 and 3 give "9.3". The
     * result always has one digit on each side of the point.
     */
    private String generatePoint(){
        Random rand = new Random();
        int i1 = rand.nextInt(2) + 8;
        int i2 = rand.nextInt(10);
        return i1 + "." + i2;
    }

    /**
     * The card is stored as the Gson JSON of the item. getMovieShowItem depends on this when it
     * parses the message text back. After adding, saving and notifying, the list scrolls to the
     * new last row.
     */
    private void xiaoyingSayMovie(MovieShowItem item) {
        String msg = AppApplication.gson().toJson(item);
        ChatMessage newMsg = ChatMessage.createMovieRecommandMsg(AppApplication.getInstance().getUserId_2(), "0", msg);
        mMainPageActivity.getChatAdapter().add(newMsg);
        mMainPageActivity.saveMsg(newMsg);
        mMainPageActivity.getChatAdapter().notifyDataSetChanged();
        mMainPageActivity.getListView().setSelection(mMainPageActivity.getChatAdapter().getCount() - 1);
    }

    /**
     * Same steps as xiaoyingSayMovie, but it builds a share-type message from the card chosen by
     * the date button.
     */
    private void xiaoyingSayMovieShare(MovieShowItem item) {
        String msg = AppApplication.gson().toJson(item);
        ChatMessage newMsg = ChatMessage.createMovieShareMsg(AppApplication.getInstance().getUserId_2(), "0", msg);
        mMainPageActivity.getChatAdapter().add(newMsg);
        mMainPageActivity.saveMsg(newMsg);
        mMainPageActivity.getChatAdapter().notifyDataSetChanged();
        mMainPageActivity.getListView().setSelection(mMainPageActivity.getChatAdapter().getCount() - 1);
    }

    /**
     * Plain text replies go through the activity's own response path with a neutral tone rather
     * than being added to the adapter here.
     */
    public void xiaoyingSay(String msg) {
        mMainPageActivity.processResponse(msg, 0, "neutral");
    }

    /**
     * Only buttons 0 and 2 are shown, relabelled as the not-date and date choices; button 1 is
     * hidden for this flow.
     */
    public void showButton() {
        mMainPageActivity.hideFootBar();
        lb.getLLLiao().setVisibility(View.VISIBLE);
        lb.getBtnLiaoAtIndex(0).setVisibility(View.VISIBLE);
        lb.getBtnLiaoAtIndex(2).setVisibility(View.VISIBLE);
        lb.getBtnLiaoAtIndex(1).setVisibility(View.GONE);
        lb.getBtnLiaoAtIndex(0).setText(mMainPageActivity.getString(R.string.mr_notdate));
        lb.getBtnLiaoAtIndex(2).setText(mMainPageActivity.getString(R.string.mr_date));
        lb.getBtnLiaoAtIndex(0).setOnClickListener(this);
        lb.getBtnLiaoAtIndex(2).setOnClickListener(this);
    }

    /**
     * Undoes showButton: the foot bar returns, the bar is hidden and button 1 is made visible
     * again for other flows.
     */
    private void hideButton() {
        mMainPageActivity.showFootBar();
        lb.getLLLiao().setVisibility(View.GONE);
        lb.getBtnLiaoAtIndex(1).setVisibility(View.VISIBLE);
    }

    /**
     * Gson serializes the card using the field names point, item and img, and these become the
     * message text.
     */
    public class MovieShowItem{
        private String point;
        private String item;
        private String img;

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }

    /**
     * Gson fills data from the JSON array under "data" in the server reply.
     */
    class MovieRecommanded {
        private List<MovieItem> data;

        public List<MovieItem> getData() {
            return data;
        }

        public void setData(List<MovieItem> data) {
            this.data = data;
        }
    }

    /**
     * Gson fills item, rank and image from the matching keys of each array element.
     */
    class MovieItem {
        private String item;
        private int rank;
        private String image;

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

}
