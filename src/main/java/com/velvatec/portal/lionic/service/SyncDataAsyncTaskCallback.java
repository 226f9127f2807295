/*
 * Receives each published and final sync result on the main thread.
 */
package com.velvatec.portal.lionic.service;

import com.velvatec.portal.lionic.api.APIResult;

public abstract class SyncDataAsyncTaskCallback {
    public abstract void callBack(APIResult apiResult);
}
