/*
 * Two compile-time string constants, which the compiler inlines into every class that reads them.
 */
package com.telvevel.xiaoying.Constants;

/** App keys for sharing to Weibo and WeChat. */
public class ThirdConstant {
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WECHAT_APP_KEY = "YOUR_WECHAT_APP_KEY";
}
