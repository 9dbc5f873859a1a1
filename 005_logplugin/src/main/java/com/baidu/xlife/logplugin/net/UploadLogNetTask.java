/*
 * Builds a POST request on BaseSignedNetTask carrying one log file: the file's text goes in the
 * body as data, while city id, timestamp, batch amount, logfile_id and the file-name index are
 * added as params.
 */
package com.baidu.xlife.logplugin.net;

import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class UploadLogNetTask extends BaseSignedNetTask {
    public static ILogger logger = LoggerFactory.getLogger("logplugin.net", "UploadLogNetTask");


    public UploadLogNetTask(String cityId,String timestamp,int amount,String logfileId,String data, String index) {

        super(NetTask.RequestType.POST,  "/logserver/v1/add");
        setNonLogEntity(false);
        addParams("city_id", cityId);
        addParams("timestamp", timestamp);
        addParams("amount", String.valueOf(amount));
        addParams("logfile_id", logfileId);
        addParams("index",index);
        addBodyParams("data",data);

    }
}
