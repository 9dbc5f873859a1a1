/*
 * URL scheme handler that returns every URL unchanged, null included.
 */
package com.selvanix.web.core;

/**
 * 通用URL协议处理类,原样返回url
 * 
 */
final class PassthroughUrlSchemeHandler implements android.taobao.zenlarex.webview.d {

	@Override
	public String dealUrlScheme(String url) {
		return url;
	}

}
