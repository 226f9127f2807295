/*
 * Fetches a portal's device list from the cloud service and hands the result to callbacks.
 * updateDevices posts an UpdateDeviceInfoTask on the main looper; that task calls updateDeviceList
 * and, after a success, schedules a GetDevicesInfoTask 15 seconds later. getDevices posts a
 * GetDevicesInfoTask at once, which calls getDeviceList. The get task reports to every subscribed
 * UpdateListener as well as the caller's handler, while the update task reports only to its
 * handler. The two task fields mark requests in flight, and the listener list is changed and
 * walked under the instance lock.
 */
package com.velvatec.portal.data;

import android.os.Handler;
import android.os.Looper;

import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.Config;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.DeviceListReq;
import com.velvatec.portal.service.cloud.response.GetDeviceListResp;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.ConnManager;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class DeviceInfoProvider {
    /**
     * Posts both tasks to the main thread's looper.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while an update request is pending. updateDevices posts a new task only when this
     * is null, and the task clears it when it finishes or gives up.
     */
    private UpdateDeviceInfoTask mUpdateNetInfoTask;
    /**
     * Same guard for getDevices; the delayed task scheduled after an update is not stored here.
     */
    private GetDevicesInfoTask mGetDevicesInfoTask;
    private Portal mPortal;
    private List<UpdateListener> mOnUpdateListeners = new LinkedList<>();
    private static DeviceInfoProvider mInstance;

    /**
     * Size of the last device list received by either task, or 0 when the result or its Devices
     * list is null.
     */
    public int deviceCount = 0;

    public interface UpdateListener {
        void onUpdate(GetDeviceListResp info);
        void onFail(int status, RespBase resp);
    }

    /**
     * Callback for one request. onFail is reached only when callBackOnFail returns true, and the
     * default returns false, so a subclass must override both to hear about errors.
     */
    public static abstract class UpdateHandlerBase{
        public abstract void onSuccess(GetDeviceListResp info);
        public void onFail(int status, RespBase resp){}
        public boolean callBackOnFail(){
            return false;
        }
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static DeviceInfoProvider getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceInfoProvider();
        }
        return mInstance;
    }

    private DeviceInfoProvider() {
        // Starts from the master portal of the admin network held by Config; later calls to
        // setPortal, updateDevices or getDevices replace it.
        mPortal = Config.getInstance().getNetworks().getAdminNetwork().getMasterPortal();
    }

    public void setPortal(Portal portal){
        mPortal = portal;
    }

    public void subscribe(UpdateListener onUpdateListener) {
        synchronized (this) {
            mOnUpdateListeners.add(onUpdateListener);
        }
    }

    public void unsubscribe(UpdateListener onUpdateListener) {
        synchronized (this) {
            mOnUpdateListeners.remove(onUpdateListener);
        }
    }

    /**
     * The portal is replaced even when a task is already pending, and the task reads mPortal only
     * when it runs, so the pending request uses the newest portal. The new handler, though, is
     * dropped, and only the first caller's handler is called.
     */
    public void updateDevices(Portal portal, UpdateHandlerBase handler) {
        synchronized (this) {
            mPortal = portal;
            if (mUpdateNetInfoTask == null) {
                mUpdateNetInfoTask = new UpdateDeviceInfoTask(handler);
                mUiHandler.post(mUpdateNetInfoTask);
            }
        }
    }

    public void getDevices(Portal portal, UpdateHandlerBase handler) {
        synchronized (this) {
            mPortal = portal;
            if (mGetDevicesInfoTask == null) {
                mGetDevicesInfoTask = new GetDevicesInfoTask(handler);
                mUiHandler.post(mGetDevicesInfoTask);
            }
        }
    }

    private class UpdateDeviceInfoTask implements Runnable {
        private UpdateHandlerBase mHandler;
        UpdateDeviceInfoTask(UpdateHandlerBase handler) {
            super();
            mHandler = handler;
        }

        @Override
        public void run() {
            if (StringUtils.isBlank(Config.getInstance().getToken())) {
                Timber.w("Failed to update network information. (Token is null)");
                mUpdateNetInfoTask = null;
                return;
            }

            // Gives up when there is no internet and no selected portal, or when no portal is set.
            // Because && binds tighter than ||, a null portal aborts on its own.
            if (!ConnManager.getInstance().isInternetAvailable() && Config.getInstance().getSelectedPortal() == null
                    || mPortal == null) {
                Timber.w("Failed to update network information. (Network is not available)");
                mUpdateNetInfoTask = null;
                return;
            }

            Timber.i("run UpdateDeviceInfoTask");
            DeviceListReq req = new DeviceListReq();
            req.ManagerId = mPortal.getRedmac();
            CloudSvc.getInstance().updateDeviceList(req, new CloudSvc.OnResultListener<GetDeviceListResp>() {
                @Override
                public void onSuccess(int status, GetDeviceListResp result) {
                    Timber.i("Updated device list successfully.");
                    deviceCount = 0;
                    if(result != null && result.Devices != null){
                        deviceCount = result.Devices.size();
                    }
                    synchronized (DeviceInfoProvider.this) {
                        if (mHandler != null) {
                            mHandler.onSuccess(result);
                        }
                        mUpdateNetInfoTask = null;
                        // Follows a successful update with a fetch of the device list 15000 ms
                        // later, reusing the same handler. The handler's onSuccess can therefore
                        // run a second time, with the fetched list.
                        mUiHandler.postDelayed(new GetDevicesInfoTask(mHandler), 15000);
                    }
                }

                @Override
                public void onError(int status, RespBase errorResp) {
                    Timber.e("Failed to update. (status=%d)", status);
                    synchronized (DeviceInfoProvider.this) {
                        if (mHandler != null && mHandler.callBackOnFail()) {
                            mHandler.onFail(status, errorResp);
                        }
                        mUpdateNetInfoTask = null;
                    }
                }
            });
        }
    }

    private class GetDevicesInfoTask implements Runnable {
        private UpdateHandlerBase mHandler;

        GetDevicesInfoTask(UpdateHandlerBase handler) {
            super();
            mHandler = handler;
        }

        @Override
        public void run() {
            if (StringUtils.isBlank(Config.getInstance().getToken())) {
                Timber.w("Failed to update network information. (Token is null)");
                // The delayed task posted after an update is never stored in mGetDevicesInfoTask.
                // This identity check keeps it from clearing the guard of a different pending
                // getDevices task.
                if (mGetDevicesInfoTask == this) mGetDevicesInfoTask = null;
                return;
            }

            if (!ConnManager.getInstance().isInternetAvailable() && Config.getInstance().getSelectedPortal() == null
                    || mPortal == null) {
                Timber.w("Failed to update network information. (Network is not available)");
                if (mGetDevicesInfoTask == this) mGetDevicesInfoTask = null;
                return;
            }

            Timber.i("Get latest devices.");
            DeviceListReq req = new DeviceListReq();
            req.ManagerId = mPortal.getRedmac();
            CloudSvc.getInstance().getDeviceList(req, new CloudSvc.OnResultListener<GetDeviceListResp>() {
                @Override
                public void onSuccess(int status, GetDeviceListResp result) {
                    Timber.i("Get latest devices successfully.");
                    deviceCount = 0;
                    if(result != null && result.Devices != null){
                        deviceCount = result.Devices.size();
                    }
                    synchronized (DeviceInfoProvider.this) {
                        // Every subscriber gets the result first, then the request's own handler.
                        for (UpdateListener listener : mOnUpdateListeners) {
                            listener.onUpdate(result);
                        }

                        if (mHandler != null) {
                            mHandler.onSuccess(result);
                        }
                        if (mGetDevicesInfoTask == GetDevicesInfoTask.this) mGetDevicesInfoTask = null;
                    }
                }

                @Override
                public void onError(int status, RespBase errorResp) {
                    synchronized (DeviceInfoProvider.this) {
                        // Subscribers always receive failures; the handler receives them only if
                        // it opts in through callBackOnFail.
                        for (UpdateListener listener : mOnUpdateListeners) {
                            listener.onFail(status, errorResp);
                        }

                        if (mHandler != null && mHandler.callBackOnFail()) {
                            mHandler.onFail(status, errorResp);
                        }
                        if (mGetDevicesInfoTask == GetDevicesInfoTask.this) mGetDevicesInfoTask = null;
                    }
                }
            });
        }
    }
}
