/*
 * Unsigned GET to a caller-supplied full URL with an accept-anything header; execute goes straight
 * to the base class's GET request.
 */
package com.baidu.xlife.common.net.task;

import com.baidu.xlife.common.net.NetTask;

import java.io.IOException;

public class UrlGetNetTask extends NetTask {

    public UrlGetNetTask(String url) {
        super(RequestType.GET);
        setUrl(url);
        addHeaders("accept", "*/*");
    }
    
    @Override
    public XlifeHttpResponse execute() throws IOException  {
        return super.performGetRequest();
    }

}
