/*
 * Creates and caches loggers keyed by module.name, each built for a static log type that defaults
 * to the debug-gated kind. getLogger is synchronized; it returns the cached instance for a key, or
 * creates one with tag xlife on first use. setLogType changes the type and empties the cache, so
 * later lookups build the new kind. destory tears down every cached logger and the shared file log
 * service.
 */
package com.baidu.xlife.utils.log;

import android.content.Context;

import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.utils.log.impl.CompositeLogger;
import com.baidu.xlife.utils.log.impl.ConsoleLogger;
import com.baidu.xlife.utils.log.impl.DebugGatedLogger;
import com.baidu.xlife.utils.log.impl.FileLogger;
import com.baidu.xlife.utils.log.service.FileLogService;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志工厂
 */
public final class LoggerFactory {
	public static final String TAG = "xlife";

	public static final int LOGTYPE_CONSOLE = 0;
	public static final int LOGTYPE_FILE = 1;
	public static final int LOGTYPE_BOTH = 2;
	public static final int LOGTYPE_DEFAULT = 3;

	public static ILogger sConsole = null;

	private static int logtype = LOGTYPE_DEFAULT;

	private static Map<String, ILogger> loggerMap = null;

	static {
		loggerMap = new HashMap<String, ILogger>();
		sConsole = new ConsoleLogger(TAG, TAG);
	}

	private LoggerFactory() {

	}

	public static void destory() {
		for (ILogger logger : loggerMap.values()) {
			logger.destory();
		}
		loggerMap.clear();
		FileLogService.get().destroy();
		sConsole = null;
	}

	private static ILogger getExecuteLogger(int type, String tag,
			String category) {
		ILogger logger = null;
		// A type outside the four constants matches no case and yields null.
		switch (type) {
		case LoggerFactory.LOGTYPE_FILE:
			logger = new FileLogger(tag, category);
			break;

		case LoggerFactory.LOGTYPE_CONSOLE:
			logger = new ConsoleLogger(tag, category);
			break;

		case LoggerFactory.LOGTYPE_BOTH:
			logger = new CompositeLogger(tag, category);
			break;

		case LOGTYPE_DEFAULT:
			logger = new DebugGatedLogger(tag, category);
			break;
		}

		return logger;
	}

	public static int getLogType() {
		return logtype;
	}

	/**
	 * 获得日志实例
	 * 
	 * @param module
	 *            模块
	 * @param name
	 *            日志名称
	 */
	public synchronized static ILogger getLogger(String module, String name) {
		// For example getLogger("utils", "TestHelper") caches under utils.TestHelper, which
		// becomes the bracketed category in each message.
		String key = module + "." + name;
		ILogger logger = loggerMap.get(key);
		if (logger == null) {
			logger = getExecuteLogger(logtype, TAG, key);
			loggerMap.put(key, logger);
		}

		return logger;
	}

	public static void init(Context context, boolean debug) {
		FileLogService.get().init(context, debug);
	}

	/**
	 * 是否输出到控制台.
	 */
	public static boolean isLoggable() {
		return DebugManager.isDebug();
	}

	/**
	 * 设置日志类型, 并清空已缓存的日志实例
	 * 
	 * @param type
	 */
	public static void setLogType(int type) {
		logtype = type;
		// Loggers already handed out keep their old type; only new lookups see the change.
		loggerMap.clear();
	}
}
