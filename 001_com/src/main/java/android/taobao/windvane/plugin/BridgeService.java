/*
 * Lookup hook that resolves a plug-in name to the class that implements it.
 */
package android.taobao.windvane.plugin;

/** The JS bridge underneath: gives the plug-in class for a name PluginManager has not registered. */
public interface BridgeService {
	Class getBridgeClass(String name);
}
