/*
 * Builds a signed GET request that asks the upgrade service for a plugin download URL, keyed by
 * the plugin's sha256 hash.
 */
package com.baidu.xlife.common.net.task;

import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask;

import java.util.LinkedHashMap;

public class DownloadUrlNetTask extends BaseSignedNetTask {
    public DownloadUrlNetTask(String sha256) {
        super(NetTask.RequestType.GET, "/upgrade/v1/plugin/getdownloadurl");
        
        // An insertion-ordered map keeps the parameters in the order they were put.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sha256", sha256);
        addParams(params);
    }
    

}
