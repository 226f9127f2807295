/*
 * Builds a fresh Cipher on every call, so calls share no state between threads; any JCE failure,
 * such as a wrong key or bad padding, surfaces as the thrown Exception.
 */
package com.velvatec.libcore;

import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ciphers of the router link: PAP login with the app's RSA private key, and AES messages keyed by the
 * session key with the login nonce as IV.
 */
public class CryptoHelper {

    private static final String PAP_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String DATA_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * RSA with PKCS#1 padding limits the input to the key size in bytes minus 11, e.g. 245 bytes
     * for a 2048-bit key.
     */
    public static byte[] papEncrypt(PrivateKey key, byte[] data) throws Exception {
        return pap(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] papDecrypt(PrivateKey key, byte[] data) throws Exception {
        return pap(Cipher.DECRYPT_MODE, key, data);
    }

    public static byte[] dataEncrypt(SecretKeySpec key, byte[] iv, byte[] data) throws Exception {
        return data(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    public static byte[] dataDecrypt(SecretKeySpec key, byte[] iv, byte[] data) throws Exception {
        return data(Cipher.DECRYPT_MODE, key, iv, data);
    }

    private static byte[] pap(int mode, PrivateKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(PAP_TRANSFORMATION);
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    private static byte[] data(int mode, SecretKeySpec key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(DATA_TRANSFORMATION);
        // CBC needs a 16-byte IV and AES a 16, 24 or 32-byte key; other lengths make init throw.
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
