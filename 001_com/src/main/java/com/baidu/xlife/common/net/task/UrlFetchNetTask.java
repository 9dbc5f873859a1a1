/*
 * Plain unsigned GET to a full URL given by the caller, accepting any content type and running the
 * base class's GET path directly.
 */
package com.baidu.xlife.common.net.task;

import com.baidu.xlife.common.net.NetTask;

import java.io.IOException;

public class UrlFetchNetTask extends NetTask {

    public UrlFetchNetTask(String url) {
        super(RequestType.GET);
        setUrl(url);
        addHeaders("accept", "*/*");
    }
    
    @Override
    public XlifeHttpResponse execute() throws IOException  {
        return super.performGetRequest();
    }

}
