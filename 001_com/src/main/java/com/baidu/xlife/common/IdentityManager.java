/*
 * A singleton that collects device identity, configuration and location, and persists most of it
 * in the xlife preferences file. init(context) must run first, because nearly every getter and
 * setter reads or writes preferences through the stored application context. Configuration values
 * are looked up in layers: preferences, then a config.ini on external storage or in assets, then
 * built-in defaults. Location setters save the new value and clear the cached common query string,
 * so getCommonParam rebuilds it from current latitude, longitude, config, cuid and model.
 */
package com.baidu.xlife.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.common.util.CommonParam;
import com.baidu.xlife.LocationInfo;
import com.baidu.xlife.bean.Constant;
import com.baidu.xlife.utils.DeviceUtil;
import com.baidu.xlife.utils.IniFileUtil;
import com.baidu.xlife.utils.MD5Util;
import com.baidu.xlife.utils.NetWorkUtils;
import com.baidu.xlife.utils.ShareprefrenceUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 设备公用参数管理类
 */
public enum IdentityManager {

    INSTANCE;
    private static final ILogger logger = LoggerFactory.getLogger("common", "IdentityManager");
    /**
     * Set by updateLocation and cleared only by resetCityChanged, so it stays true until a caller
     * acknowledges the change.
     */
    private boolean cityChanged;
    private String locCityId;
    private String locCityName;
    /**
     * Starts empty. loadConfigFile fills it only while it is null or empty, so the ini file is
     * parsed at most once per successful load.
     */
    private Map<String, String> fileConfig = new HashMap<String, String>();
    /**
     * Written only by saveValue and read first by getSavedValue.
     */
    private Map<String, String> memoryCache = new HashMap<String, String>();
    private Context context;
    private String lat = "";
    private String lng = "";
    private String cityId = "";
    private String cityName = "";
    /**
     * A null or empty value means the string must be rebuilt. setLat and setLng clear it.
     */
    private String commonParam = null;
    private String appKey;
    private String cuid;
    private Map<String, String> defaultConfig = null;
    private String deviceId; // 设备号和android_id合集
    private String deviceModel; // 机器型号

    /**
     * The path is resolved once, when the class loads.
     */
    private static final String configPath = Environment.getExternalStorageDirectory().getPath()
                    + "/com.baidu.xlife/upgrade/config.ini";

    /**
     * These defaults apply only when neither preferences nor config.ini give a non-empty value for
     * the key.
     */
    IdentityManager() {
        setAppKey("1000");
        defaultConfig = new HashMap<String, String>();
        defaultConfig.put("manu_id", "1000");
        defaultConfig.put("config_channel", "1000");
        // android 默认project为project1
        defaultConfig.put("project", "project1");
        defaultConfig.put("sdk_version", "1.0.0.0");
        defaultConfig.put("account_type", "WEB");
        defaultConfig.put("force_login", "false");
        defaultConfig.put("push_disable", "false");
    }

    /**
     * 获取CUID
     */
    private String fetchCuid() {
        return CommonParam.getCUID(context);
    }

    /**
     * 刷新CUID
     */
    private void refreshCuid() {
        cuid = fetchCuid();
    }

    /**
     * 获取设备唯一标识符，格式为逆序的设备号-android_id，设备号为空时不写入device_id缓存
     */
    private void initDeviceId() {
        // A persisted id wins, so the device part is computed only on the first run or while it
        // has never been saved.
        deviceId = ShareprefrenceUtil.getString(context, Constant.XLIFE, "device_id");
        if (!TextUtils.isEmpty(deviceId)) {
            return;
        }
        String imsi = null; // mobile id
        try {
            TelephonyManager tm =
                            (TelephonyManager) (context
                                            .getSystemService(Context.TELEPHONY_SERVICE));
            if (tm != null) {
                imsi = tm.getDeviceId(); // mobile id
            }
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = "0";
        } else {
            // The id is reversed: a device id of "12345" with android_id "abc" gives "54321-abc".
            imsi = new StringBuffer(imsi).reverse().toString();
        }
        String android_id =
                        Settings.Secure.getString(context.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(android_id)) {
            android_id = "0";
        }

        deviceId = new StringBuilder(imsi).append("-").append(android_id).toString();
        // An id built without a device id (for example "0-abc") is not saved, so the next init
        // tries again.
        if (!"0".equals(imsi)) {
            ShareprefrenceUtil.saveString(context, Constant.XLIFE, "device_id", deviceId);
        }
    }

