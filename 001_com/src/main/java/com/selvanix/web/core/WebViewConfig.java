package com.selvanix.web.core;

import com.selvanix.web.config.UrlInterceptor;
import com.selvanix.web.listener.WebPageListener;

/**
 * WebView专用的配置参数类
 * 
 */
public class WebViewConfig {

	/**
	 * 页面专用,清除缓存
	 */
	public boolean clearCache = false;

	/**
	 * 页面专用,清除历史
	 */
	public boolean clearHistory = false;

	/**
	 * 页面专用,清除cookies
	 */
	public boolean clearCookies = false;

	/**
	 * 页面专用,是否需要cookies
	 */
	public boolean needCookies = false;

	/**
	 * 页面监听
	 */
	public WebPageListener pageListener;

	/**
	 * URL拦截器
	 */
	public UrlInterceptor urlInterceptor;

	/**
	 * 全局清除 缓存 开关
	 */
	public static Boolean mGlobalClearCache = null;

	/**
	 * 全局清除 历史 开关
	 */
	public static Boolean mGlobalClearHistory = null;

	/**
	 * 全局清除 Cookies 开关
	 */
	public static Boolean mGlobalClearCookies = null;

}
