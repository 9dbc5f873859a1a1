package com.baidu.xlife.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**
 * <b>解析xlife协议</b></br></br>
 * <b>内容:</b></br>
 * 1、获取模块名
 * 2、获取Uri中param参数
 * 3、解析拼装bundle
 * 
 * <b> Xlife URI格式为content://com.baidu.xlife/test?key1=value1&key2=value2</b>
 */
public class XlifeUri {
    public static final ILogger logger = LoggerFactory.getLogger("engine.plugin", "XlifeUri");
    
    private final String uri;
    
    /** 模块名 **/
    private String moduleName;
    
    /** xlife参数 **/
    private String paramUri;
    
    /** 是否合法 **/
    private boolean valid = true; 
    
    /** xlife命令方式跳出 **/
    private boolean xlifeMode = false;
    
    /** 错误信息 **/
    private String errorMessage;
    
    /** 参数列表 **/
    private Bundle bundle;

    /** 行为 **/
    private String action;

    public XlifeUri(final String uri, final Bundle extras) {
        String newUri = uri;
        if (!newUri.contains("content://")) {
            newUri = "content://" + newUri;
        }
        this.uri = newUri.trim();
        boolean isXlifeMode = newUri.contains("content://com.baidu.xlife/") 
                && newUri.contains("?");
        if (isXlifeMode) {
            // Xlife方式
            this.xlifeMode = true;
            // Caller extras become the parameter bundle, so parsed pairs are added into that same
            // Bundle and can overwrite its keys.
            this.bundle = extras;
            parse();
        } else {
            // 是传统的url命令方式
            this.xlifeMode = false;
            logger.i("is not xlife uri mode!");
        }
    }

    /**
     * 用于解析Xlife uri里的module名字
     * 
     * @param mark the position of sign '?'
     */
    private void parseModuleName(final int mark) {
    		// "content://com.baidu.xlife/".length() == 26
        this.moduleName = uri.substring("content://com.baidu.xlife/".length(), mark).trim();
        // 进行xlife uri规则校验
        if (TextUtils.isEmpty(this.moduleName)) {
            this.valid = false;
            errorMessage = "<" + uri + ">" + "module name is null";
            logger.e(errorMessage);
        }
        logger.i("module name : " + this.moduleName);
    }

    /**
     * 用于解析Xlife uri里的第一个？号后面的uri部分
     * 
     * @param mark the position of sign '?'
     */
    private void parseParamUri(final int mark) {
        this.paramUri = uri.substring(mark + 1, uri.length()).trim();
        logger.i("param Uri : " + this.paramUri);
    }

    /**
     * 用于解析Xlife uri里的基于问号后面的参数键值对 
     */
    private void parseParams(final int mark) {
        // Split on '&' then '=': a=1 stores a as 1, while a alone or a= stores a as null, since
        // split drops trailing empty strings. =1 fails for its empty key, and a=b=c fails for
        // having three parts.
        String[] params = this.paramUri.split("&");
        if (params.length > 0) {
            if (this.bundle == null) {
                this.bundle = new Bundle();	
            }
            
            for (int i = 0; i < params.length; i++) {
                String[] items = params[i].split("=");
                if (items.length == 1) {
                    logger.i("key:" + items[0] + "  vaule: null");
                    this.bundle.putString(items[0].trim(), null);
                } else if (items.length == 2) {
                    logger.i("key:" + items[0] + "  value:" + items[1]);
                    if (!TextUtils.isEmpty(items[0])) {
                        this.bundle.putString(items[0].trim(), items[1].trim());
                    } else {
                        // A bad pair does not stop the loop, so an invalid URI can still carry a
                        // partly filled bundle.
                        this.valid = false;
                        errorMessage = "<" + uri + "> key is null but value is existence";
                        logger.e(errorMessage);
                    }
                } else {
                    this.valid = false;
                    errorMessage = "<" + uri + "> key is null and value is null";
                    logger.e(errorMessage);
                }
            }
        }
    }

	/**
	 * xlife协议解析流程
	 */
    private void parse() {
    		// 获得第一个'?'号的位置
        int mark = uri.indexOf("?");

        parseModuleName(mark);
        // 校验模块名是否合法
        if (this.valid) {
            // 获得uri中的？号以后的部分，一个协议内只有一个？号
            parseParamUri(mark);
            // 获得paramUrl中的param参数
            parseParams(mark);
        }
        // 模块名不合法且未传入extras时bundle为空
        this.action = this.bundle != null ? this.bundle.getString("action") : null;
    }
    
    public String getModuleName() {
        return moduleName;
    }
    
    /**
     * Null for a non-xlife URI, and for an invalid module name when no extras were given.
     */
    public Bundle getBundle() {
        return bundle;
    }
    
    /**
     * Stays true for non-xlife URIs, since they are never parsed.
     */
    public boolean isValid() {
        return valid;
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }
    
    public boolean isXlifeUri() {
        return xlifeMode;
    }
}
