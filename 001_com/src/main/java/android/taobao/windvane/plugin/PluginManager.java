/*
 * Keeps a process-wide registry that maps plugin names to class names and optional class loaders.
 * It also keeps an alias table that redirects a name and method pair to another registered plugin
 * and method. createPlugin resolves a name through the registry and falls back to a registered
 * BridgeService for unknown names. It then loads the class reflectively, instantiates it, and
 * initializes it with the context, the web view and any stored parameters. All state is static, so
 * every PluginContainer sees the same registrations.
 */
package android.taobao.windvane.plugin;

import android.content.Context;
import android.taobao.windvane.log.LogUtil;
import android.taobao.windvane.webview.IWebView;
import android.taobao.windvane.webview.WebViewImpl;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
	/**
	 * Plugin name to the entry used by createPlugin; a later registration under the same name
	 * replaces the earlier one.
	 */
	private static final Map<String, PluginEntry> plugins = new HashMap<String, PluginEntry>();
	/**
	 * Keys and values both have the form name::method, e.g. "alias::call" mapped to "base::run".
	 */
	private static final Map<String, String> aliases = new HashMap<String, String>();

	public static final String KEY_NAME = "name";
	public static final String KEY_METHOD = "method";

	/**
	 * Consulted by createPlugin only for names that have no usable entry.
	 */
	private static BridgeService bridgeService = null;

	/**
	 * 插件名称到类名的映射
	 * 
	 * @param name
	 * @param classname
	 *            完整类名
	 * @deprecated
	 */
	@Deprecated
	public static void registerPlugin(String name, String classname) {
		registerPlugin(name, classname, null);
	}

	/**
	 * 插件名称到类名的映射，可指定ClassLoader
	 * 
	 * @param name
	 * @param clazz
	 */
	public static void registerPlugin(String name,
			Class<? extends Plugin> clazz, boolean useClzLoader) {
		if (TextUtils.isEmpty(name) || clazz == null) {
			return;
		}
		// With false the loader stays null, and createPlugin then uses Class.forName.
		ClassLoader loader = useClzLoader ? clazz.getClassLoader() : null;

		PluginEntry entry = new PluginEntry(clazz.getName(), loader);
		plugins.put(name, entry);
	}
	
	public static void registerPlugin(String name, Class<? extends Plugin> clazz) {
		registerPlugin(name, clazz, true);
	}

	/**
	 * 插件名称到类名的映射，可指定ClassLoader
	 * 
	 * @param name
	 * @param classname
	 *            完整类名
	 * @param classLoader
	 */
	public static void registerPlugin(String name, String classname,
			ClassLoader classLoader, Object... paramObjs) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(classname)) {
			return;
		}

		PluginEntry entry = new PluginEntry(classname, classLoader);
		// The varargs array is stored as is. A call with no extra arguments stores an empty,
		// non-null array, so createPlugin uses the parameter form of initialize; only an explicit
		// null array selects the plain form.
		entry.setParamObj(paramObjs);
		plugins.put(name, entry);
	}
	/**
	 * 插件名称到类名的映射，可指定ClassLoader
	 * 
	 * @param name
	 * @param clazz
	 */
	public static void registerPluginwithParam(String name,
			Class<? extends Plugin> clazz, Object... paramObjs) {
		if (TextUtils.isEmpty(name) || clazz == null) {
			return;
		}
		ClassLoader loader = clazz.getClassLoader(); //获取类加载器;

		PluginEntry entry = new PluginEntry(clazz.getName(), loader);
		if (paramObjs != null)
			entry.setParamObj(paramObjs);
		plugins.put(name, entry);
	}

	/**
	 * 插件名称到类名的映射，可指定ClassLoader
	 * 
	 * @param name
	 * @param classname
	 *            完整类名
	 * @param classLoader
	 * @deprecated
	 */
	@Deprecated
	public static void registerPlugin(String name, String classname,
			ClassLoader classLoader) {
		// The cast passes a null array instead of a one-element array holding null, so the entry
		// gets no parameters.
		registerPlugin(name, classname, classLoader, (Object[])null);
	}

	/**
	 * 使用别名来调用已注册的插件
	 * 
	 * @param name
	 *            别名插件名称
	 * @param method
	 *            别名方法
	 * @param alias
	 *            原始插件名称
	 * @param target
	 *            原始调用方法
	 */
	public static void registerAlias(String name, String method, String alias,
			String target) {
		// The original plugin must already be registered when the alias is added; removing it
		// later does not remove the alias.
		if (plugins.containsKey(alias) && !TextUtils.isEmpty(name)
				&& !TextUtils.isEmpty(method)) {
			if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(target)) {
				return;
			}

			aliases.put(name + "::" + method, alias + "::" + target);
		} else {
			LogUtil.w("WVPluginManager", "registerAlias quit, this is no original plugin or alias is invalid.");
		}
	}

	/**
	 * 取消注册别名
	 * 
	 * @param name
	 * @param method
	 */
	public static void unregisterAlias(String name, String method) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(method)) {
			LogUtil.w("WVPluginManager",
					"unregisterAlias quit, alias is invalid.");
			return;
		}
		aliases.remove(name + "::" + method);
	}

	/**
	 * 取消注册
	 * 
	 * @param name
	 */
	public static void unregisterPlugin(String name) {
		plugins.remove(name);
	}

	/**
	 * 注册底层WVJsBridge服务
	 * 
	 * @param bs
	 */
	public static void registerWVJsBridgeService(BridgeService bs) {
		PluginManager.bridgeService = bs;
	}

	/**
	 * Returns a new, initialized Plugin for the name. It returns null when no class is found, the
	 * class cannot be loaded or instantiated, or it is not a Plugin; exceptions are logged, not
	 * thrown.
	 */
	public static Plugin createPlugin(String name, Context context, IWebView webView) {
		PluginEntry entry = plugins.get(name);
		if (entry == null || TextUtils.isEmpty(entry.getClassName())) {
			if (bridgeService == null) {
				if (LogUtil.getLogStatus())
					LogUtil.w("WVPluginManager", "create plugin failed, plugin not register or empty, " + name);
				return null;
			}
			// The class from the bridge service is registered under the name with its own loader,
			// so later calls find it in the registry directly.
			Class clzz = bridgeService.getBridgeClass(name);

			if (clzz == null) {
				return null;
			}
			registerPlugin(name, clzz, true);
			entry = plugins.get(name);

			if (entry == null || entry.getClassName() == null) {
				return null;
			}
		}

		try {
			ClassLoader loader = entry.getClassLoader();
			// A null loader means Class.forName, which resolves against the loader that defined
			// PluginManager.
			Class<?> clz = (loader == null ? Class.forName(entry.getClassName()):
						loader.loadClass(entry.getClassName()));
				if (clz != null && Plugin.class.isAssignableFrom(clz)) {
					// newInstance needs an accessible no-argument constructor; otherwise the
					// exception is caught below and null is returned.
					Plugin p = (Plugin) clz.newInstance();
					// The params stored at registration are passed on.
					if(null == entry.getParamObj()) {
						if(webView instanceof WebViewImpl) {
							p.initialize(context, (WebViewImpl) webView);
						}
						p.initialize(context,webView);
					}else {
						p.initialize(context, webView, entry.getParamObj());
					}
					return p;
				}
		} catch (Exception e) {
			LogUtil.e("WVPluginManager", "create plugin error: " + name + ". " + e.getMessage());
		}

		if (LogUtil.getLogStatus())
			LogUtil.w("WVPluginManager", "create plugin failed: " + name);

		return null;
	}

	/**
	 * 获取原始插件信息
	 * 
	 * @param name
	 * @param method
	 * @return
	 */
	public static Map<String, String> getOriginalPlugin(String name,
			String method) {
		Map<String, String> result = null;
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(method)) {
			LogUtil.w("WVPluginManager",
					"getOriginalPlugin failed, alias is empty.");
			return result;
		}
		String data = aliases.get(name + "::" + method);

		if (TextUtils.isEmpty(data)) {
			return result;
		}

		// Splits at the first separator: "base::run" gives pos 4, name "base" and method "run". A
		// pos of 0 means an empty original name and is treated as no alias.
		int pos = data.indexOf("::");
		if (pos <= 0) {
			return result;
		}

		String o_method = data.substring(pos + "::".length());
		String o_name = data.substring(0, pos);

		result = new HashMap<String, String>();
		result.put(KEY_NAME, o_name);
		result.put(KEY_METHOD, o_method);

		return result;
	}

	 /**
	  * Registry record holding the class name to load, the loader to load it with (null for
	  * Class.forName) and the parameters passed to initialize.
	  */
	 static class PluginEntry {
		private String className;
		private Object paramObj;//插件对应参数
		private ClassLoader classLoader;

		PluginEntry(String className, ClassLoader loader) {
			this.className = className;
			this.classLoader = loader;
		}

		public ClassLoader getClassLoader() {
			return classLoader;
		}

		public String getClassName() {
			return className;
		}
		 public Object getParamObj() {
			 return paramObj;
		 }
		public void setClassLoader(ClassLoader classLoader) {
			this.classLoader = classLoader;
		}

		public void setClassName(String className) {
			this.className = className;
		}
		 public void setParamObj(Object paramObj) {
			 this.paramObj = paramObj;
		 }
	}

}
