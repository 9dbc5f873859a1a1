/*
 * Logger that always passes each message to a file logger, but to the console logger only while
 * LoggerFactory.isLoggable(), that is DebugManager.isDebug(), returns true. The check runs on
 * every call, so switching debug mode affects existing instances at once. LoggerFactory builds
 * this kind for its default log type. destory passes through to both inner loggers.
 */
package com.baidu.xlife.utils.log.impl;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public final class DebugGatedLogger implements ILogger {

	private ILogger consoleLogger = null;
	private ILogger fileLogger = null;

	public DebugGatedLogger(String TAG, String category) {
		consoleLogger = new ConsoleLogger(TAG, category);
		fileLogger = new FileLogger(TAG, category);
	}

	@Override
	public void d(String msg) {
		fileLogger.d(msg);
		// The file write comes first and does not depend on the debug check; the same order holds
		// at every level below.
		if (LoggerFactory.isLoggable()) {
			consoleLogger.d(msg);
		}
	}

	@Override
	public void d(String msg, Throwable e) {
		fileLogger.d(msg, e);
		if (LoggerFactory.isLoggable()) {
			consoleLogger.d(msg, e);
		}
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
		if (LoggerFactory.isLoggable()) {
			consoleLogger.e(msg);
		}
	}

	@Override
	public void e(String msg, Throwable e) {
		fileLogger.e(msg, e);
		if (LoggerFactory.isLoggable()) {
			consoleLogger.e(msg, e);
		}
	}

	@Override
	public void i(String msg) {
		fileLogger.i(msg);
		if (LoggerFactory.isLoggable()) {
			consoleLogger.i(msg);
		}
	}

	@Override
	public void i(String msg, Throwable e) {
		fileLogger.i(msg, e);
		if (LoggerFactory.isLoggable()) {
			consoleLogger.i(msg, e);
		}
	}

	@Override
	public void v(String msg) {
		fileLogger.v(msg);
		if (LoggerFactory.isLoggable()) {
			consoleLogger.v(msg);
		}
	}

	@Override
	public void v(String msg, Throwable e) {
		fileLogger.v(msg, e);
		if (LoggerFactory.isLoggable()) {
			consoleLogger.v(msg, e);
		}
	}

	@Override
	public void w(String msg) {
		fileLogger.w(msg);
		if (LoggerFactory.isLoggable()) {
			consoleLogger.w(msg);
		}
	}

	@Override
	public void w(String msg, Throwable e) {
		fileLogger.w(msg, e);
		if (LoggerFactory.isLoggable()) {
			consoleLogger.w(msg, e);
		}
	}

}
