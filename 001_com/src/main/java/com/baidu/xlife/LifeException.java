/*
 * Checked exception that carries one of the Error codes alongside its message.
 */
package com.baidu.xlife;

/**
 * 厨房到桌子逻辑异常
 *
 */
public class LifeException extends Exception {
	/**
	 * Stays 0 when the exception wraps a Throwable.
	 */
	private int errorCode;

	public LifeException(int code, String msg) {
		super(msg);
		this.errorCode = code;
	}

	public LifeException(Throwable e) {
		super(e);
	}

	public int getErrorCode() {
		return errorCode;
	}
	

}
