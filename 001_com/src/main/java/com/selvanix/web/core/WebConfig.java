/*
 * Settings read once by WebManager.init: identity strings passed to the framework, an environment
 * mode, and feature flags.
 */
package com.selvanix.web.core;

public class WebConfig {

    public String ttid;
    public String deviceId;
    public String appKey;
    public String appTag;
    public String appVersion;
    public EnvMode envMode;

    /**
     * Defaults: logging and the debug module are on; offline packages and monitoring are off.
     */
    public boolean needLog = true;
    public boolean needPackageApp = false;
    public boolean needDebug = true;
    public boolean needMonitor = false;

    public static enum EnvMode {
        DAILY, PRE, ONLINE
    }

    /**
     * When these are left null, init keeps the domain patterns already held by the framework.
     */
    public String defaultDomainPatternTrusted = null;
    public String defaultDomainPatternThirdParty = null;

    public WebConfig(String ttid, String deviceId, String appKey, String appTag, String appVersion, EnvMode envMode) {
        this.ttid = ttid;
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.appTag = appTag;
        this.appVersion = appVersion;
        this.envMode = envMode;
    }

}