    /**
     * 获取设备机型描述
     */
    private void initDeviceModel() {
        deviceModel = getDeviceModel();
    }

    /**
     * 加载本地配置文件
     */
    private void loadConfigFile() {
        // An existing file on external storage takes precedence over the bundled asset. Any read
        // or parse exception is logged and leaves fileConfig unchanged.
        if (fileConfig == null || fileConfig.size() <= 0) {
            File file = new File(configPath);
            try {
                if (file.exists()) {
                    fileConfig = IniFileUtil.parseIni(configPath);
                } else {
                    fileConfig =
                                    IniFileUtil.parseIni(context.getResources().getAssets()
                                                    .open("config.ini"));
                }
            } catch (Exception e) {
                logger.e("excaption:" + e.getMessage(), e);
            }
        }
    }

    public static IdentityManager getInstance() {
        return INSTANCE;
    }

    /**
     * 根据KEY获取配置文件的value
     */
    private String getConfigValue(String key) {
        // Worked cases. Preferences empty and file "c1": returns "c1" and stores it. Preferences
        // "c0" and file "c1": the file wins and is stored. File missing the key: the stored value
        // is kept. Both empty: the default from the constructor. A key in none of the three: null.
        loadConfigFile();
        String value = ShareprefrenceUtil.getString(context, Constant.XLIFE, key);
        String tempString;
        if (TextUtils.isEmpty(value)) {
            tempString = fileConfig.get(key);
            if (TextUtils.isEmpty(tempString)) {
                value = defaultConfig.get(key);
            } else {
                value = tempString;
                ShareprefrenceUtil.saveString(context, Constant.XLIFE, key, value);
            }
        } else {
            tempString = fileConfig.get(key);
            if (!TextUtils.isEmpty(tempString)
                            && !value.equals(tempString)) {// 更加新
                value = tempString;
                ShareprefrenceUtil.saveString(context, Constant.XLIFE, key, value);
            }
        }
        return value;
    }

    public String getPlatform() {
        return "android";
    }

    public String getSdkType() {
        return "sdk";
    }

    public int getWidthPixs() {
        return DeviceUtil.getWidthPixels(context);
    }

    public int getHeightPixs() {
        return DeviceUtil.getHeightPixels(context);
    }

    public String getNetworkName() {
        return NetWorkUtils.getNetworkDetailName(context);
    }

    public int getPPI() {
        return DeviceUtil.getDensityDpi(context);
    }

    public String getManuId() {
        return getConfigValue("manu_id");
    }

    public String getChannelId() {
        return getConfigValue("config_channel");
    }

    public String getProject() {
        return getConfigValue("project");
    }

    public String getSdkVersion() {
        return getConfigValue("sdk_version");
    }

    public String getAccountType() {
        return getConfigValue("account_type");
    }

    public boolean isForceLogin() {
        // A missing or non-"true" value parses to false.
        return Boolean.parseBoolean(getConfigValue("force_login"));
    }

    public boolean isPushDisabled() {
        return Boolean.parseBoolean(getConfigValue("push_disable"));
    }

    public Context getContext() {
        return context;
    }

    /**
     * {@link IdentityManager} 接口必须执行的方法，否则接口将不可用
     */
    public void init(Context context) {
        if (context == null) {
            logger.e("context is null");
            return;
        }else{
        	this.context = context.getApplicationContext();
        }
        // Each of these steps needs the context set just above.
        initDeviceId();
        initDeviceModel();
        refreshCuid();
    }

    /**
     * 更新定位
     */
    public void updateLocation(LocationInfo loc) {
        // oldCityId may come from preferences through getCityId. If it was "131" and the new id is
        // "289", cityChanged becomes true. If both are "131", the flag keeps its earlier value.
        String oldCityId = getCityId();
        this.cityId = loc.getCityId();
        this.cityName = loc.getCityName();
        this.locCityId = loc.getCityId();
        this.locCityName = loc.getCityName();
        // Each setter saves its value and clears commonParam.
        setLat(loc.getLat());
        setLng(loc.getLng());
        // 第一次定位 & 或者城市改变了
        if (!TextUtils.isEmpty(oldCityId)) {
            if (!oldCityId.equals(this.cityId)) {
                cityChanged = true;
            }
        } else {
            cityChanged = true;
        }
        // Because the flag stays set until resetCityChanged, every later update re-saves the city
        // id, even when the city is the same.
        if (cityChanged) {
            setCityId(loc.getCityId());
        }
    }

