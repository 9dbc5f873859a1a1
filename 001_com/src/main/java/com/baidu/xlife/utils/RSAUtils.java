/*
 * Builds an RSA public key from its Base64 X.509 form, runs the ciphertext through a PKCS#1
 * decrypt one block at a time, and joins the plaintexts.
 */
package com.baidu.xlife.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA：用公钥解密私钥加密(签名)的数据
 */
public class RSAUtils {

    /**
     * @param data 密文，按密钥长度分块
     * @param publicKey Base64编码的X.509公钥
     */
    public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64Coder.decode(publicKey));
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The block size is the modulus length in bytes, rounded up: a 1024-bit key gives
        // (1024+7)/8 = 128.
        int block = (key.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each doFinal call resets the cipher, so one instance serves every block.
        for (int off = 0; off < data.length; off += block) {
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return out.toByteArray();
    }
}
