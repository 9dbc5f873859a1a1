/*
 * Builds a GET request whose path is supplied by the caller, namely the decrypted category key,
 * with the city id as its only added parameter. dataType ("url" or "json") is stored in the
 * inherited mDataType field.
 */
package com.baidu.xlife.tasks;

import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class GetCategoryUrlNetTask extends BaseSignedNetTask {

    public static ILogger logger = LoggerFactory.getLogger("Engine", "GetCategoryUrlNetTask");

    public GetCategoryUrlNetTask(final String cityId, String path, String dataType) {
        super(NetTask.RequestType.GET, path);
        mDataType = dataType;
        addParams("city_id", cityId);
    }
}
