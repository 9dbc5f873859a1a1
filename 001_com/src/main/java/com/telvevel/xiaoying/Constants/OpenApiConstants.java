/*
 * BASE_URL appends "api/APP/" to URLConstant.HOST with no separator added.
 */
package com.telvevel.xiaoying.Constants;

/** The open API: its address and this app's id on it. */
public class OpenApiConstants {
    public static final String BASE_URL = URLConstant.HOST + "api/APP/";
    public static final String AppId = "YOUR_OPENAPI_APP_ID";
}
