/*
 * Logging contract with five levels, each with and without a throwable, plus destory to release
 * the logger.
 */
package com.baidu.xlife.utils.log;

/**
 * 日志接口
 */
public interface ILogger {
	void v(String msg);

	void v(String msg, Throwable e);

	void d(String msg);

	void d(String msg, Throwable e);

	void i(String msg);

	void i(String msg, Throwable e);

	void w(String msg);

	void w(String msg, Throwable e);

	void e(String msg);

	void e(String msg, Throwable e);

	void destory();
}
