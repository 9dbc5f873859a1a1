/*
 * Relays plugin view callbacks to the XlifeViewProxy it was built with. Commands and progress
 * become Messages on the proxy's handler, and state updates go straight to its bridge.
 */
package com.baidu.xlife.hostweb.bussiness;

import android.os.Bundle;
import android.os.Message;

import com.baidu.xlife.hostweb.IXlifeViewListener;

/** 将插件视图的事件转发给宿主的handler和bridge */
class ViewEventForwarder implements IXlifeViewListener {
	final XlifeViewProxy host;
	ViewEventForwarder(XlifeViewProxy host) {
		this.host = host;
	}
	
	@Override
    public void onPluginViewCommand(int action, Bundle bundle) {
        // The plugin's action code becomes message.what, so code on host.handler switches on the
        // same int the plugin passed.
        Message message = new Message();
        message.what = action;
        message.obj = bundle;
        host.handler.sendMessage(message);
	}
	
	@Override
	public void onPluginViewProgress(int process) {
        Message message = new Message();
        // Progress always uses the fixed code 3002, with the int boxed into obj rather than
        // wrapped in a Bundle.
        message.what = 3002;
        message.obj = process;
        host.handler.sendMessage(message);
    }
	
	@Override
	public void onPluginViewStateUpdate(int type, Bundle bundle) {
		// State updates are dropped when the proxy has no bridge.
		if ( host.bridge != null )
			host.bridge.send(type, bundle);
	}
}
