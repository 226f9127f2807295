/*
 * Runs a time-limited scan for one portal, matched by its Bluetooth address, and reports a match
 * to a listener on the main thread. A lazily created singleton wraps a PortalFinder. init must
 * come first, because the stored context is passed to PortalFinder.newInstance. searchRouter
 * starts the finder and a 30-second timeout. Either a match or the timeout calls cancelSearch,
 * which stops and discards the finder and clears the timer.
 */
package com.velvatec.portal.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvatec.libcore.StringUtils;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalFinder;

import timber.log.Timber;

public class ScanBackground {

    public interface Listener{
        void onFound(Portal portal);
    }

    private Context mContext;

    private static ScanBackground mInstance = null;
    private PortalFinder mFinder;

    private String mCurrentSearchBda;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read inside the finder callback, so results arriving after cancelSearch are dropped.
     * volatile makes a write on one thread visible to reads on others.
     */
    private volatile boolean isScaning = false;

    private Listener mListener;

    public void setListener(Listener listener){
        mListener = listener;
    }

    public static ScanBackground getInstance(){
        if(mInstance == null){
            mInstance = new ScanBackground();
        }
        return mInstance;
    }

    public void init(Context context){
        mContext = context;
    }

    /**
     * A blank address cancels any search in progress instead of starting one. The finder is built
     * only when none exists, so a second call during a search reuses it and calls startScan on it
     * again.
     */
    public void searchRouter(String bda) {
        Timber.d("[ScanBackground] searchRouter, bda : "+bda);

        mCurrentSearchBda = bda;
        if (StringUtils.isBlank(mCurrentSearchBda)) {
            cancelSearch();
            return;
        }
        if (mFinder == null) {
            mFinder = PortalFinder.newInstance(mContext, new PortalFinder.Listener() {
                @Override
                public void onFound(final Portal portal) {
                    if (!isScaning)
                        return;//already stop
                    // The address comparison ignores case. Work is posted to the main thread, so
                    // cancelSearch and the listener callback run there, cancel first.
                    if (portal != null && portal.getBluetoothDevice()!=null && mCurrentSearchBda.equalsIgnoreCase(portal.getBluetoothDevice().getAddress())) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cancelSearch();
                                if(mListener!=null){
                                    mListener.onFound(portal);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailed(int nErrorCode) {
                    Timber.e("searchCurrentRouter error, errorCode : " + nErrorCode);
                }
            });
        }

        mFinder.startScan();
        isScaning = true;
        // Removing the pending timeout first makes each call restart the 30-second window instead
        // of stacking several timers.
        mHandler.removeCallbacks(rSearchTimeoutRunnable);
        mHandler.postDelayed(rSearchTimeoutRunnable, 30000);
    }

    public void cancelSearch() {
        Timber.d("[ScanBackground] cancelSearch");
        if (mFinder != null) {
            isScaning = false;
            mFinder.cancelScan();
            // Dropping the finder makes the next searchRouter build a fresh one with its own
            // callback.
            mFinder = null;
        }
        mHandler.removeCallbacks(rSearchTimeoutRunnable);
    }

    private Runnable rSearchTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.d("[ScanBackground] search timeout.");
            cancelSearch();
        }
    };
}
