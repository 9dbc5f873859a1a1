/*
 * Carries a plug-in call's outcome back to the page: a result on success, nothing on error.
 */
package android.taobao.windvane.plugin;

/** Takes a plug-in call's answer back to the page. */
public interface PluginCallback {
	void success(PluginResult result);

	void error();
}
