/*
 * Logger that sends every message, at every level, to both a file logger and a console logger that
 * share the same tag and category. destory passes through to both.
 */
package com.baidu.xlife.utils.log.impl;

import com.baidu.xlife.utils.log.ILogger;

public final class CompositeLogger implements ILogger {
	private ILogger consoleLogger = null;
	private ILogger fileLogger = null;

	public CompositeLogger(String TAG, String category) {
		consoleLogger = new ConsoleLogger(TAG, category);
		fileLogger = new FileLogger(TAG, category);
	}

	@Override
	public void d(String msg) {
		// File output is written before console output here and at every level below.
		fileLogger.d(msg);
		consoleLogger.d(msg);
	}

	@Override
	public void d(String msg, Throwable e) {
		fileLogger.d(msg, e);
		consoleLogger.d(msg, e);
	}

	@Override
	public void destory() {
		// Both fields are set in the constructor, so these checks pass for any constructed
		// instance.
		if (fileLogger != null) {
			fileLogger.destory();
		}

		if (consoleLogger != null) {
			consoleLogger.destory();
		}
	}

	@Override
	public void e(String msg) {
		fileLogger.e(msg);
		consoleLogger.e(msg);
	}

	@Override
	public void e(String msg, Throwable e) {
		fileLogger.e(msg, e);
		consoleLogger.e(msg, e);
	}

	@Override
	public void i(String msg) {
		fileLogger.i(msg);
		consoleLogger.i(msg);
	}

	@Override
	public void i(String msg, Throwable e) {
		fileLogger.i(msg, e);
		consoleLogger.i(msg, e);
	}

	@Override
	public void v(String msg) {
		fileLogger.v(msg);
		consoleLogger.v(msg);
	}

	@Override
	public void v(String msg, Throwable e) {
		fileLogger.v(msg, e);
		consoleLogger.v(msg, e);
	}

	@Override
	public void w(String msg) {
		fileLogger.w(msg);
		consoleLogger.w(msg);
	}

	@Override
	public void w(String msg, Throwable e) {
		fileLogger.w(msg, e);
		consoleLogger.w(msg, e);
	}
}
