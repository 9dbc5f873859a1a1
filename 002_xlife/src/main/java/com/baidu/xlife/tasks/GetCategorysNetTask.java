/*
 * Builds a GET request for one city's categories, with the city id as its only added parameter.
 */
package com.baidu.xlife.tasks;

import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class GetCategorysNetTask extends BaseSignedNetTask{

    public static ILogger logger = LoggerFactory.getLogger("Engine", "GetCategorysNetTask");

    /**
     * Static and not final, so any change to it applies to every task built afterwards.
     */
    protected static String categoryPath = "/common/v1/city/category";

    public GetCategorysNetTask(final String cityId) {
        super(NetTask.RequestType.GET, categoryPath);
       
        addParams("city_id", cityId);      
    }
}
