/*
 * Thread factory that wraps each task in a new default Thread, left unstarted.
 */
package com.baidu.xlife.utils;

import java.util.concurrent.ThreadFactory;

final class PlainThreadFactory implements ThreadFactory {

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r);
	}
}
