/*
 * Logger that hands each message to the FileLogService instance returned by FileLogService.get()
 * at call time. Each message is tagged with the FileLogConfig level that matches the method:
 * DEBUG, ERROR, INFO, VERBOSE or WARN. The text is the category in brackets followed by the
 * message, and any throwable is passed along as given. The logger holds no state beyond tag and
 * category, so destory does nothing. What gets written, and where, depends on the service, which
 * LoggerFactory.init sets up with a context and a debug flag.
 */
package com.baidu.xlife.utils.log.impl;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.service.FileLogConfig;
import com.baidu.xlife.utils.log.service.FileLogService;

public final class FileLogger implements ILogger {
	private String tag;
	private String category;

	public FileLogger(String TAG, String a_Category) {
		tag = TAG;
		category = a_Category;
	}

	@Override
	public void d(String msg) {
		FileLogService.get().log(FileLogConfig.DEBUG_TYPE, tag, "[" + category + "]" + msg);
	}

	@Override
	public void d(String msg, Throwable e) {
		FileLogService.get().log(FileLogConfig.DEBUG_TYPE, tag, "[" + category + "]" + msg, e);
	}

	@Override
	public void destory() {

	}

	@Override
	public void e(String msg) {
		FileLogService.get().log(FileLogConfig.ERROR_TYPE, tag, "[" + category + "]" + msg);
	}

	@Override
	public void e(String msg, Throwable e) {
		FileLogService.get().log(FileLogConfig.ERROR_TYPE, tag, "[" + category + "]" + msg, e);
	}

	@Override
	public void i(String msg) {
		FileLogService.get().log(FileLogConfig.INFO_TYPE, tag, "[" + category + "]" + msg);

	}

	@Override
	public void i(String msg, Throwable e) {
		FileLogService.get().log(FileLogConfig.INFO_TYPE, tag, "[" + category + "]" + msg, e);
	}

	@Override
	public void v(String msg) {
		FileLogService.get().log(FileLogConfig.VERBOSE_TYPE, tag, "[" + category + "]" + msg);
	}

	@Override
	public void v(String msg, Throwable e) {
		FileLogService.get().log(FileLogConfig.VERBOSE_TYPE, tag, "[" + category + "]" + msg,
				e);
	}

	@Override
	public void w(String msg) {
		FileLogService.get().log(FileLogConfig.WARN_TYPE, tag, "[" + category + "]" + msg);
	}

	@Override
	public void w(String msg, Throwable e) {
		FileLogService.get().log(FileLogConfig.WARN_TYPE, tag, "[" + category + "]" + msg, e);
	}
}
