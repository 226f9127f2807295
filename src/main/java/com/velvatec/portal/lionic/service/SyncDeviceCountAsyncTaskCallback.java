/*
 * Receives the online device count on the main thread.
 */
package com.velvatec.portal.lionic.service;

public abstract class SyncDeviceCountAsyncTaskCallback {
    public abstract void callBack(int devNum);
}
