/*
 * Loads a module list from an encrypted config.json and indexes each ModuleInfo by name and, when
 * it has one, by URI. loadLocalConfig() clears both maps, reads and Base64-decodes the file,
 * decrypts it with the embedded public key, and hands the JSON to parseConfig(). The maps are
 * ConcurrentHashMap instances, and the key-set getters return live views of their keys.
 * isSameConfig() compares two loaded configs by version and then module by module.
 */
package com.baidu.xlife.upgrade;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.xlife.utils.Base64Coder;
import com.baidu.xlife.utils.FileUtil;
import com.baidu.xlife.utils.RSAUtils;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {

    public static final ILogger logger = LoggerFactory.getLogger("upgrade", "ConfigLoader");

    private String version = "";
    private ConcurrentHashMap<String, ModuleInfo> moduleByUri = new ConcurrentHashMap<String, ModuleInfo>();
    private ConcurrentHashMap<String, ModuleInfo> moduleByName = new ConcurrentHashMap<String, ModuleInfo>();

    // 加载RSA配置信息
    private void parseConfig(JSONObject json) throws JSONException {
        logger.i("loadFromJSON:" + json);
        // A data field holding a JSON string replaces the outer object, so a wrapped config and a
        // bare config parse the same way.
        if(json.has("data")){
            String dataStr = json.getString("data");
            JSONObject data = new JSONObject(dataStr);
            if(data!=null){
                json = data;
            }
        }
        if (json.has("ver")) {
            version = json.optString("ver");
        }


        // An entry with a repeated name or URI overwrites the earlier one; a module with an empty
        // URI can be found only by name.
        JSONArray jArray = json.optJSONArray("module");
        for (int i = 0, size = jArray.length(); i < size; ++i) {
            JSONObject moduleObj = jArray.getJSONObject(i);
            ModuleInfo info = new ModuleInfo();
            info.fromJson(moduleObj);
            if (!TextUtils.isEmpty(info.getUri())) {
                moduleByUri.put(info.getUri(), info);
            }
            moduleByName.put(info.getName(), info);
        }
    }

    /**
     * Collects the trimmed directory-and-file path of each module and skips empty ones; the order
     * follows map iteration.
     */
    public List<String> getModulePaths(Context context) {

        List<String> paths = new ArrayList<String>(moduleByName.size());
        Collection<ModuleInfo> infos = moduleByName.values();
        for (ModuleInfo info : infos) {
            if (null != info && !TextUtils.isEmpty(info.getFullPath())) {
                paths.add(info.getFullPath().trim());
            }
        }

        return paths;
    }

    /**
     * True once at least one module has been parsed.
     */
    public boolean isLoaded() {
        return !(moduleByName.isEmpty() && moduleByUri.isEmpty());
    }

    public boolean loadLocalConfig(Context context, String prefixPath) {
        logger.d("loadLocalConfig : " + prefixPath);
        boolean ret = false;
        // Cleared before reading, so a failed load leaves the loader empty rather than holding the
        // previous modules.
        clear();
        String configPath = FileUtil.mergePath(prefixPath, "config.json");
        try {
            File config = new File(configPath);
            String content = FileUtil.fileToString(config, Charset.defaultCharset().name());

            // Only content made with the matching private key decrypts here. Any failure to read,
            // decode, decrypt or parse is logged and the method returns false.
            byte[] dec = RSAUtils.decryptByPublicKey(Base64Coder.decode(content),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCgJY/TUfkcZmKv6FmU+uiEC+IDTfx3e2d4zkUMOO2ZHL4wXz0q1VBDtv+/bX03AbgEJeJ6olkAP7dY0XdHbeWGaAwmbMcGyrmkfIjwAfuOWCPw/Us97XiBXeAn1Q06KvmrAs9YPGUR/Zg7Kh6F2OoyD1tO8TXr3EYpDvlQR7OfQIDAQAB");
            String json = new String(dec);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObj = new JSONObject(json);
                parseConfig(jsonObj);
                ret = true;
            }
        } catch (Exception e) {
            logger.w("loadConfig error By RSA :" + configPath, e);
        }
        return ret;
    }

    // 判断两个配置文件是否完全相同
    public boolean isSameConfig(ConfigLoader loader) {
        boolean ret = true;
        // Versions compare case-insensitively. Equal name counts, plus every local name finding an
        // equal module on the other side, mean both name sets are the same. For example, two
        // configs at version 1.0 with two modules each differ if one module's sha differs.
        if (version.equalsIgnoreCase(loader.getVersion())) {
            Set<String> names = loader.getModuleNames();
            if (getModuleNames().size() == names.size()) {
                for (String name : getModuleNames()) {
                    ModuleInfo other = loader.getModuleByName(name);
                    if (other == null || !getModuleByName(name).isSameAs(other)) {
                        ret = false;
                        break;
                    }
                }
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    public boolean hasModule(String name) {
        return moduleByName.containsKey(name);
    }

    public ModuleInfo getModuleByUri(String uri) {
        return moduleByUri.get(uri);
    }

    public String getVersion() {
        return version;
    }

    public ModuleInfo getModuleByName(String name) {
        return moduleByName.get(name);
    }

    /**
     * Turns each stored URI key into a Uri with Uri.parse.
     */
    public List<Uri> getUris() {
        List<Uri> uris = new ArrayList<Uri>();
        for (String uri : getUriKeys()) {
            uris.add(Uri.parse(uri));
        }
        return uris;
    }

    /**
     * A live view of the map's keys, so a later clear() or load shows through in the returned set.
     */
    public Set<String> getUriKeys() {
        return moduleByUri.keySet();
    }

    public Set<String> getModuleNames() {
        return moduleByName.keySet();
    }

    public void clear() {
        moduleByUri.clear();
        moduleByName.clear();
    }

}
