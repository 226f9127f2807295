/*
 * Encrypts and decrypts short strings with AES in CBC mode under one app-wide key. Encrypt draws a
 * fresh random IV for each call and puts it in front of the cipher text, and Decrypt splits that
 * same layout apart again. Both therefore rely on key() returning the same key every time.
 * SynapseSDK.AppContext must be set before either is called, because key() reads its preferences
 * from it.
 */
package com.tallavik.android.synapsesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the stored credentials. The key is made once and kept in the app's private
 * preferences, so values stay readable after a restart. Output: Base64 of IV followed by cipher
 * text.
 */
public class Encryptor {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_NAME = "key";

    public static String Encrypt(String plain) throws GeneralSecurityException, UnsupportedEncodingException {
        // A new random 16-byte IV for each call makes two encryptions of the same text differ; 16
        // bytes is the AES block size that CBC needs.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
        // Example: a 5-byte plain text pads to one 16-byte block, so out holds 32 bytes and the
        // Base64 result is 44 characters.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String Decrypt(String encrypted) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] in;
        try {
            in = Base64.decode(encrypted, Base64.NO_WRAP);
        } catch (IllegalArgumentException ex) {
            throw new GeneralSecurityException("Not an encrypted value", ex);
        }
        // A valid value holds the 16 IV bytes plus at least one cipher block; 16 bytes or fewer
        // cannot hold any cipher text.
        if (in.length <= 16) {
            throw new GeneralSecurityException("Not an encrypted value");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }

    /**
     * Synchronized so that two threads on first use cannot each generate and store a different
     * key. commit writes the new key at once, before any value is encrypted with it.
     */
    private static synchronized SecretKeySpec key() throws GeneralSecurityException {
        SharedPreferences prefs = SynapseSDK.AppContext.getSharedPreferences("SynapseEncryptor", Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_NAME, null);
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            prefs.edit().putString(KEY_NAME, stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}
