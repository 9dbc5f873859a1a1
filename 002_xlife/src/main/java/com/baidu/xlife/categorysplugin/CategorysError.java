/*
 * Error codes offset from ERROR_BASE, each paired with a message: 114000 when the category list
 * fails, 114001 when loading one category fails.
 */
package com.baidu.xlife.categorysplugin;

public class CategorysError {

    public static final int ERROR_BASE = 114000;
    public static final int ERROR_GET_CATEGORY = ERROR_BASE + 0;
    public static final int ERROR_SHOW_CATEGORY = ERROR_BASE + 1;

    public static final String MESSAGE_GET_CATEGORY = "fail to get categories";
    public static final String MESSAGE_SHOW_CATEGORY = "fail to show categories";


}
