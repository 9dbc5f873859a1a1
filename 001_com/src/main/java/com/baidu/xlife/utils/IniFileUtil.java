/*
 * Parses a flat key=value UTF-8 file into a map; section headers are skipped, so keys from all
 * sections share one map.
 */
package com.baidu.xlife.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * ini配置文件解析：key=value，忽略空行、注释(#;)和[节]
 */
public class IniFileUtil {

    public static Map<String, String> parseIni(String path) throws IOException {
        return parseIni(new FileInputStream(path));
    }

    public static Map<String, String> parseIni(InputStream is) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                // The test eq <= 0 drops lines with no '=' and lines that start with '=', such as
                // "=x", whose key would be empty.
                if (line.startsWith("#") || line.startsWith(";") || line.startsWith("[") || eq <= 0) {
                    continue;
                }
                // A later duplicate overwrites an earlier one, and only the first '=' splits, so "
                // a = b=c " gives key "a" and value "b=c".
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } finally {
            reader.close();
        }
        return values;
    }
}
