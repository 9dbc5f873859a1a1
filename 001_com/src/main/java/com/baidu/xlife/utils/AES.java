/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text through Base64Coder. Both directions derive the cipher key the same
 * way: md5Hex turns the caller's key into an uppercase hex digest, and the second half of that
 * digest becomes a 16-byte AES key. The two-argument overloads supply a fixed default IV, so text
 * encrypted through one overload must be decrypted with the same IV. Failures are logged and
 * returned as null instead of being thrown.
 */
package com.baidu.xlife.utils;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 */
public final class AES {
    
    /**
     * 日志
     */
    private static final ILogger logger = LoggerFactory.getLogger("utils", "AES");
    
    /**
     * 16进制字符
     */
    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    
    /**
     * 构造函数
     */
    private AES() {
    }
    
    /**
     * md5加密
     * @param plainText 明文
     * @return 加密文本
     * @throws NoSuchAlgorithmException 获取MD5加密算法失败
     */
    private static String md5Hex(String plainText) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // The key text is turned into bytes with the platform default charset, so a given key maps
        // to the same digest only where that charset matches.
        md.update(plainText.getBytes());
        byte[] digest = md.digest();

        StringBuilder md5sb = new StringBuilder(digest.length * 2);
        // A 16-byte MD5 digest always gives 32 characters, high nibble first; for example, byte
        // 0xAB gives index 10 ('A') and then, masked with 0x0f, index 11 ('B').
        for (int i = 0; i < digest.length; i++) {
            md5sb.append(HEX_CHARS[(digest[i] & 0xf0) >>> 4]);  // 取字节中高 4 位的数字转换。无符号右移 4 位，高位补零。
            md5sb.append(HEX_CHARS[digest[i] & 0x0f]);
        }

        return md5sb.toString();
    }
    
    /**
     * AES解密
     * @param key  key
     * @param cipherData 密内容
     * @return 解密内容
     */
    public static String decrypt(String key, String cipherData) {
        return decrypt(key, "2011121211143000", cipherData);
    }

    /**
     * AES解密
     * @param key  加密key
     * @param iv   IV值
     * @param cipherData 密内容
     * @return 解密内容
     */
    public static String decrypt(String key, String iv, String cipherData) {
        String data = null;
        try {
            String md5Hex = md5Hex(key);
            // The 32-character digest is cut at 16, keeping characters 16 to 31; their 16 ASCII
            // bytes form an AES-128 key, so key text of any length yields a key of valid size.
            String skey = md5Hex.substring(md5Hex.length() / 2);
            byte[] cipherByte = Base64Coder.decode(cipherData);
            
            SecretKeySpec skeySpec = new SecretKeySpec(skey.getBytes(), "AES");
            // CBC needs an IV of exactly 16 bytes; any other length makes init throw, which the
            // catch turns into a null result.
            IvParameterSpec ivParam = new IvParameterSpec(iv.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParam);
            
            // A wrong key or IV usually shows up here as a padding failure, which is also caught
            // and yields null.
            byte[] doFinal = cipher.doFinal(cipherByte);
            data = new String(doFinal);
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
        return data;
    }
    
    /**
     * AES加密
     * @param key  加密key
     * @param plainData 明内容
     * @return 加密内容
     */
    public static String encrypt(String key, String plainData) {
        return encrypt(key, "2011121211143000", plainData);
    }
    
    /**
     * AES加密
     * @param key  加密key
     * @param iv   IV值
     * @param plainData 明内容
     * @return 加密内容
     */
    public static String encrypt(String key, String iv, String plainData) {
        String data = null;
        try {
            String md5Hex = md5Hex(key);
            String skey = md5Hex.substring(md5Hex.length() / 2);
            SecretKeySpec skeySpec = new SecretKeySpec(skey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Same key derivation and IV handling as decrypt, so this output decrypts with the
            // same key and IV.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
            byte[] crypted = cipher.doFinal(plainData.getBytes());
            byte[] encode = Base64Coder.encode(crypted);
            // Base64 output is ASCII, so building a String from it with the default charset keeps
            // the text intact.
            data = new String(encode);
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
        return data;
    }
}
