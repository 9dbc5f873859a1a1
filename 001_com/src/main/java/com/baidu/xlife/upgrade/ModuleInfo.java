/*
 * Holds one module entry of the config. fromJson() fills the fields with optString, so a missing
 * key becomes an empty string, and a missing autoload becomes false. isSameAs() compares two
 * entries field by field.
 */
package com.baidu.xlife.upgrade;

import com.baidu.xlife.utils.FileUtil;

import org.json.JSONObject;

public class ModuleInfo {
    private String version = "";
    private String func = "";
    private String uri = "";
    private String url = "";
    private String access = "";
    private String sha = "";
    private String length = "";
    /**
     * directory and file are exposed only as one joined value, through getFullPath().
     */
    private String directory = "";
    private String file = "";
    private String name = "";
    private String interceptor = "";
    private String pkg="";
    private boolean autoload=false;

    public String getVersion() {
        return version;
    }

    public void fromJson(JSONObject json) {

        name = json.optString("name");
        version = json.optString("ver");
        func = json.optString("func");
        uri = json.optString("uri");
        url = json.optString("url");
        access = json.optString("access");
        sha = json.optString("sha");
        length = json.optString("length");
        directory = json.optString("directory");
        file = json.optString("file");
        interceptor = json.optString("interceptor");
        pkg = json.optString("pkg");
        autoload = json.optBoolean("autoload");

    }

    // 判断模块信息是否和指定的相同
    public boolean isSameAs(ModuleInfo info) {

        // Every string field compares case-insensitively. url is not compared, and directory and
        // file are compared only as their merged path.
        return name.equalsIgnoreCase(info.getName()) && version.equalsIgnoreCase(info.getVersion()) &&
            func.equalsIgnoreCase(info.getFunc()) && uri.equalsIgnoreCase(info.getUri()) && access.equalsIgnoreCase(info.getAccess()) &&
            sha.equalsIgnoreCase(info.getSha()) && length.equalsIgnoreCase(info.getLength()) &&
            getFullPath().equalsIgnoreCase(info.getFullPath()) && interceptor.equalsIgnoreCase(info.getInterceptor()) && pkg.equalsIgnoreCase(info.getPkg()) && (autoload==info.isAutoload());

    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getAccess() {
        return access;
    }

    public String getSha() {
        return sha;
    }

    public String getLength() {
        return length;
    }

    /**
     * Joins the two parts with FileUtil.mergePath; ConfigLoader.getModulePaths() returns this
     * value trimmed.
     */
    public String getFullPath() {
        return FileUtil.mergePath(directory, file);
    }

    public String getPkg() {return pkg;}

    public String getInterceptor() {return interceptor;}
    
    public boolean isAutoload() {return autoload;}

	public String getFunc() {
		return func;
	}
}
