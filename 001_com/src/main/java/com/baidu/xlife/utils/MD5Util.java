/*
 * Computes MD5 digests of strings, byte arrays and files, converts hex in both directions, and
 * folds a digest into 4 bytes. String input becomes bytes, UTF-8 unless another charset is named,
 * before digest(byte[]) hashes it. File hashes stream through a 1024-byte buffer and come back as
 * uppercase hex from toHex. getDirMD5 walks a directory, optionally recursing, and maps each file
 * path to its hash. Most failures are logged and give null, but getMD5 lets
 * NoSuchAlgorithmException propagate.
 */
package com.baidu.xlife.utils;

import android.text.TextUtils;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Md5工具类
 */
public class MD5Util {
    
    /**
     * 日志
     */
    private static final ILogger logger = LoggerFactory.getLogger("utils", "MD5Util");
    
    /**
     * 将16进制编码转换成byte，否则返回-1
     * @param hex  hex
     * @return byte位
     */
    private static byte hexValue(char hex) {
        String hexStr = "0123456789ABCDEF";
        // indexOf returns -1 for any character outside "0123456789ABCDEF", so lowercase digits
        // must be upper-cased first, as toBytes does.
        return (byte) hexStr.indexOf(hex);
    }
    
    /**
     * 异或运算
     * @param lValue lValue
     * @param rValue rValue
     * @return bValue
     */
    private static byte[] xor(byte[] lValue, byte[] rValue) {
        // 对应bytes的xor运算，返回结果为l.length的bytes
        byte[] bValue = new byte[lValue.length];
        // Only lValue.length bytes are combined, so rValue must be at least that long; cuttleMD5
        // always passes two 4-byte arrays.
        for (int i = 0; i < lValue.length; i++) {
            bValue[i] = (byte) (lValue[i] ^ rValue[i]);
        }
        return bValue;
    }
    
    /**
     * 将md5结果的前16字节分成4组并异或为4字节
     * @param data 原始数据流
     * @return 运算后数据，数据不足16字节时返回null
     */
    public static byte[] cuttleMD5(byte[] data) {
        byte[] result = null;
        if (data == null || data.length < 16) {
            return result;
        }
        
        // 将byte数组分割成4组
        byte[][] groupData = new byte[4][4];
        // Bytes 0-3, 4-7, 8-11 and 12-15 become the four groups, and any bytes past 16 are
        // ignored.
        for (int i = 0; i < 4; i++) {
            System.arraycopy(data, i * 4, groupData[i], 0, 4);
        }
        
        // 使用异或运算将分割出来的数据转换成新一组数据
        result = groupData[0];
        for (int i = 1; i < 4; i++) {
            result = xor(result, groupData[i]);
        }
        return result;
    }
    
    /**
     * 返回UTF-8编码的md5值
     * @param input 要加密的String
     * @return byte[] 加密完成的byte数组
     */
    public static byte[] digest(String input) {
        return digest(input, "UTF-8");
    }
    
    /**
     * 返回charsetName编码的md5值,文本为空返回空
     * 
     * @param input 要加密的字符串
     * @param charsetName charsetName表示编码类型
     * @return byte[] 加密完成的byte数组
     */
    public static byte[] digest(String input, String charsetName) {
        byte[] results = null;

        // Both null and "" return null before any charset lookup. An unknown charset name is
        // logged and also gives null.
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        try {
            results = digest(input.getBytes(charsetName));
        } catch (UnsupportedEncodingException e) {
            logger.e(e.getMessage(), e);
        }

        return results;
    }
    
