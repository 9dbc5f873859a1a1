/*
 * Hashes a file with SHA-256 by streaming it in 8 KB reads, then formats the 32-byte digest with
 * MD5Util.toHex.
 */
package com.baidu.xlife.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件SHA-256摘要
 */
public class SHAUtil {

    /** 文件的SHA-256(小写十六进制)，文件不存在或读取失败时返回空串 */
    public static String getFileSHA(String path) {
        File file = new File(path);
        // Directories and missing paths both fail isFile, so the method returns before any stream
        // is opened.
        if (!file.isFile()) {
            return "";
        }
        InputStream is = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            is = new FileInputStream(file);
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
            return MD5Util.toHex(digest.digest(), false);
        } catch (Exception e) {
            return "";
        } finally {
            // The stream is closed on every path, and a failure to close is ignored so it cannot
            // replace the return value.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
