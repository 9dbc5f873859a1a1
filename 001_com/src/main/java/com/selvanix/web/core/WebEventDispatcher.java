/*
 * Adapts a callback interface to WebEventListener. Each onEvent call with the handled type and a
 * string first argument is parsed as JSON, and its "event" and "param" values are extracted. A
 * WebEvent carrying them and the raw string is then passed to the listener. A dispatcher built
 * with a null webView forwards events from every instance; otherwise it forwards only those whose
 * a field is the same object.
 */
package com.selvanix.web.core;

import com.selvanix.web.config.WebEvent;
import com.selvanix.web.config.WebEventListener;
import com.selvanix.web.util.ParamUtils;
import org.json.JSONObject;

/**
 * WebEvent Dispatcher,用于分发WindVane的WebEvent事件到指定的WebEvent监听者
 * 
 */
final class WebEventDispatcher implements android.taobao.zenlarex.m.b {

	final WebViewCore webView;
	final WebEventListener listener;

	WebEventDispatcher(WebViewCore webView, WebEventListener listener) {
		this.webView = webView;
		this.listener = listener;
	}

	@Override
	public android.taobao.zenlarex.m.c onEvent(int type, android.taobao.zenlarex.m.a_2 instance, Object... args) {
		if (type == 3005) {
			// 仅拦截WebEvent事件
			if (webView == null || webView == instance.a) {
				// 未指定WebView时处理所有事件,否则仅处理与当前WebView相关的事件
				if (args != null && args.length > 0 && args[0] != null && (args[0] instanceof String)) {
					String wvWebEvent = (String) args[0];
					String callback = instance.b;
					WebViewCore webViewCore = (WebViewCore) instance.a;

					String event = null;
					String param = null;
					// Unparseable input leaves event and param null, but the listener is still
					// called with the raw string.
					JSONObject wvWebEventJson = ParamUtils.parseParamStrToJsonIgnoreException(wvWebEvent);
					if (wvWebEventJson != null) {
						ParamUtils.ParamReader paramReader = new ParamUtils.ParamReader(wvWebEventJson);
						event = paramReader.getParamString("event", null);
						JSONObject paramJson = paramReader.getParamJsonObject("param", null);
						if (paramJson != null) {
							param = paramJson.toString();
						}
					}
					// WebEvent事件回调
					WebEvent webEvent = new WebEvent();
					webEvent.rawData = wvWebEvent;
					webEvent.event = event;
					webEvent.param = param;
					webEvent.callback = callback;
					webEvent.webView = webViewCore;
					listener.onEventReceived(webEvent);
				}
			}
		}
		// Always null, whatever the type and whether or not an event was dispatched.
		return null;
	}

}