    /**
     * 获取字节上的md5值
     * @param input input
     * @return md5值byte[]
     */
    public static byte[] digest(byte[] input) {
        byte[] results = null;
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            // The input must not be null.
            md5.update(input);
            results = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            logger.e(e.getMessage(), e);
        }
        return results;
    }
    
    /**
     * 计算每个文件的md5
     * @param dirFileObject 目录
     * @param recursive 是否递归子目录
     * @return Map
     */
    public static Map<String, String> getDirMD5(File dirFileObject, boolean recursive) {
        // A missing path or a plain file returns null. Recursion happens only for directories, so
        // putAll always receives a map.
        if (!dirFileObject.isDirectory()) {
            return null;
        }
        Map<String, String> eachFileMD5Map = new HashMap<String, String>();
        File[] files = dirFileObject.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // When recursive is false, subdirectories fall through to getFileMD5, which
                // returns null for them, so they are left out of the map.
                if (file.isDirectory() && recursive) {
                    Map<String, String> subMap = getDirMD5(file, recursive);
                    eachFileMD5Map.putAll(subMap);
                } else {
                    String fileMD5 = getFileMD5(file);
                    if (fileMD5 != null) {
                        // Keys are built from the path of dirFileObject as given, so a relative
                        // directory gives relative keys.
                        eachFileMD5Map.put(file.getPath(), fileMD5);
                    }
                }
            }
        }
        return eachFileMD5Map;
    }
    
    /**
     * 获取每个文件的md5
     * @param fileObject File
     * @return String
     */
    public static String getFileMD5(File fileObject) {
        String fileMD5Hex = null;
        if (fileObject.isFile()) {
            // Reading in 1024-byte chunks hashes large files without loading them whole. Paths
            // that are not regular files return null.
            byte[] buffer = new byte[1024];
            MessageDigest messageDigest = null;
            int len = -1;
            FileInputStream inputStream = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                inputStream = new FileInputStream(fileObject);
                while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                    messageDigest.update(buffer, 0, len);
                }
                inputStream.close();
            } catch (Exception exception) {
                // Any open or read error is logged at debug level and returns null instead of a
                // partial hash.
                logger.d("getFileMD5 error", exception);
                return null;
            }
            byte[] messagedigest = messageDigest.digest();
            // The result is 32 uppercase hex characters.
            fileMD5Hex = MD5Util.toHex(messagedigest, true);
        }
        return fileMD5Hex;
    }
    
    /**
     * 获取每个文件的md5
     * @param filePath filePath
     * @return String
     */
    public static String getFileMD5(String filePath) {
        String fileMD5Hex = null;
        File fileObject = new File(filePath);
        if (fileObject.exists()) {
            fileMD5Hex = getFileMD5(fileObject);
        }
        return fileMD5Hex;
    }
    
    /**
     * 获取md5字符串,使用默认编码
     * @param s 文本
     * @return 大写16进制md5字符串
     * @throws NoSuchAlgorithmException 获取MD5算法失败
     */
    public static String getMD5(String s) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // This uses the platform default charset, unlike digest(String), which uses UTF-8, so the
        // two can differ for non-ASCII text.
        md5.update(s.getBytes());
        return toHex(md5.digest(), true);
    }
    
    /**
     *  十六进制字符串转换为字节数组
     */
    public static byte[] toBytes(String input) {
        byte[] result = null;
        if (input != null && !input.equals("")) {
            input = input.toUpperCase();
            // Two characters make one byte, so an odd-length string drops its last character; for
            // example, "ABC" gives the single byte 0xAB. Null or "" returns null.
            int bytesLength = input.length() / 2;
            char[] ch = input.toCharArray();
            result = new byte[bytesLength];
            for (int i = 0; i < bytesLength; i++) {
                // For example, "1f" is upper-cased to "1F", and (1 << 4) | 15 gives 0x1F.
                result[i] = (byte) ((hexValue(ch[2 * i]) << 4) | hexValue(ch[2 * i + 1]));
            }
        }
        return result;
    }
    
    /**
     *  将byte数组转成以16进制表示的字符串
     * @param input input
     * @param capital 是否大写
     * @return 16进制表示的字符串
     */
    public static final String toHex(byte[] input, boolean capital) {
        String result = "";
        // Null input gives "" instead of null.
        if (input == null) {
            return result;
        }
        
        StringBuilder sb = new StringBuilder();
        String temp;
        for (byte b : input) {
            // Masking with 0xff keeps a negative byte from sign-extending, so -1 prints as "ff",
            // not "ffffffff".
            temp = Integer.toHexString(b & 0xff);
            if (capital) {
                temp = temp.toUpperCase();
            } else {
                temp = temp.toLowerCase();
            }
            // Values below 16 produce a single digit, so a leading zero keeps every byte at
            // exactly two characters; for example, 0x05 gives "05".
            if (temp.length() == 1) {
                sb.append("0");
            }
            sb.append(temp);
        }
        result = sb.toString();
        
        return result;
    }
}
