/*
 * Runs a restaurant search through the xlife LifeClient for a chat answer's JSON and posts the
 * results as a food recommendation chat message. init reads the category, city and food fields,
 * picks one of four search modes and calls getShopList, which sends an asynchronous list request.
 * mShopListCallback parses each returned shop, works out its distance from the phone's saved
 * position and picks its best-selling deal, then filters and truncates the list according to
 * mSearchMode. The liked-food mode takes two requests in a row: the first keeps up to three shops
 * in mLikeFoodList, and the second puts them at the front of its own results.
 * showFoodRecommendMessage passes the answer on and shows and saves the result message;
 * showShopDetail asks the client to open one shop's detail view.
 */
package com.telvevel.xiaoying.Functions.food_recommend;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeClient;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.LifePermissionException;
import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.BaseController;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.LogUtils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodRecommendController extends BaseController {

    private static final String TAG = FoodRecommendController.class.getSimpleName();

    /**
     * Values for the action, option and provider_id entries. The list request uses operateShopList
     * with getData, the detail request uses operateShopDetail with showView, and both are sent
     * under the groupon API type.
     */
    private static final String ACTION_SHOPPING_LIST = "operateShopList";

    private static final String OPTION_TYPE_GET_DATA = "getData";

    private static final String API_TYPE = "groupon";

    private static final String OPTION_TYPE_SHOW_VIEW = "showView";

    private static final String ACTION_SHOPPING_DETAIL = "operateShopDetail";

    private static final String PROVIDER_NUOMI = "nuomi";

    private final static String JSON_FOOD = "food";

    private final static String JSON_LIKE_FOOD = "like_food";

    private final static String JSON_DISLIKE_FOOD = "dislike_food";

    /**
     * These key names are used both to read the init JSON and as keys of the list request bundle
     * in getShopList, so renaming one changes both the field read and the field sent.
     */
    private final static String JSON_CITY_ID = "city_id";

    private final static String JSON_DISTRICT_ID = "district_id";

    private final static String JSON_BIZAREA_ID = "bizarea_id";

    private final static String JSON_CITY_NAME = "city_name";

    private final static String JSON_CATE_ID = "cate_id";

    private final static String JSON_LOC_SOURCE = "loc_source";

    private final static String JSON_SUB_CATE_ID = "sub_cate_id";

    /**
     * 生活类服务参数
     */
    private final static String NUOMI_ACTION = "action";
    private final static String NUOMI_OPTION = "option";
    private final static String NUOMI_KEYWORD = "keyword";
    private final static String NUOMI_PROVIDER_ID = "provider_id";
    private final static String NUOMI_SHOP_ID = "shop_id";

    /**
     * 当前搜索模式
     */
    private int mSearchMode;

    /**
     * 搜索模式：聊天中美食
     */
    private final static int MODE_SEARCH_FOOD = 1;

    /**
     * 搜索模式：喜欢的美食
     */
    private final static int MODE_SEARCH_LIKE_FOOD = 2;

    /**
     * 搜索模式：不喜欢的美食
     */
    private final static int MODE_SEARCH_DISLIKE_FOOD = 3;

    /**
     * 搜索模式：周边
     */
    private final static int MODE_SEARCH_BY_LOCATION = 4;

    /**
     * json变量
     */
    private String mFood;
    /**
     * Filled by init and read later by getShopList and the list callback. mCityName also stands in
     * as the distance text when the phone position is not saved or the shop is 60 km or more away.
     */
    private String mCityId;
    private String mDistrictId;
    private String mBizareaId;
    private String mCateId;
    private String mCityName;
    /**
     * Keywords: a shop whose name contains any of them is dropped by filterByDislikeFood. After a
     * liked-food search, whether this array is empty decides if the follow-up request runs in
     * dislike mode or location mode.
     */
    private JSONArray mDislikeFood;

    /**
     * 是否含有喜欢美食
     */
    private boolean mHasLikeFood = false;

    /**
     * 百度生活服务客户端
     */

    private LifeClient mLifeClient;

    /**
     * 如果有喜欢的美食，则列表优先显示
     */
    private List<Shop> mLikeFoodList;

    /**
     * initLifeClient runs here, so mLifeClient is either ready or null before any init call.
     */
    public FoodRecommendController(Context activity) {
        super(activity);
        initLifeClient();
    }

    /**
     * 初始化
     *
     * @param json
     */
    @Override
    public void init(String json) {
        try {
            // getJSONArray below throws when dislike_food is absent; the catch then ends init with
            // no search and no message.
            mJson = new JSONObject(json);
            // 美食类型
            mCateId = getValueFromJson(JSON_CATE_ID);

            //  不喜欢的美食（列表）
            mDislikeFood = mJson.getJSONArray(JSON_DISLIKE_FOOD);

            //  助手的回答
            mAnswer = getValueFromJson("answer");


            // json中的城市id
            mCityId = getValueFromJson(JSON_CITY_ID);

            //  定位成功才进行搜索
            if (!TextUtils.isEmpty(mCityId)) {

                mDistrictId = getValueFromJson(JSON_DISTRICT_ID);
                mBizareaId = getValueFromJson(JSON_BIZAREA_ID);
                mCityName = getValueFromJson(JSON_CITY_NAME);

                // 聊天中的美食类别
                mFood = getValueFromJson(JSON_FOOD);

                // The first match wins. A chat food searches that sub-category, and a liked food
                // searches it and then makes a second request. Otherwise a non-empty dislike list
                // gives a whole-category search with name filtering, and if there is none, a plain
                // nearby search.
                if (!TextUtils.isEmpty(mFood)) {

                    // 搜索聊天中的美食
                    mSearchMode = MODE_SEARCH_FOOD;
                    mHasLikeFood = false;
                    // true puts mFood into the request as sub_cate_id; the dislike and location
                    // modes pass false and search the whole cate_id.
                    getShopList(true);
                } else {

                    // 有喜欢的美食时，优先搜索喜欢的美食列表
                    mFood = getValueFromJson(JSON_LIKE_FOOD);
                    if (!TextUtils.isEmpty(mFood)) {
                        mSearchMode = MODE_SEARCH_LIKE_FOOD;
                        mHasLikeFood = true;
                        // mFood now holds like_food, so that is the sub-category sent. The result
                        // goes to filterByLikeFood, which starts the second request.
                        getShopList(true);
                    } else {

                        // 有不喜欢的美食
                        if (mDislikeFood != null && mDislikeFood.length() > 0) {
                            mSearchMode = MODE_SEARCH_DISLIKE_FOOD;
                            mHasLikeFood = false;
                            getShopList(false);

                            // 没有喜欢或者不喜欢的美食，搜索周边
                        } else {
                            mSearchMode = MODE_SEARCH_BY_LOCATION;
                            mHasLikeFood = false;
                            getShopList(false);
                        }
                    }
                }
            } else {

                // 未开启定位服务，提示无法搜索
                displayTextMessageThroughXiaoying(mActivity.getString(R.string.msg_no_location));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到商店的详情页面
     */
    public void showShopDetail(String shopId) {
        // Does nothing when init failed and mLifeClient is null; mShopDetailCallback only logs
        // errors.
        Bundle bundle = new Bundle();
        bundle.putString(NUOMI_ACTION, ACTION_SHOPPING_DETAIL);
        bundle.putString(NUOMI_OPTION, OPTION_TYPE_SHOW_VIEW);
        bundle.putString(NUOMI_SHOP_ID, shopId);
        bundle.putString(NUOMI_PROVIDER_ID, PROVIDER_NUOMI);
        if (mLifeClient != null) {
            try {
                mLifeClient.execute(API_TYPE, bundle, mShopDetailCallback);
            } catch (LifeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化百度生活
     */
    private void initLifeClient() {
        mLifeClient = LifeClient.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("debug", "true");
        try {
            // With the "debug" flag set to "true", a failed init nulls the client, and every later
            // search then answers that nothing was found.
            mLifeClient.init(mActivity, bundle);
        } catch (LifePermissionException e) {
            // init has succeeded; only optional permissions are missing
            e.printStackTrace();
        } catch (LifeException e) {
            Toast.makeText(mActivity, e.getErrorCode() + " : " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
            // 初始化失败时，将实例置为空
            mLifeClient = null;
            e.printStackTrace();
        }
    }


    /**
     * 计算手机到当前商店的距离，不足1km时以m为单位，60km以上时返回城市名
     *
     * @param oLng 手机所在位置的经度
     * @param oLat 手机所在位置的纬度
     * @param tLng 当前商店的经度
     * @param tLat 当前商店的纬度
     * @return String
     */
    private String calculateDistance(double oLng, double oLat, double tLng, double tLat) {
        double radLatO = rad(oLat);
        double radLatT = rad(tLat);
        double a = radLatO - radLatT;
        double b = rad(oLng) - rad(tLng);
        // Haversine great-circle distance on a sphere of radius EARTH_RADIUS, so s is in
        // kilometres.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLatO) * Math.cos(radLatT) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        NumberFormat nf = NumberFormat.getNumberInstance();
        String distance;
        // NumberFormat rounds up and uses the default locale's decimal mark. For example, s =
        // 0.3412 gives 341.2 m, shown as 342m; s = 12.341 gives 12.35km; and s = 75 gives the city
        // name.
        if (s < 1) {
            nf.setMaximumFractionDigits(0);
            nf.setRoundingMode(RoundingMode.UP);
            distance = nf.format(s * 1000) + "m";
        } else {
            nf.setMaximumFractionDigits(2);
            nf.setRoundingMode(RoundingMode.UP);
            if (s < 60) {
                distance = nf.format(s) + "km";
            } else {
                distance = mCityName;
            }
        }
        return distance;
    }

    /**
     * In kilometres, which makes s come out in km and s * 1000 in metres.
     */
    private static final double EARTH_RADIUS = 6378.137;

    private double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 获取商户列表数据
     */
    private void getShopList(boolean hasFood) {
        // Nothing is sent when mCityId is empty; init only calls this after checking that a city
        // id is set. Each request asks for 20 shops, before any filtering.
        Bundle bundle = new Bundle();
        // 指定结构体中的各个字段
        bundle.putString(NUOMI_ACTION, ACTION_SHOPPING_LIST);
        bundle.putString(NUOMI_OPTION, OPTION_TYPE_GET_DATA);
        bundle.putString(JSON_CATE_ID, mCateId);
        bundle.putString("page_size", "20");
        if (!TextUtils.isEmpty(mCityId)) {
            bundle.putString(JSON_CITY_ID, mCityId);
            if (!TextUtils.isEmpty(mDistrictId)) {
                bundle.putString(JSON_DISTRICT_ID, mDistrictId);
            }
            if (!TextUtils.isEmpty(mBizareaId)) {
                bundle.putString(JSON_BIZAREA_ID, mBizareaId);
            }
            if (hasFood) {
                bundle.putString(JSON_SUB_CATE_ID, mFood);
            }
            try {
                // 使用execute方法发送请求
                if (mLifeClient != null) {
                    // The result arrives in mShopListCallback, which reads mSearchMode at that time, so
                    // the mode must be set before this call.
                    mLifeClient.execute(API_TYPE, bundle, mShopListCallback);
                } else {
                    // init failed: nothing to search with, answered as a failed search
                    displayTextMessageThroughXiaoying(mActivity.getString(R.string.msg_no_result_food));
                }
            } catch (LifeException e) {
                e.printStackTrace();
            }
        }
    }

    // 获取商户列表数据回调
    private ILifeCallback mShopListCallback = new ILifeCallback() {
        @Override
        public void onPreExecute(JSONObject jsonObject) {
            LogUtils.d(TAG, jsonObject.toString());
        }

        @Override
        public void onFinish(JSONObject jsonObject) {
            try {
                // When total is zero or less, list is not read, the loop runs zero times, and an
                // empty list goes to the mode switch. In the display modes this ends in the
                // no-result answer.
                int total = jsonObject.getInt("total");
                {
                    JSONArray shopArray = total > 0 ? jsonObject.getJSONArray("list") : new JSONArray();
                    FoodRecommendMessage foodRecommendMessage = new FoodRecommendMessage();
                    foodRecommendMessage.setType("food_recommend");
                    List<Shop> newList = new ArrayList<>();

                    // 遍历接口返回的数据
                    for (int i = 0; i < shopArray.length(); i++) {
                        // A shop missing lng, lat, shop_id, shop_name or deal_list throws here and
                        // is skipped, while the other shops are kept.
                        try {
                        Shop shopData = new Shop();
                        JSONObject item = shopArray.getJSONObject(i);

                        // 店铺经度
                        double lng = item.getDouble("lng");
                        shopData.setLng(lng);
                        // 店铺纬度
                        double lat = item.getDouble("lat");
                        shopData.setLat(lat);

                        // The phone's position is read as text from preferences; if either value
                        // is empty, the city name is shown instead of a distance.
                        if (!TextUtils.isEmpty(mActivity.getPreferencesUtils().getString("lng")) &&
                                !TextUtils.isEmpty(mActivity.getPreferencesUtils().getString("lat"))) {
                            // 手机当前位置经度
                            double oLng = Double.parseDouble(mActivity.getPreferencesUtils()
                                    .getString("lng"));
                            // 手机当前位置纬度
                            double oLat = Double.parseDouble(mActivity.getPreferencesUtils()
                                    .getString("lat"));

                            // 计算手机到当前商店的距离
                            String strDistance = calculateDistance(oLng, oLat, lng, lat);
                            shopData.setDistance(strDistance);
                        } else {
                            shopData.setDistance(mCityName);
                        }

                        // 商店id
                        long shop_id = item.getLong("shop_id");
                        shopData.setShop_id(shop_id);
                        // 店铺名称
                        String shopName = item.getString("shop_name");
                        shopData.setShopName(shopName);

                        // 店铺团购信息遍历
                        JSONArray dealList = item.getJSONArray("deal_list");
                        if (dealList != null) {
                            // 团购最高销售量
                            int soldCount = 0;
                            for (int j = 0; j < dealList.length(); j++) {
                                JSONObject obj = dealList.getJSONObject(j);
                                // 获取销售量最高团购信息
                                if (obj.getInt("sold_cnt") > soldCount) {
                                    soldCount = obj.getInt("sold_cnt");

                                    // 团购缩略图
                                    String dealImage = obj.getString("tiny_image");
                                    shopData.setShopImageUrl(dealImage);

                                    // 团购评分
                                    double score = obj.getDouble("score");
                                    shopData.setShopComment(score);

                                    // 团购价格
                                    int price = obj.getInt("current_price") / 100;
                                    shopData.setShopPrice(price);
                                }
                            }
                        }
                        newList.add(shopData);
                        } catch (JSONException e) {
                            // 数据不完整的店铺跳过
                            e.printStackTrace();
                        }
                    }

                    // 搜索模式判断
                    // 1. 搜索聊天中的美食
                    // 2. 搜索喜欢的美食列表
                    // 3. 搜索不喜欢的美食列表
                    // 4. 搜索周边
                    switch (mSearchMode) {
                        case MODE_SEARCH_FOOD:
                            // 搜索聊天中的美食只需要取前10个条目
                            newList = filterByFood(newList);
                            foodRecommendMessage.setData(newList);
                            showFoodRecommendMessage(foodRecommendMessage);
                            break;
                        case MODE_SEARCH_LIKE_FOOD:
                            // Nothing is shown here; filterByLikeFood stores up to three shops and
                            // starts the next request.
                            filterByLikeFood(newList);
                            break;
                        case MODE_SEARCH_DISLIKE_FOOD:
                            newList = filterByDislikeFood(newList);
                            // 如果有喜欢的美食，优先显示在列表最前方
                            if (mHasLikeFood) {
                                newList.addAll(0, mLikeFoodList);
                            }
                            // The liked shops are added after filterByDislikeFood has already cut
                            // to 10, so this second cut drops the tail. For example, 10 filtered
                            // shops plus 3 liked make 13, and the 3 liked plus the first 7
                            // filtered are shown.
                            newList = filterByLocation(newList);
                            foodRecommendMessage.setData(newList);
                            showFoodRecommendMessage(foodRecommendMessage);
                            break;
                        case MODE_SEARCH_BY_LOCATION:
                            // 如果有喜欢的美食，优先显示在列表最前方
                            if (mHasLikeFood) {
                                newList.addAll(0, mLikeFoodList);
                            }
                            // With 20 nearby results and 3 liked shops, 23 entries are cut to the
                            // 3 liked plus the first 7 nearby.
                            newList = filterByLocation(newList);
                            foodRecommendMessage.setData(newList);
                            showFoodRecommendMessage(foodRecommendMessage);
                            break;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpdate(JSONObject jsonObject) {
            LogUtils.d(TAG, jsonObject.toString());
        }

        @Override
        public void onError(JSONObject jsonObject) {
            LogUtils.d(TAG, jsonObject.toString());
            // Any list error is answered with the no-result text, in every mode.
            displayTextMessageThroughXiaoying(mActivity.getString(R.string.msg_no_result_food));
        }
    };

    /**
     * Only errors are acted on, by logging; the other stages are ignored.
     */
    private ILifeCallback mShopDetailCallback = new ILifeCallback() {
        @Override
        public void onPreExecute(JSONObject jsonObject) {

        }

        @Override
        public void onFinish(JSONObject jsonObject) {

        }

        @Override
        public void onUpdate(JSONObject jsonObject) {

        }

        @Override
        public void onError(JSONObject jsonObject) {
            LogUtils.d(TAG, jsonObject.toString());
        }
    };

    private void showFoodRecommendMessage(FoodRecommendMessage foodRecommendMessage) {

        // 没有搜索结果时提示无结果
        if (foodRecommendMessage.getData() == null || foodRecommendMessage.getData().isEmpty()) {
            // An empty or null result replaces the answer with the no-result text, and the message
            // is still built, shown and saved with that list.
            mAnswer = mActivity.getString(R.string.msg_no_result_food);
        }

        if (!TextUtils.isEmpty(mAnswer)) {
            displayTextMessageThroughXiaoying(mAnswer);
        }
        // The whole FoodRecommendMessage, its type plus shops, is turned into JSON by gson as the
        // body of an item-select message.
        final ChatMessage chatMessage = ChatMessage.createItemSelectMsg(AppApplication.getInstance().getUserId_2(), "0",
                AppApplication.gson().toJson(foodRecommendMessage, FoodRecommendMessage.class));
        // Showing is posted to the UI thread through runOnUiThread, while saveMsg runs on the
        // calling thread at once, so saving can happen before the message appears.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.showMsg(chatMessage);
            }
        });
        mActivity.saveMsg(chatMessage);
    }

    /**
     * 聊天中美食的结果只取前10个条目
     *
     * @param list
     */
    private List<Shop> filterByFood(List<Shop> list) {
        // subList returns a view of the passed list for the first 10 shops, in response order.
        return list.size() > 10 ? list.subList(0, 10) : list;
    }

    /**
     * 保留喜欢的美食的前3个条目，然后继续搜索
     *
     * @param list
     */
    private void filterByLikeFood(List<Shop> list) {
        // Keeps the first three shops in response order.
        if (list.size() > 3) {
            mLikeFoodList = list.subList(0, 3);
        } else {
            mLikeFoodList = list;
        }

        // 在喜欢的美食后获取不喜欢美食
        if (mDislikeFood != null && mDislikeFood.length() != 0) {
            mSearchMode = MODE_SEARCH_DISLIKE_FOOD;
        } else {
            mSearchMode = MODE_SEARCH_BY_LOCATION;
        }
        mHasLikeFood = true;
        // false sends no sub_cate_id, so the second request searches the whole category.
        getShopList(false);
    }

    /**
     * 按不喜欢美食关键字筛选
     *
     * @param list
     */
    private List<Shop> filterByDislikeFood(List<Shop> list) {
        // Matching is a plain case-sensitive substring test. With the keyword "Fish", the shops
        // "Fish Bar" and "Noodle Inn" keep only "Noodle Inn". A keyword that cannot be read as a
        // string is skipped and excludes nothing.
        List<Shop> newList = new ArrayList<>();
        if (mDislikeFood == null || mDislikeFood.length() == 0) {
            newList = list;
        } else {
            for (int i = 0; i < list.size(); i++) {
                // visible becomes true when the name contains a keyword, and that shop is then
                // left out.
                boolean visible = false;
                for (int j = 0; j < mDislikeFood.length(); j++) {
                    try {
                        if (list.get(i).getShopName().contains(mDislikeFood.getString(j))) {
                            visible = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!visible) {
                    newList.add(list.get(i));
                }
            }
        }
        // The kept shops are capped at 10, in response order.
        if (newList.size() > 10) {
            newList = newList.subList(0, 10);
        }
        return newList;
    }

    /**
     * 周边的结果只取前10个条目
     *
     * @param list
     */
    private List<Shop> filterByLocation(List<Shop> list) {
        return list.size() > 10 ? list.subList(0, 10) : list;
    }

    /**
     * The payload gson serializes into the chat message; the list callback sets its type to
     * food_recommend.
     */
    public class FoodRecommendMessage {
        private String type;
        private List<Shop> data;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<Shop> getData() {
            return data;
        }

        public void setData(List<Shop> data) {
            this.data = data;
        }
    }

    /**
     * Filled from one item of the list response and read by FoodRecommendAdapter. Image, score and
     * price come from the shop's best-selling deal.
     */
    public class Shop {

        /**
         * Display text, not a number: for example 342m, 12.35km, or the city name.
         */
        private String distance;

        private double lng;

        private double lat;

        private long shop_id;

        private String shopName;

        private String shopImageUrl;

        /**
         * Always a whole number, since it is stored from an int divided by 100.
         */
        private double shopPrice;

        private double shopComment;

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public long getShop_id() {
            return shop_id;
        }

        public void setShop_id(long shop_id) {
            this.shop_id = shop_id;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getShopImageUrl() {
            return shopImageUrl;
        }

        public void setShopImageUrl(String shopImageUrl) {
            this.shopImageUrl = shopImageUrl;
        }

        public double getShopPrice() {
            return shopPrice;
        }

        public void setShopPrice(double shopPrice) {
            this.shopPrice = shopPrice;
        }

        public double getShopComment() {
            return shopComment;
        }

        public void setShopComment(double shopComment) {
            this.shopComment = shopComment;
        }
    }
}
