/*
 * Defines the callback that receives a loaded zip as a stream with headers, a token and caller
 * data, together with the token constants callers can pass.
 */
package com.zenlarex.zipapp;

import java.io.InputStream;
import java.util.Map;

public abstract interface ZipLoadCallback
{
  public static final int TOKEN_2G_NOT_UPDATE = 8;
  public static final int TOKEN_ALL_CONFIG = 1;
  public static final int TOKEN_NOT_CONTIONUE = 10;
  public static final int TOKEN_NOT_NEED_UPDATE = 9;
  public static final int TOKEN_UPDATE_CANCEL = 7;
  public static final int TOKEN_ZIPAPP = 4;
  public static final int TOKEN_ZIPAPP_DELTA = 2;
  
  public abstract void callback(String zipName, InputStream inputStream, Map<String, String> headers, int token, Object extra);
}
