/*
 * Keeps one shared NetInfo, seeded from Config, and refreshes it from the cloud service on the
 * main thread. addTask queues a one-shot handler and posts an UpdateNetInfoTask unless one is
 * still pending. The task sends the last known location to CloudSvc.getNetworkList when there is
 * one, rebuilds the non-temporary networks from the response managers, applies pending dummy data,
 * stores the result back in Config and then notifies listeners and handlers. Subscribed listeners
 * stay until unsubscribed and are also called on local addNetwork and removeNetwork, while
 * handlers are dropped after every refresh. Most methods that touch this state synchronize on the
 * provider instance.
 */
package com.velvatec.portal.data;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.Config;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.response.LocationAware;
import com.velvatec.portal.service.cloud.response.NetInfoResp;
import com.velvatec.portal.service.cloud.response.NetInfoRespManager;
import com.velvatec.portal.service.cloud.response.RespBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class NetInfoProvider {

	/**
	 * One-shot callback for a single refresh: onSuccess is required, while onFail is only called
	 * when a subclass makes callBackOnFail return true.
	 */
	public static abstract class UpdateHandlerBase {
		public abstract void onSuccess(NetInfo netInfo);
		public boolean callBackOnFail() { return false; }
		public void onFail(int status, RespBase resp) {}
	}
	
	/**
	 * Persistent observer, called after every successful refresh and every local addNetwork or
	 * removeNetwork until it is unsubscribed.
	 */
	public interface UpdateListener {
		void onUpdate(NetInfo netInfo);
	}
	private static NetInfoProvider mInstance = null;
	
	/**
	 * The task that is posted or awaiting its cloud reply; when it is null or finished, addTask
	 * must start a new one.
	 */
	private UpdateNetInfoTask mNetInfoTask = null; 
	
	public static NetInfoProvider getInstance() {
		if (mInstance == null) {
			mInstance = new NetInfoProvider();
		}
		return mInstance;
	}
	
	private Handler mUiHandler = null;
	/**
	 * This empty NetInfo is replaced in the constructor by the networks stored in Config.
	 */
	private NetInfo mNetInfo = new NetInfo();
	private List<UpdateListener> mOnUpdateListeners;
	/**
	 * Handlers waiting for the next refresh result; the list is emptied after each success or
	 * error.
	 */
	private List<UpdateHandlerBase> mOnUpdateHandlers;
	
	/**
	 * Pending dummy entries applied after each successful refresh; an entry is removed once it
	 * reports itself consistent.
	 */
	private ArrayList<IDummyData> mDummyList = new ArrayList<IDummyData>();
	
	private NetInfoProvider() {
		mOnUpdateListeners = new LinkedList<UpdateListener>();
		mOnUpdateHandlers = Collections.synchronizedList(new ArrayList<UpdateHandlerBase>());
		// Bound to the main looper, so posted tasks run on the UI thread.
		mUiHandler = new Handler(Looper.getMainLooper());
		mNetInfo = Config.getInstance().getNetworks();
	}
	
	public void addDummyData(IDummyData data) {
		mDummyList.add(data);
	}

    /**
     * Listeners are called while the lock is held, on the caller's thread.
     */
    public void addNetwork(Network nw) {
        synchronized (this) {
            NetInfo curNetinfo = mNetInfo;
            curNetinfo.addNetwork(nw);

            for(UpdateListener listener : mOnUpdateListeners) {
                listener.onUpdate(curNetinfo);
            }
        }
    }
    public void removeNetwork(Network nw) {
        synchronized (this) {

            NetInfo curNetinfo = mNetInfo;
            // Removal relies on Network.equals, which treats a blank id, request id or avatar on
            // the argument as matching anything.
            curNetinfo.mNetworks.remove(nw);

            for(UpdateListener listener : mOnUpdateListeners) {
                listener.onUpdate(curNetinfo);
            }
        }
    }

	public void subscribe(UpdateListener listener) {
		synchronized (this) {
			mOnUpdateListeners.add(listener);
		}
	}
	public void unsubscribe(UpdateListener listener) {
		synchronized (this) {
			mOnUpdateListeners.remove(listener);
		}
	}
	
	/**
	 * A finished task is discarded together with its leftover handlers before the new handler is
	 * added, and an equal handler is not added twice. Example: two calls made before the first
	 * request returns share one cloud request, and both handlers get its result.
	 */
	public void addTask(UpdateHandlerBase newHandler){
		synchronized (this) {
			Timber.d("[NetInfoProvider] addTask.");
			if(mNetInfoTask != null){
				boolean isFinish = mNetInfoTask.isFinished();
				Timber.d("[NetInfoProvider] netInfo task is finish : " + isFinish);	
				if(isFinish){
					mNetInfoTask = null;
					mOnUpdateHandlers.clear();
				}
			}
			
			//add newHandler
			if(!mOnUpdateHandlers.contains(newHandler)){
				mOnUpdateHandlers.add(newHandler);	
			}
			
			if (mNetInfoTask == null) {
				Timber.d("[NetInfoProvider] new Task.");
				mNetInfoTask = new UpdateNetInfoTask();
				// run executes later on the UI thread, not inside this call.
				mUiHandler.post(mNetInfoTask);
			}
		}
	}
	
	private class UpdateNetInfoTask implements Runnable {
		/**
		 * Set on an early exit or when either cloud callback fires; addTask reads it to decide
		 * whether this task can be reused.
		 */
		boolean isFinished = false;
		public boolean isFinished(){
			return isFinished;
		}
		
		@Override
		public void run() {
			String tk = Config.getInstance().getToken();
			// With a blank token no request is made, and queued handlers get no callback; the next
			// addTask clears them.
			if (StringUtils.isBlank(tk)) {
				Timber.w("Failed to update network information. (Token is null)");
				isFinished = true;
				return;
			}
			Timber.v("Update network information.");
			Map<String, Object> locationObj = null;
			Location myLoc = Config.getInstance().getLastKnownLoc();
			if ((null != myLoc)) {
				Timber.i(myLoc.toString());

				// A location whose four fields are all zero counts as no fix, so a null map is
				// sent. Example: longitude 0, latitude 0 and accuracy 5 is still sent.
				if (!((myLoc.getLongitude() == 0f) 
					&& (myLoc.getLatitude() == 0f) 
					&& (myLoc.getAccuracy() == 0f)
					&& (myLoc.getTime() == 0l)))
				{
					LocationAware loc = new LocationAware();
					loc.Longitude = myLoc.getLongitude();
					loc.Latitude = myLoc.getLatitude();
					loc.LocTime = myLoc.getTime();
					loc.Accuracy = myLoc.getAccuracy();
					locationObj = loc.toMap();
				}
			}
			CloudSvc.getInstance().getNetworkList(locationObj, new CloudSvc.OnResultListener<NetInfoResp>() {
				@Override
				public void onSuccess(int status, NetInfoResp respData) {
					synchronized (NetInfoProvider.this) {
						isFinished = true;

						// remove all non-temp network
						for(Iterator<Network> i = mNetInfo.mNetworks.iterator(); i.hasNext(); ) {
						    Network n = i.next();
						    if(n != null && !n.mIsTemp) {
						    	i.remove();
						    }
						}
						
						//read data from cloud
						if (respData.Managers != null) {
							// First pass: every manager with a blank parent redmac becomes a
							// network of its own, so that the second pass can attach child
							// managers to those parents.
							for (NetInfoRespManager manager : respData.Managers) {
								if(StringUtils.isBlank(manager.ParentRedmac)){
									//no parent redmac is master Portal
									Network newNetwork = new Network(manager);
									mNetInfo.mNetworks.add(newNetwork);
								}
							}
				
							for (NetInfoRespManager manager : respData.Managers) {
								if(StringUtils.isBlank(manager.ParentRedmac)){
									//no parent redmac is master Portal
									continue;
								} else {
									//get parent network 
									Network parentNw = mNetInfo.getNetworkByParentRedmac(manager.ParentRedmac, manager.RedMac);
									if(parentNw != null){
										parentNw.addPortal(manager);	
									}else {
										Network newNetwork = new Network(manager);
										mNetInfo.mNetworks.add(newNetwork);
									}
								}
							}
						}
						
						
						if(mDummyList != null && mDummyList.size() > 0) {
							// Test data
							for(Iterator<IDummyData> i = mDummyList.iterator(); i.hasNext();) {
								IDummyData data =i.next();
								// Each dummy entry is applied to the rebuilt data, and an entry is
								// dropped once it is consistent.
								data.checkAndReplace(mNetInfo);
								
								if(data.isConsistent()) {
									i.remove();
								}
							}
						}
						Timber.i("[NetInfoProvider] mDummyList size :" + mDummyList.size());
						// The result is saved to Config before any listener or handler is called.
						Config.getInstance().setNetworks(mNetInfo);
						
						// Handlers are one-shot: the list is emptied before they are called on
						// success, and after they are called on error.
						List<UpdateHandlerBase> handlers = new ArrayList<UpdateHandlerBase>(mOnUpdateHandlers);
						mOnUpdateHandlers.clear();
						
						for(UpdateListener listener : mOnUpdateListeners) {
							listener.onUpdate(mNetInfo);
						}
						
						//inform other observer.
						// mOnUpdateHandler maybe added during (listener.onUpdate(mNetInfo)); those wait for the next refresh.
						Timber.i("[NetInfoProvider] onSuccess, handler size :" + handlers.size());
						
						for (UpdateHandlerBase h : handlers) {
							h.onSuccess(mNetInfo);
						}
					}
				}

				@Override
				public void onError(int status, RespBase errResp) {
					synchronized (NetInfoProvider.this) {
						isFinished = true;
						Timber.e("Failed to update network information, status: %d", status);
						
						//inform other observer.
						// mOnUpdateHandler maybe added during handler.onFail(status, errResp)
						Timber.i("[NetInfoProvider] onError, handler size :" + mOnUpdateHandlers.size());
						// Iterates the live list under the lock; a handler that is null or whose
						// callBackOnFail is false is skipped but still cleared.
						for (UpdateHandlerBase h : mOnUpdateHandlers) {
							if(h != null && h.callBackOnFail())
								h.onFail(status, errResp);
						}
						mOnUpdateHandlers.clear();
					}
				}
			});
		}		
	}

}
