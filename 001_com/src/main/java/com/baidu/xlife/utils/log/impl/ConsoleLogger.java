/*
 * Logger that writes each message to Android's Log at the matching level, under the given tag,
 * with the category in brackets before the text. For example, category utils.TestHelper and
 * message hi produce [utils.TestHelper]hi under tag xlife. It holds no resources, so destory does
 * nothing.
 */
package com.baidu.xlife.utils.log.impl;

import android.util.Log;

import com.baidu.xlife.utils.log.ILogger;

public final class ConsoleLogger implements ILogger {

	private String tag;
	private String category;

	public ConsoleLogger(String TAG, String category) {
		tag = TAG;
		this.category = category;
	}

	@Override
	public void d(String msg) {
		// No separator follows the bracket, so the message text starts right after it.
		Log.d(tag, "[" + category + "]" + msg);
	}

	@Override
	public void d(String msg, Throwable e) {
		Log.d(tag, "[" + category + "]" + msg, e);
	}

	@Override
	public void destory() {

	}

	@Override
	public void e(String msg) {
		Log.e(tag, "[" + category + "]" + msg);
	}

	@Override
	public void e(String msg, Throwable e) {
		Log.e(tag, "[" + category + "]" + msg, e);
	}

	@Override
	public void i(String msg) {
		Log.i(tag, "[" + category + "]" + msg);
	}

	@Override
	public void i(String msg, Throwable e) {
		Log.i(tag, "[" + category + "]" + msg, e);
	}

	@Override
	public void v(String msg) {
		Log.v(tag, "[" + category + "]" + msg);
	}

	@Override
	public void v(String msg, Throwable e) {
		Log.v(tag, "[" + category + "]" + msg, e);
	}

	@Override
	public void w(String msg) {
		Log.w(tag, "[" + category + "]" + msg);
	}

	@Override
	public void w(String msg, Throwable e) {
		Log.w(tag, "[" + category + "]" + msg, e);
	}
}
