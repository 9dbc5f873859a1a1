/*
 * Builds a signed GET request that asks the upgrade service about a project's version. It sends
 * project id, version, network type, hash and a normalized pretest flag.
 */
package com.baidu.xlife.common.net.task;

import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask;

import java.util.LinkedHashMap;

public class UpgradeCheckNetTask extends BaseSignedNetTask{

    public UpgradeCheckNetTask(String projectId,String netType,String version,String sha256, String pretest) {
        super(NetTask.RequestType.GET, "/upgrade/v1/check");
        
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("project_id", projectId);
        params.put("version", version);
        params.put("net_type", netType);
        params.put("sha256", sha256);
        // Any value other than "1" (matched case-insensitively), including null, becomes "0", so
        // pretest is always sent as either 0 or 1.
        if("1".equalsIgnoreCase(pretest)){
            params.put("pretest", "1");
        }else{
            params.put("pretest", "0");
        }
        addParams(params);
    }

}
