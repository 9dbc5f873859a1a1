/*
 * Builds a fresh SimpleDateFormat on every call, so no formatter is shared between threads; the
 * default time zone applies.
 */
package com.baidu.xlife.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeFormatUtil {

    /** 当前时间，如 2016-05-20 13:14:15.678 */
    public static String getNowTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
