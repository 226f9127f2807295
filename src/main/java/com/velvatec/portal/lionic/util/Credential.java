/*
 * Keeps the signed-in uid, token and expiry as a process-wide cached object backed by the
 * encrypted private file CredData. setCredential validates its input, writes the file as Gson JSON
 * and drops the cache. getCredential returns the cache or, when it is empty, reads and parses the
 * file and caches the result. clearCredential drops the cache and deletes the file. All file
 * access goes through CommonUtil, so the data passes through AES's ciphers.
 */
package com.velvatec.portal.lionic.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import timber.log.Timber;

public class Credential {

    private static Credential credential = null;

    private String uid;
    private String token;
    /**
     * Gson maps JSON keys to these field names by reflection, so renaming a field makes previously
     * stored credentials load with that field at its default value.
     */
    private long expireDate;

    private Credential(String uid, String token, long expireDate) {
        this.uid = uid;
        this.token = token;
        this.expireDate = expireDate;
    }

    public static Credential getCredential(Context context) {
        if (credential != null) {
            return credential;

        } else {
            synchronized (Credential.class) {
                // The read and parse run under the class lock. An empty or missing file gives null
                // and leaves the cache unset, so the next call tries the file again.
                String result = CommonUtil.readPrivateFile(context, "CredData");
                if (!TextUtils.isEmpty(result)) {
                    try {
                        credential = new Gson().fromJson(result, Credential.class);
                    } catch (JsonParseException e) {
                        Timber.tag(Constants.TAG_LIONIC).e("Failed: To parse credential data.");
                        return null;
                    }
                    return credential;
                } else {
                    return null;
                }
            }
        }
    }

    public static boolean setCredential(Context context, String uid, String token, long expiredDate) {
        // expiredDate is in seconds; it must lie more than six hours ahead
        if (TextUtils.isEmpty(uid)
                || TextUtils.isEmpty(token)
                || ((expiredDate * 1000) - System.currentTimeMillis()) <= (1000 * 60 * 60 * 6)) {
            Timber.tag(Constants.TAG_LIONIC).e("Failed: Parsing result error");
            return false;
        }

        // Clearing the cache makes the next getCredential reload from the file just written
        // instead of returning the old object.
        credential = null;

        Credential cred = new Credential(uid, token, expiredDate);
        String json = new Gson().toJson(cred);
        return CommonUtil.writePrivateFile(context, "CredData", json);
    }

    public static boolean clearCredential(Context context) {
        credential = null;
        if (CommonUtil.deletePrivateFile(context, "CredData")) {
            Timber.tag(Constants.TAG_LIONIC).d("Success: To delete credential data.");
            return true;
        } else {
            Timber.tag(Constants.TAG_LIONIC).e("Failed: To delete credential data.");
            return false;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpireDate() {
        return expireDate;
    }

    @Override
    public String toString() {
        return "Credential[uid = " + uid + ", token = " + token + ", expireDate = " + expireDate + "]";
    }
}
