/*
 * Holds one request outcome: the HTTP status or a caller-set code such as -1, the response body,
 * the error text and the box offline flag, from which isSuccess decides success.
 */
package com.velvatec.portal.lionic.api;

import android.text.TextUtils;

import java.net.HttpURLConnection;

public class APIResult {
    private String resString;
    private String errString;
    private int resCode;
    private boolean isOffline;

    public APIResult(int resCode, String resString, String errString, boolean isOffline) {
        this.resCode = resCode;
        this.resString = resString;
        this.errString = errString;
        this.isOffline = isOffline;
    }

    /**
     * Results built here stay not offline unless setOffline is called.
     */
    public APIResult(int resCode, String resString, String errString) {
        this.resCode = resCode;
        this.resString = resString;
        this.errString = errString;
        this.isOffline = false;
    }

    public int getResCode() {
        return resCode;
    }

    String getResString() {
        return resString;
    }

    public String getErrString() {
        return errString;
    }

    /**
     * True only for status 200 with no error text and a non-empty body: 200 with body "{}"
     * succeeds, while 200 with an empty body, or code -1, fails.
     */
    public boolean isSuccess() {
        return (resCode == HttpURLConnection.HTTP_OK &&
                TextUtils.isEmpty(errString) && !TextUtils.isEmpty(resString));
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    @Override
    public String toString() {
        return "Result: " +
                "isSuccess = " + isSuccess() +
                "\nresCode = " + resCode +
                "\nresString = " + resString +
                "\nerrString = " + errString;
    }
}
