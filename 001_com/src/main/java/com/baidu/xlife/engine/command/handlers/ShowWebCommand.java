/*
 * Opens the host web activity for a single-category page. It tags the caller's Bundle with the
 * page source and starts the activity with the context held by IdentityManager.
 */
package com.baidu.xlife.engine.command.handlers;

import android.content.Context;
import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.executor.CommandHandler;
import com.baidu.xlife.hostweb.WebActivity;
import com.baidu.xlife.hostweb.util.DialogState;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class ShowWebCommand implements CommandHandler {
	
	public static final ILogger logger = LoggerFactory
			.getLogger("engine.plugin", "ShowWebCommand");

	@Override
	public Object execute(Bundle bundle, ILifeCallback callback) {
        IdentityManager identity = IdentityManager.getInstance();
		Context context = identity.getContext();
		// Mutates the caller's Bundle in place; any page_src value already present is overwritten.
		bundle.putSerializable(
				"page_src",
				WebActivity.PageSrcEnum.SHOW_SINGLE_CATEGERY);
		
		// Start failures are only logged and the callback is not told; null is returned either
		// way.
		try {
			DialogState.startWebActivity(context, callback, bundle);
		} catch (LifeException e){

			logger.e(e.getMessage(),e);
		}
		
		return null;
	}
	
	public void register() {
		EngineManager.getInstance().registerProcessor("content://com.baidu.xlife/showWebView", this);
	}

}
