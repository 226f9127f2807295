/*
 * Keeps two AES keys in the Android KeyStore that require user authentication, and reports whether
 * fingerprint authentication can be used. createInstance must run before getinstance, which
 * otherwise throws. The private constructor loads the KeyStore, creates any missing key through
 * createKey and only then sets isOkayTouseFinger. checkForFinger needs that flag and the
 * "default_key" entry, and tests through a cipher init whether that key still works with the
 * current fingerprint enrollment.
 */
package com.tallavik.cux.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Creates user-authentication-bound AES keys in the Android KeyStore
 * and checks whether fingerprint authentication can be used.
 */
public class FingerKeystoreHelper {
    private static FingerKeystoreHelper instance = null;
    private static Context mContext;

    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    /**
     * Stays false if anything in the constructor throws, and then checkForFinger returns false on
     * every call.
     */
    private boolean isOkayTouseFinger = false;

    public static FingerKeystoreHelper getinstance() {
        if (instance == null) {
            throw new RuntimeException("please call createInstance first");
        }
        return instance;
    }

    /**
     * Later calls are ignored once an instance exists, and only the application context of the
     * first Activity is kept.
     */
    public static void createInstance(Activity context) {
        if (instance == null) {
            instance = new FingerKeystoreHelper(context);
        }
    }

    private FingerKeystoreHelper(Context context) {
        mContext = context.getApplicationContext();

        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Each key is generated only when no key with the same alias exists yet, so an
            // invalidated key is kept and detected by checkForFinger.
            mKeyStore.load(null);
            if (!mKeyStore.containsAlias("default_key")) {
                createKey("default_key", true);
            }
            if (!mKeyStore.containsAlias("password_key")) {
                createKey("password_key", true);
            }
            // Reached only when loading and any needed key generation finish without throwing.
            isOkayTouseFinger = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CHECK IF FINGERPRINT CAN BE USED
     */
    public boolean checkForFinger(Context mContext) {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isOkayTouseFinger) {
                KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

                // If the device has no secure lock screen, result stays false, because the keys
                // require user authentication.
                if (!km.isKeyguardSecure()) {
                } else {
                    FingerprintManager fm = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
                    boolean hasHardware = fm.isHardwareDetected();
                    boolean hasEnrolledFinger = fm.hasEnrolledFingerprints();
                    // Cipher.init with the stored key is the real test: if a key built to be
                    // invalidated by biometric enrollment has been invalidated, init throws
                    // KeyPermanentlyInvalidatedException. That is a subclass of
                    // InvalidKeyException and is caught below, so result stays false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasHardware && hasEnrolledFinger) {
                        try {
                            Cipher defaultCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                                    + KeyProperties.BLOCK_MODE_CBC + "/"
                                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                            SecretKey key = (SecretKey) mKeyStore.getKey("default_key", null);
                            defaultCipher.init(Cipher.ENCRYPT_MODE, key);
                            result = true;
                        } catch (UnrecoverableEntryException e) {
                        } catch (InvalidKeyException e) {
                        } catch (KeyStoreException e) {
                        } catch (NoSuchAlgorithmException e) {
                        } catch (NoSuchPaddingException e) {
                        }
                    }
                }
            }
        }catch(Exception e){}

        // Any exception is swallowed, including a NullPointerException when no fingerprint service
        // exists, so false means either that fingerprint use is impossible or that the check
        // failed.
        return result;
    }

    /**
     * Builds an encrypt-and-decrypt key under keyName, using CBC with PKCS7 padding, that can be
     * used only after user authentication; generating under an existing alias replaces the old
     * key.
     */
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) throws CertificateException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, IOException {
        try {
            // The AndroidKeyStore must be loaded before use.
            mKeyStore.load(null);

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // setInvalidatedByBiometricEnrollment exists only from API 24, so on API 23 the
            // invalidatedByBiometricEnrollment argument has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            mKeyGenerator.init(builder
                        .build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            // The checked exceptions reach the caller unchanged; the constructor catches them,
            // which leaves isOkayTouseFinger false.
            throw e;
        }
    }
}
