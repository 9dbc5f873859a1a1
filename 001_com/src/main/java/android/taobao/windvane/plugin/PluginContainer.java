/*
 * Holds the plugin objects for one web view, keyed by service name, and forwards lifecycle and
 * scroll events to them. Entries are put directly with addEntry, or created lazily through
 * PluginManager.createPlugin the first time getEntry is asked for an unknown service. One
 * read/write lock guards the map. Lookups and event fan-out share the read lock, while inserts and
 * the final clear take the write lock. onDestroy both notifies the plugins and empties the
 * container.
 */
package android.taobao.windvane.plugin;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.webview.IWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PluginContainer {
	private Context context = null;
	private IWebView webView = null;
	private Map<String, Object> entries = new HashMap<String, Object>();
	
	/**
	 * Fair mode grants the lock roughly in the order threads asked for it.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

	public PluginContainer(Context context, IWebView webView) {
		this.context = context;
		this.webView = webView;
	}

	public void addEntry(String service, Object plugin) {
		lock.writeLock().lock();
		try {
		entries.put(service, plugin);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public Object getEntry(String service) {
		lock.readLock().lock();
		Object obj;
		try {
			obj = entries.get(service);
		} finally {
			lock.readLock().unlock();
		}
		
		// A read lock cannot be upgraded to a write lock, so the read lock is released first and
		// the map is checked again under the write lock.
		if (obj == null) {
			lock.writeLock().lock();
			try {
				// If another thread created the entry in between, this call returns that
				// entry.
				obj = entries.get(service);
				if (obj == null) {
					obj = PluginManager.createPlugin(service, context, webView);
					// A failed creation is not cached, so the next call for the same service tries
					// again.
					if (obj != null) {
						entries.put(service, obj);
					}
				}
			} finally {
				lock.writeLock().unlock();
			}
		}

		return obj;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		lock.readLock().lock();
		try {
			for (Object obj : entries.values()) {
				// addEntry accepts any object, so only Plugin instances receive the event and
				// other entries are skipped.
				if (obj instanceof Plugin) {
					((Plugin) obj).onActivityResult(requestCode, resultCode,
							intent);
				}
			}
		} finally {
			lock.readLock().unlock();
		}
	}

	public void onDestroy() {
		lock.readLock().lock();
		try {
			for (Object obj : entries.values()) {
				if (obj instanceof Plugin) {
					((Plugin) obj).onDestroy();
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		// The write lock is taken only after the read lock above has been released, because
		// holding both would need an upgrade.
		lock.writeLock().lock();
		try {
			entries.clear();
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void onPause() {
		lock.readLock().lock();
		try {
			for (Object obj : entries.values()) {
				if (obj instanceof Plugin) {
					((Plugin) obj).onPause();
				}
			}
		} finally {
			lock.readLock().unlock();
		}
	}

	public void onResume() {
		lock.readLock().lock();
		try {
			for (Object obj : entries.values()) {
				if (obj instanceof Plugin) {
					((Plugin) obj).onResume();
				}
			}
		} finally {
			lock.readLock().unlock();
		}
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		lock.readLock().lock();
		try {
			for (Object obj : entries.values()) {
				if (obj instanceof Plugin) {
					((Plugin) obj).onScrollChanged(l, t, oldl, oldt);
				}
			}
		} finally {
			lock.readLock().unlock();
		}
	}
}
