/*
 * Adapts the IdentityManager singleton to the IdentityInfo interface, forwarding every read and
 * the two city setters straight through, so callers see current values rather than a snapshot.
 * Several getters map to differently named IdentityManager methods, so the interface name alone
 * does not tell which value comes back.
 */
package com.baidu.xlife.engine.command.handlers;

import com.baidu.xlife.common.IdentityInfo;
import com.baidu.xlife.common.IdentityManager;

class IdentityInfoProxy implements IdentityInfo {
    
    final IdentityCommand command;
    IdentityManager identityManager;
    
    IdentityInfoProxy(IdentityCommand command) {
        this.command = command;
        // The singleton is fetched once here; every later call goes to this same instance.
        identityManager = IdentityManager.getInstance();
    }

    @Override
    public String getAccountType() {
        return identityManager.getAccountType();
    }

    @Override
    public String getChannelId() {
        return identityManager.getChannelId();
    }

    @Override
    public String getCityId() {
        return identityManager.getCityId();
    }

    @Override
    public String getCityName() {
        return identityManager.getCityName();
    }

    @Override
    public String getClientType() {
        // Returns the SDK type, not a separate client type value.
        return identityManager.getSdkType();
    }

    @Override
    public String getCuid() {
        return identityManager.getCuid();
    }

    @Override
    public String getDeviceId() {
        return identityManager.getDeviceId();
    }

    @Override
    public String getDeviceInfo() {
        // Returns IdentityManager's common parameter string.
        return identityManager.getCommonParam();
    }

    @Override
    public String getDeviceModel() {
        return identityManager.getDeviceModel();
    }

    @Override
    public int getHeightPixs() {
        return identityManager.getHeightPixs();
    }

    @Override
    public String getIMEI() {
        return identityManager.getImei();
    }

    @Override
    public String getIMEI2() {
        return identityManager.getImei2();
    }

    @Override
    public String getLat() {
        return identityManager.getLat();
    }

    @Override
    public String getLng() {
        return identityManager.getLng();
    }

    @Override
    public String getMac() {
        return identityManager.getMac();
    }

    @Override
    public String getManuId() {
        return identityManager.getManuId();
    }

    @Override
    public String getManufacturer() {
        return identityManager.getManufacturer();
    }

    @Override
    public String getModel() {
        // Same source as getDeviceModel, so both always return the same value.
        return identityManager.getDeviceModel();
    }

    @Override
    public String getNetTypeName() {
        // The network type name comes from getNetworkName.
        return identityManager.getNetworkName();
    }

    @Override
    public String getOS() {
        // The OS value comes from getPlatform.
        return identityManager.getPlatform();
    }

    @Override
    public String getOsVersion() {
        return identityManager.getOsVersion();
    }

    @Override
    public int getPPI() {
        return identityManager.getPPI();
    }

    @Override
    public String getParamCityId() {
        // The Param city pair reads getLocCityId and getLocCityName, which are separate methods
        // from the getCityId and getCityName that the setters below pair with.
        return identityManager.getLocCityId();
    }

    @Override
    public String getParamCityName() {
        return identityManager.getLocCityName();
    }

    @Override
    public String getPhoneNumber() {
        // Returns whatever IdentityManager.getImsi yields.
        return identityManager.getImsi();
    }

    @Override
    public String getPkgName() {
        return identityManager.getPkgName();
    }

    @Override
    public String getProjectName() {
        // The project name is IdentityManager's getProject value.
        return identityManager.getProject();
    }

    @Override
    public String getPushId() {
        return identityManager.getPushId();
    }

    @Override
    public String getSDKVersion() {
        return identityManager.getSdkVersion();
    }

    @Override
    public String getValue(String key) {
        // Looks up a saved value by key; behaviour for a missing key is IdentityManager's.
        return identityManager.getSavedValue(key);
    }

    @Override
    public int getWidthPixs() {
        return identityManager.getWidthPixs();
    }

    @Override
    public boolean isForceLogin() {
        return identityManager.isForceLogin();
    }

    @Override
    public void setCityId(String cityId) {
        // Writes into the shared singleton, so the change is visible to every proxy and every
        // other IdentityManager user.
        identityManager.setCityId(cityId);
        
    }

    @Override
    public void setCityName(String cityName) {
        identityManager.setCityName(cityName);
    }

}
