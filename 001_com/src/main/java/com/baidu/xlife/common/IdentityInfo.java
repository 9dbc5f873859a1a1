/*
 * Declares a read-mostly view of device, app, network, screen, channel and location details, plus
 * setters for the current city. The meaning of each value is left to the implementations.
 */
package com.baidu.xlife.common;

/**
 * 设备信息（含定位信息）接口
 */
public interface IdentityInfo {

    String getPkgName();

    /**
     * 获取设备ID
     */
    String getDeviceId();

    /**
     * 获取用户ID
     */
    String getCuid();

    /**
     * 获取MAC地址
     */

    String getMac();

    /**
     * 获取手机号
     */

    String getPhoneNumber();

    /**
     * 获取IMEI
     */

    String getIMEI();

    /**
     * A second IMEI-style identifier, kept separate from getIMEI.
     */
    String getIMEI2();

    /**
     * 获取OS名称
     */
    String getOS();

    /**
     * 获取android版本号
     */
    String getOsVersion();

    String getSDKVersion();
    /**
     * 获取网络类型
     */

    String getNetTypeName();

    /**
     * 获取渠道
     */
    String getChannelId();

    /**
     * 获取项目名称
     */
    String getProjectName();

    /**
     * 获取手机型号
     */
    String getDeviceModel();

    String getModel();

    /**
     * 经度
     */
    String getLng();

    /**
     * 纬度
     */
    String getLat();

    /**
     * 设备制造商ID
     */
    String getManuId();

    /**
     * A keyed lookup. Which keys are supported is not fixed by this interface.
     */
    String getValue(String key);

    String getClientType();

    String getDeviceInfo();

    /**
     * 手机厂商
     */
    String getManufacturer();

    /**
     * The city setters pair with getCityName and getCityId.
     */
    void setCityName(String string);

    void setCityId(String string);

    String getCityName();

    String getCityId();

    /**
     * 获取账号类型
     */

    String getAccountType();

    String getPushId();

    /**
     * 返回宽度像素
     */

    int getWidthPixs();

    /**
     * 返回高度像素
     */
    int getHeightPixs();

    int getPPI();

    /**
     * The Param city getters are declared apart from getCityId and getCityName, so the two pairs
     * may differ.
     */
    String getParamCityId();

    String getParamCityName();

    /**
     * 返回是否强制需要登录
     */
    boolean isForceLogin();


}
