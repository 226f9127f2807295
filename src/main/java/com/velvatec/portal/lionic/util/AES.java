/*
 * Holds one encrypt Cipher and one decrypt Cipher, both built once in the static initializer from
 * the same AES key and kept for the life of the process. encryptData and decryptData run a whole
 * byte array through them. The package-private getters hand the same two instances to CommonUtil's
 * stream wrappers, so both paths share one object per direction.
 */
package com.velvatec.portal.lionic.util;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("TrulyRandom")
public final class AES {

    private static Cipher encryptCipher;
    private static Cipher decryptCipher;

    static {
        // Changing these bytes makes any data already written with the old key unreadable through
        // decryptData and readPrivateFile.
        byte[] aesKey = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00};

        // If setup throws, the exception is only printed and both fields stay null; the encrypt
        // and decrypt methods then hit a NullPointerException, which their own catch turns into a
        // null return.
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] decryptData(byte[] cipherText) {
        byte[] byteResult = null;
        try {
            // doFinal processes the entire input in one call and resets the cipher to its
            // initialized state, so the shared instance is ready for the next call.
            byteResult = decryptCipher.doFinal(cipherText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means some exception occurred, so callers must check for it.
        return byteResult;
    }

    public static byte[] encryptData(byte[] byteData) {
        byte[] byteResult = null;
        try {
            byteResult = encryptCipher.doFinal(byteData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteResult;
    }

    static Cipher getDecryptCipher() {
        return decryptCipher;
    }

    static Cipher getEncryptCipher() {
        return encryptCipher;
    }
}
