package org.xutils.ex;

import java.io.IOException;

/** Stand-in for xUtils' FileLockedException: the target file is being written by another download. */
public class FileLockedException extends IOException {
    public FileLockedException(String detailMessage) {
        super(detailMessage);
    }
}
