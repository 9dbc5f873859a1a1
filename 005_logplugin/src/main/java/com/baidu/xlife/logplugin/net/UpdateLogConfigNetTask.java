/*
 * Builds a GET request on BaseSignedNetTask for the log server's config path with the city id as
 * city_id; UploadManager.updateConfig executes it and reads the sharding limits from the reply.
 */
package com.baidu.xlife.logplugin.net;

import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class UpdateLogConfigNetTask extends BaseSignedNetTask {

    public static ILogger logger = LoggerFactory.getLogger("logplugin.net", "UpdateLogConfigNetTask");

    public UpdateLogConfigNetTask( String cityId) {
        super(NetTask.RequestType.GET,  "/logserver/v1/config");
        addParams("city_id", cityId);
    }
}
