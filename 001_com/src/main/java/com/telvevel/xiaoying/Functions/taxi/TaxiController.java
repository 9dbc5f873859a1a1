/*
 * Turns a taxi intent JSON into a launch of the ride-hailing web page from DiDiWebActivity. The
 * constructor registers the app credentials before init can run. init shows the answer, then
 * copies the vehicle type and the optional destination address, map type and coordinates into
 * fields, setting each only when its key exists. These fields are never reset, so a later JSON
 * that omits a key keeps the earlier value. launchDidi builds a fresh parameter map from the
 * fields and runs even after a parse error.
 */
package com.telvevel.xiaoying.Functions.taxi;

import android.content.Context;
import android.text.TextUtils;

import com.telvevel.xiaoying.Functions.BaseController;
import com.telvevel.xiaoying.R;
import com.sdu.didi.openapi.DiDiWebActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiController extends BaseController {
    private static final String TAG = TaxiController.class.getSimpleName();
    private static final String JSON_INFO = "info";
    private static final String JSON_TYPE = "type";
    private static final String JSON_TO = "to";
    private static final String JSON_ADDRESS = "address";
    private static final String JSON_MAP_TYPE = "maptype";
    private static final String JSON_LOCATION = "location";
    private static final String JSON_LNG = "lng";
    private static final String JSON_LAT = "lat";
    /**
     * Both credentials are assigned once in the constructor and passed only to registerApp.
     */
    private final String APP_ID;
    private final String SECRET;

    private String mAddress;
    private String mMapType;

    private String mType;
    private String mLat;
    private String mLng;

    private HashMap<String, String> mMap;

    public TaxiController(Context context) {
        super(context);
        if ("Yyb".equals("Fanhe")) {
            APP_ID = "YOUR_DIDI_APP_ID_ALT";
            SECRET = "YOUR_DIDI_SECRET_ALT";

        } else {
            APP_ID = "YOUR_DIDI_APP_ID";
            SECRET = "YOUR_DIDI_SECRET";
        }
        initDiDi(context);
    }

    public void initDiDi(Context context) {
        DiDiWebActivity.registerApp(context, APP_ID, SECRET);
    }

    @Override
    public void init(String json) {
        try {
            // mJson and mActivity come from BaseController; the answer is displayed before any
            // taxi fields are read.
            mJson = new JSONObject(json);
            displayAnswer();

            if (mJson.has(JSON_INFO)) {
                JSONObject infoObject = mJson.getJSONObject(JSON_INFO);
                if (infoObject.has(JSON_TYPE)) {
                    mType = infoObject.getString(JSON_TYPE);
                }
                if (infoObject.has(JSON_TO)) {
                    JSONObject toObject = infoObject.getJSONObject(JSON_TO);
                    if (toObject.has(JSON_MAP_TYPE)) {
                        mMapType = toObject.getString(JSON_MAP_TYPE);
                    }
                    if (toObject.has(JSON_ADDRESS)) {
                        mAddress = toObject.getString(JSON_ADDRESS);
                    }
                    if (toObject.has(JSON_LOCATION)) {
                        JSONObject locationObject = toObject.getJSONObject(JSON_LOCATION);
                        if (locationObject.has(JSON_LNG)) {
                            mLng = locationObject.getString(JSON_LNG);
                        }
                        if (locationObject.has(JSON_LAT)) {
                            mLat = locationObject.getString(JSON_LAT);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Fields parsed before the failing key keep their values, and the launch below still
            // happens.
            displayTextMessageThroughXiaoying(mActivity.getString(R.string.error_taxi_format));
            e.printStackTrace();
        }
        launchDidi();
    }

    private void launchDidi() {
        // A new map is built on each launch. Coordinates are sent only when both are present and
        // strictly positive; a latitude of "0" or "-33.8" drops both. A non-numeric string makes
        // parseDouble throw NumberFormatException out of init.
        mMap = new HashMap<>();
        // the destination location is optional in the response
        if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)
                && Double.parseDouble(mLat) > 0 && Double.parseDouble(mLng) > 0) {
            putParams("tolat", mLat);
            putParams("tolng", mLng);
        }

        if (!TextUtils.isEmpty(mAddress)) {
            putParams("toname", mAddress);
        }

        // putParams drops null or empty values, so maptype and biz are left out when they are
        // missing or unmapped.
        putParams("maptype", mMapType);
        putParams("biz", getTaxiType());

        DiDiWebActivity.showDDPage(mActivity, mMap);
    }

    /**
     * 出租车 maps to 1, 专车 to 2, 快车 to 3 and 代驾 to 5. Any other text, or a null type, returns null,
     * so biz is not sent.
     */
    private String getTaxiType() {
        String s = null;
        if (mType == null) {
            return s;
        }
        switch (mType) {
            case "出租车":
                s = "1";
                break;
            case "专车":
                s = "2";
                break;
            case "快车":
                s = "3";
                break;
            case "代驾":
                s = "5";
                break;
        }
        return s;
    }

    private void putParams(String key, String value) {
        // This guard ensures the map never holds an empty or null key or value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mMap.put(key, value);
        }
    }
}
