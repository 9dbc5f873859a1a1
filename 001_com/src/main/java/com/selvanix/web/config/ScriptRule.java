/*
 * Plain mutable holder that ties a key and a URL pattern to a JavaScript string, with a getter and
 * a setter for each field.
 */
package com.selvanix.web.config;

/**
 * JavaScript规则对象(key、url匹配规则、脚本)
 * 
 */
public class ScriptRule {
	private String urlPattern;
	private String key;
	private String javaScript;

	/**
	 * Arguments come in the order key, urlPattern, javaScript, which differs from the field order,
	 * so pass them by this signature.
	 */
	public ScriptRule(String key, String urlPattern, String javaScript) {
		this.key = key;
		this.urlPattern = urlPattern;
		this.javaScript = javaScript;
	}

	public String getJavaScript() {
		return javaScript;
	}

	public String getKey() {
		return key;
	}

	public String getUrlPattern() {
		return urlPattern;
	}

	public void setJavaScript(String javaScript) {
		this.javaScript = javaScript;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setUrlPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}
}
