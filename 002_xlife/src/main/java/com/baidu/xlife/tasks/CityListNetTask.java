/*
 * Builds a GET request to the city-list path, adding no parameters of its own.
 */
package com.baidu.xlife.tasks;

import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask;

public class CityListNetTask extends BaseSignedNetTask {

    public CityListNetTask(){
        super(NetTask.RequestType.GET, "/common/v1/city/list");
    }
}
