/*
 * Builds a signed GET request for user info. It authenticates with an explicit BDUSS cookie header
 * built from the given value.
 */
package com.baidu.xlife.common.net.task;

import android.text.TextUtils;

import com.baidu.xlife.common.net.BaseSignedNetTask;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class GetUserInfoNetTask extends BaseSignedNetTask {

    public static ILogger LOG = LoggerFactory.getLogger("common.net", "GetUserInfoNetTask");

    public GetUserInfoNetTask(String bduss) {
        super(NetTask.RequestType.GET, "/common/v1/user/info");
        setTackCookie(false);
        // A null or empty bduss adds no Cookie header at all.
        if (!TextUtils.isEmpty(bduss)) {
            addHeaders("Cookie", "BDUSS=" + bduss);
        }
    }

}
