/*
 * Builds a signed GET request that looks up a city code from a latitude and longitude. When the
 * identity manager is ready, it also adds device, channel and SDK identity parameters.
 */
package com.baidu.xlife.common.net.task;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask;

public class CityCodeNetTask extends BaseSignedNetTask {
    private static String PATH = "/common/v1/city/code";
    /**
     * Sent as data_type only when the identity parameters are added.
     */
    public String  dataType     = "url";

    public CityCodeNetTask(String lat, String lng, ILifeCallback callback) {
        super(NetTask.RequestType.GET, PATH);
        addParams("lat", lat);
        addParams("lng", lng);
        IdentityManager manager = IdentityManager.getInstance();
        // If the manager is missing or not yet initialized, only lat and lng are sent.
        if (null != manager && manager.isInitialized()) {
            addParams("manu_id", manager.getManuId());
            addParams("channel", manager.getChannelId());
            addParams("cuid", manager.getCuid());
            addParams("device", manager.getDeviceModel());
            addParams("data_type", dataType);
            addParams("v", manager.getSdkVersion());
        }
    }
}
