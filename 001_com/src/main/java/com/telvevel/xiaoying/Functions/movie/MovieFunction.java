/*
 * Turns a parsed movie command into chat replies. It speaks the first answer line, then asks the
 * xlife LifeClient for the first page of films showing in a city. When the plug-in reports back,
 * it posts the reply as one item-select row and then speaks the guide line under it. One instance
 * per MainPageActivity holds the client, the last city code and the guide line, so
 * handleMovieFunciton must run before its list callback fires. If init fails, mLifeClient is left
 * null, and every later request answers with the apology instead of calling the plug-in.
 */
package com.telvevel.xiaoying.Functions.movie;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeClient;
import com.baidu.xlife.LifeException;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.MovieCMDModel;
import com.telvevel.xiaoying.Utils.LocationUtils;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.helpers.ItemSelectHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页中电影功能: shows the movie reply, lists the movies on show in the city through the xlife
 * "movie" plug-in as an item-select row ("baidu_movie", read back by ItemSelectHelper and
 * MovieAdapter), and opens a movie's detail page when one is tapped.
 */
public class MovieFunction {
    private static final String TAG = MovieFunction.class.getSimpleName();
    private static final String API_TYPE = "movie";
    private static final String TYPE_BAIDU_MOVIE = "baidu_movie";

    private static MovieFunction mInstance;

    private MainPageActivity mActivity;
    private LifeClient mLifeClient;
    private int mCityCode;
    private String mGuide;

    public static MovieFunction getInstance(MainPageActivity mainPageActivity) {
        // The instance is rebuilt whenever a different activity is passed, so replies always go to
        // the activity of the latest caller.
        if (mInstance == null || mInstance.mActivity != mainPageActivity) {
            mInstance = new MovieFunction(mainPageActivity);
        }
        return mInstance;
    }

    private MovieFunction(MainPageActivity mainPageActivity) {
        mActivity = mainPageActivity;
        mLifeClient = LifeClient.getInstance();
        try {
            // If init throws, the catch nulls the client, which is how execute later knows to
            // apologise rather than call the plug-in.
            mLifeClient.init(mActivity, new Bundle());
        } catch (LifeException e) {
            e.printStackTrace();
            mLifeClient = null;
        }
    }

    /**
     * answer[0] is said first; answer[1], the line that invites a tap, follows the movie list.
     * city_id 0 means the user's current city.
     */
    public void handleMovieFunciton(MovieCMDModel movieCMDModel) {
        if (movieCMDModel.getAnswer() != null && movieCMDModel.getAnswer().size() > 0) {
            mActivity.processResponse(movieCMDModel.getAnswer().get(0), 0, "neutral");
        }
        // Kept rather than spoken now, because it must follow the list, which only arrives later
        // in showMovies. It is null when the answer has fewer than two lines.
        mGuide = movieCMDModel.getAnswer() != null && movieCMDModel.getAnswer().size() > 1
                ? movieCMDModel.getAnswer().get(1) : null;

        mCityCode = movieCMDModel.getCity_id();
        // Falls back to the located city only when the command names none. For example, city_id 0
        // with a located code "131" gives mCityCode 131; a nonzero city_id is kept as is.
        if (mCityCode == 0 && !TextUtils.isEmpty(LocationUtils.getCityCode())) {
            mCityCode = Integer.parseInt(LocationUtils.getCityCode());
        }

        // Asks for page 1 with up to 10 films. Every value goes in as a string, the numbers
        // included.
        Bundle bundle = new Bundle();
        bundle.putString("action", "operateOnShowMovieList");
        bundle.putString("option", "getData");
        bundle.putString("city_id", String.valueOf(mCityCode));
        bundle.putString("page_no", "1");
        bundle.putString("page_size", "10");
        // The result comes back later through mListCallback, not as a return value.
        execute(bundle, mListCallback);
    }

    /**
     * Opens the plug-in's detail page of one movie.
     */
    public void requestMovieDetailInfor(int cityCode, String providerId, String movieId) {
        // Takes the city from the caller rather than from mCityCode; the list row carries its own
        // cityCode for this.
        Bundle bundle = new Bundle();
        bundle.putString("action", "operateMovieDetail");
        bundle.putString("option", "showView");
        bundle.putString("city_id", String.valueOf(cityCode));
        bundle.putString("provider_id", providerId);
        bundle.putString("movie_id", movieId);
        execute(bundle, mDetailCallback);
    }

    private void execute(Bundle bundle, ILifeCallback callback) {
        // With no client, or when execute throws LifeException, the user gets the same apology in
        // place of any plug-in reply.
        if (mLifeClient == null) {
            mActivity.processResponse("对不起, 该功能暂时无法使用", 0, "neutral");
            return;
        }
        try {
            mLifeClient.execute(API_TYPE, bundle, callback);
        } catch (LifeException e) {
            e.printStackTrace();
            mActivity.processResponse("对不起, 该功能暂时无法使用", 0, "neutral");
        }
    }

    /**
     * onFinish and onError post their work to the UI thread, because showing the list or a reply
     * changes the chat views.
     */
    private ILifeCallback mListCallback = new ILifeCallback() {
        @Override
        public void onPreExecute(JSONObject jsonObject) {
        }

        @Override
        public void onUpdate(JSONObject jsonObject) {
        }

        @Override
        public void onFinish(final JSONObject jsonObject) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMovies(jsonObject);
                }
            });
        }

        @Override
        public void onError(JSONObject jsonObject) {
            LogUtils.d(TAG, String.valueOf(jsonObject));
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.processResponse("小影没有找到正在上映的电影", 0, "neutral");
                }
            });
        }
    };

    /**
     * The plug-in shows the detail page itself, so onFinish has nothing to do. Errors are only
     * logged and give the user no reply.
     */
    private ILifeCallback mDetailCallback = new ILifeCallback() {
        @Override
        public void onPreExecute(JSONObject jsonObject) {
        }

        @Override
        public void onUpdate(JSONObject jsonObject) {
        }

        @Override
        public void onFinish(JSONObject jsonObject) {
        }

        @Override
        public void onError(JSONObject jsonObject) {
            LogUtils.d(TAG, String.valueOf(jsonObject));
        }
    };

    private void showMovies(JSONObject movies) {
        // A null reply, a missing "list" array and an empty one all end with the same not-found
        // reply, and the guide line is not spoken.
        if (movies == null || movies.optJSONArray("list") == null || movies.optJSONArray("list").length() == 0) {
            mActivity.processResponse("小影没有找到正在上映的电影", 0, "neutral");
            return;
        }
        try {
            // Wraps the whole reply with the type tag and the city code, which are the fields
            // MovieTypeDataModel reads back. data holds the reply re-serialised as a string, so it
            // is JSON nested inside JSON.
            JSONObject msg = new JSONObject();
            msg.put("type", TYPE_BAIDU_MOVIE);
            msg.put("data", movies.toString());
            msg.put("cityCode", mCityCode);
            new ItemSelectHelper(mActivity).formItemSelectMsg(msg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Spoken after the list row, so the invitation to tap appears under the list.
        if (!TextUtils.isEmpty(mGuide)) {
            mActivity.processResponse(mGuide, 0, "neutral");
        }
    }
}