    /**
     * 初始化appkey
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * 保存指定key-value到缓存，同时放在memory对象中
     */
    public void saveValue(String key, String value) {
        // A write-through: the value goes to preferences and to memory, so getSavedValue finds it
        // without a preferences read.
        ShareprefrenceUtil.saveString(context, Constant.XLIFE, key, value);
        memoryCache.put(key, value);
    }

    /**
     * 释放context
     */
    public void release() {
        // After this, isInitialized is false and every preferences call receives a null context.
        context = null;
    }

    public void setCityId(String cityId) {
        ShareprefrenceUtil.saveString(context, Constant.XLIFE, "cityId", cityId);
        this.cityId = cityId;
    }

    /**
     * 保存指定key-value到缓存，不会放在memory对象中
     */

    public void saveIfChanged(String key, String value) {
        // Writes only when the stored value is empty or differs. It does not touch memoryCache, so
        // getSavedValue can still return an older value that saveValue put there.
        String oldValue = ShareprefrenceUtil.getString(context, Constant.XLIFE, key);
        if (TextUtils.isEmpty(oldValue) || !oldValue.equals(value)) {
            ShareprefrenceUtil.saveString(context, Constant.XLIFE, key, value);
        }
    }

    public void setCityName(String cityName) {
        ShareprefrenceUtil.saveString(context, Constant.XLIFE, "cityName", cityName);
        this.cityName = cityName;
    }

    /**
     * 是否已初始化context
     */
    public boolean isInitialized() {
        return context != null;
    }

    /**
     * 获取外网服务使用的apikey，debug模式下可由调试参数api_key覆盖
     */
    public String getApiKey() {
        // The api_key debug value replaces the fixed literal only when debug mode is on and the
        // value is present.
        return DebugManager.isDebug() && DebugManager.getString("api_key") != null ? DebugManager
                        .getString("api_key") : "YOUR_API_KEY";
    }

    public void setLat(String lat) {
        ShareprefrenceUtil.saveString(context, Constant.XLIFE, "lat", lat);
        this.lat = lat;
        commonParam = null;
    }

    public void resetCityChanged() {
        cityChanged = false;
    }

    public void setLng(String lng) {
        ShareprefrenceUtil.saveString(context, Constant.XLIFE, "lng", lng);
        this.lng = lng;
        commonParam = null;
    }

    public String getSavedValue(String key) {
        String value = memoryCache.get(key);
        // An empty value in memory falls back to preferences, with "" as the default.
        if (TextUtils.isEmpty(value)) {
            value = ShareprefrenceUtil.getString(context, Constant.XLIFE, key, "");
        }
        return value;
    }

    public boolean isCityChanged() {
        return cityChanged;
    }

    public String getLocCityId() {
        return locCityId;
    }

    public void setPushId(String pushId) {
        saveIfChanged("push_id", pushId);
    }

    public String getLocCityName() {
        return locCityName;
    }

    public void setBduss(String bduss) {
        saveIfChanged("bduss", bduss);
    }

    public String getCityId() {
        // When the field is empty, preferences are read once, using the empty field itself as the
        // fallback.
        if (TextUtils.isEmpty(cityId)) {
            cityId = ShareprefrenceUtil.getString(context, Constant.XLIFE, "cityId", cityId);
        }
        return cityId;
    }

    public void setUserId(String userId) {
        saveIfChanged("userId", userId);
    }

    public String getCityName() {
        if (TextUtils.isEmpty(cityName)) {
            cityName = ShareprefrenceUtil.getString(context, Constant.XLIFE, "cityName");
        }
        return cityName;
    }

    public String getStoredValue(String key) {
        return ShareprefrenceUtil.getString(context, Constant.XLIFE, key);
    }

