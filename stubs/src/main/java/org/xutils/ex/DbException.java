/*
 * Extends Exception directly here, whereas xUtils' DbException is an IOException through
 * BaseException.
 */
package org.xutils.ex;

/** Stand-in for xUtils' DbException. */
public class DbException extends Exception {
    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
