/*
 * Sends a GET request to the groupon order list path. execute() calls writeBody with the action
 * name and returns null if it reports failure; otherwise it adds no parameters of its own and
 * delegates to the inherited execute.
 */
package com.baidu.xlife.grouponplugin.request;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.grouponplugin.net.AbstractGrouponNetTask;

import java.io.IOException;

public class OrderListRequest extends AbstractGrouponNetTask {

    public OrderListRequest(ILifeCallback callback, Bundle values,
            String action) {
        super(NetTask.RequestType.GET, "/groupon/v1/order/list");
        this.actionName = action;
        this.callback = callback;
        this.params2 = values;

    }

    @Override
    public NetTask.XlifeHttpResponse execute() throws IOException {
        if (!writeBody(actionName)) {
            return null;
        }
        return super.execute();
    }
    
}