    /**
     * Latitude and longitude load lazily from preferences, with "" as the default.
     */
    public String getLat() {
        if (TextUtils.isEmpty(lat)) {
            lat = ShareprefrenceUtil.getString(context, Constant.XLIFE, "lat", "");
        }
        return lat;
    }

    public String getLng() {
        if (TextUtils.isEmpty(lng)) {
            lng = ShareprefrenceUtil.getString(context, Constant.XLIFE, "lng", "");
        }
        return lng;
    }

    /**
     * 统一api参数，生成后缓存
     */
    public String getCommonParam() {
        String ret;
        if (!TextUtils.isEmpty(commonParam)) {
            ret = commonParam;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("manu_id").append("=").append(getManuId()).append("&") // manufacture id
                            .append("channel").append("=").append(getChannelId()).append("&") // channel
                            .append("v").append("=").append("1.0.0.0").append("&") // version
                            .append("cuid").append("=").append(cuid).append("&") // cuid
                            .append("data_type").append("=").append("url").append("&")
                            .append("lat").append("=").append(getLat()).append("&")// 经纬度
                            .append("lng").append("=").append(getLng()).append("&").append("device").append("=")
                            .append(deviceModel); // 手机型号
            commonParam = sb.toString();
            logger.i("common param:" + commonParam);
            ret = commonParam;
        }
        return ret;
    }

    /**
     * 获取设备唯一标识，格式为逆序的设备号-android_id
     */
    public String getDeviceId() {
        // Null until init has run initDeviceId.
        return deviceId;
    }

    /**
     * 获取设备机型
     */
    public String getDeviceModel() {
        return TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL;
    }

    /**
     * 获取生产商
     */
    public String getManufacturer() {
        return TextUtils.isEmpty(Build.MANUFACTURER) ? "" : Build.MANUFACTURER;
    }

    /**
     * 获取cuid
     */
    public String getCuid() {
        // Fetched lazily if init did not set it or the fetch returned empty.
        if (TextUtils.isEmpty(cuid)) {
            cuid = fetchCuid();
        }
        return cuid;
    }

    /**
     * 获取mac地址
     */
    public String getMac() {
        return DeviceUtil.getMacAddress2(context);
    }

    /**
     * 获取imsi
     */
    public String getImsi() {
        return DeviceUtil.getPhoneNumber(context);
    }

    /**
     * 获取imei
     */
    public String getImei() {// 代表设备的唯一
        return DeviceUtil.getDeviceId2(context);
    }

    /**
     * 获取imei md5，同个id每次调用都返回相同
     */
    public String getImei2() {
        // On the first call, a random number in 100000000..999999998 is appended to the IMEI after
        // "|", and the result is MD5-hashed to hex. The stored result is then returned on every
        // later call. If the digest is null, the unhashed joined string is stored instead.
        String result = ShareprefrenceUtil.getString(context, Constant.XLIFE, "imei2");
        if (TextUtils.isEmpty(result)) {
            String imei = getImei();
            String extra = "" + (new Random().nextInt(899999999) + 100000000);
            String imei2 = imei + "|" + extra;

            byte[] md5byte = MD5Util.digest(imei2);
            if (md5byte != null) {
                imei2 = MD5Util.toHex(md5byte, true);
            }
            result = imei2;
            if (!TextUtils.isEmpty(result)) {
                ShareprefrenceUtil.saveString(context, Constant.XLIFE, "imei2", result);
            }
        }
        return result;
    }

    /**
     * 获取包名
     */
    public String getPkgName() {
        // Returns "" before init or after release.
        if (context != null) {
            String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                return packageName;
            }
        }
        return "";
    }

    /**
     * 获取推送push id
     */
    public String getPushId() {
        // These read preferences directly and bypass memoryCache.
        return getStoredValue("push_id");
    }

    /**
     * 获取登录access token
     */
    public String getAccessToken() {
        return getStoredValue("access_token");
    }

    /**
     * 获取登录bduss
     */
    public String getBduss() {
        return getStoredValue("bduss");
    }

    /**
     * 获取系统版本号，如8
     */
    public String getOsVersion() {
        return TextUtils.isEmpty(Build.VERSION.RELEASE) ? "" : Build.VERSION.RELEASE;
    }
}
