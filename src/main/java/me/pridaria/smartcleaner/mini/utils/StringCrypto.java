/*
 * Encrypts a string with RSA under a built-in public key and returns the ciphertext as single-line
 * Base64. Any failure is caught and yields null, including a null input, input longer than the key
 * allows or a missing provider.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class StringCrypto {

    final static String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9C2xZgJS7LKaQ8udQKISI/C3O\r" +
            "y9s5oB8NhXZHTGSgI+95Gd8AHTb6ueql4v091rhpDEIPXNVzjsZ8h7oXTxRq/WY8\r" +
            "RzGCKv8+VuCT9M90VHdrF3xXS9gzHsKdxFpls0IDmNNRes30dJ2LdfVvYp9RXB9X\r" +
            "qzorE/jD13eQ1V7ybwIDAQAB\r";

    public static String encrypt(String stringToEncrypt) {
        String encryptedStr = null;
        try {
            PublicKey publicKey = createPublicKey("RSA", key);
            // Raw RSA with no padding, from the provider registered as BC.
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] cipherText = cipher.doFinal(stringToEncrypt.getBytes("UTF-8"));
            encryptedStr = new String(Base64.encode(cipherText, Base64.NO_WRAP));
        } catch (Exception e) {
        }
        return encryptedStr;
    }

    private static PublicKey createPublicKey(String algorithm, String key)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The key text is Base64 of an X.509-encoded public key, which KeyFactory turns into a
        // PublicKey for the named algorithm.
        byte[] publicKey = Base64.decode(key, Base64.NO_WRAP);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(publicKeySpec);
    }

}
