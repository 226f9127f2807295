/*
 * Wraps the Android Wi-Fi and connectivity services in a lazily created singleton that adds,
 * removes and joins saved Wi-Fi networks and reports outcomes through listener callbacks. init
 * must run with a Context before any other instance method, because they all read the managers it
 * stores. Adding first looks for saved configs with the same quoted SSID and, if any exist, drops
 * them through DropTask before creating the new config. Dropping and connecting run as AsyncTasks
 * that poll WifiManager every 300 ms until success or timeout, then hand the result to the
 * listener in onPostExecute.
 */
package com.velvatec.portal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.velvatec.libcore.Utils;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class ConnManager {

  public static final int WIFI_SECURITY_SECURE = 0;
  public static final int WIFI_SECURITY_OPEN = 1;
  private static ConnManager mInstance;
  private WifiManager mWifiManager;
  private ConnectivityManager mConnectivityManager;
  private Handler mHandler;

  static {
    mInstance = null;
  }

  private ConnManager() {
    // Handler() binds to the Looper of the thread that first calls getInstance, so that thread
    // needs a Looper; add failures are posted back to it.
    mHandler = new Handler();
  }

  /**
   * Creates the instance on first call; later calls return the same object.
   */
  public static ConnManager getInstance() {
    if (mInstance == null) {
      mInstance = new ConnManager();
    }
    return mInstance;
  }

  public void init(Context appContext) {
    mConnectivityManager =
        (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    mWifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
  }

  /**
   * True only when an active network exists and is connected; no active network gives false.
   */
  public boolean isInternetAvailable() {
    NetworkInfo ani = mConnectivityManager.getActiveNetworkInfo();
    return ani != null && ani.isConnected();
  }

  public boolean isWifiOn() {
    return mWifiManager.isWifiEnabled();
  }

  /**
   * Passes the flag straight through, so false turns Wi-Fi off; returns whether the request was
   * accepted.
   */
  public boolean turnOnWifi(boolean enabled) {
    return mWifiManager.setWifiEnabled(enabled);
  }

  /**
   * Reports the new network id or -1. With no saved match it adds at once; otherwise the drop gets
   * 10 s, about 34 checks 300 ms apart, and a null dropped SSID (timeout or config already gone)
   * gives -1 without adding.
   */
  public void addNetwork(String ssid, int type, String password, AddListener listener) {
    List<WifiConfiguration> conf = findNetwork(ssid);
    if (conf.size() == 0) {
      addNetworkInternal(ssid, type, password, listener);
    }
    else {
      dropNetwork(ssid, new DropListener() {
        @Override
        public void onSuccess(String deletedSsid) {
          if (TextUtils.isEmpty(deletedSsid)) {
            listener.onSuccess(-1);
          }
          else {
            addNetworkInternal(ssid, type, password, listener);
          }
        }
      }, 10 * 1000);
    }
  }

  /**
   * Failures are posted through mHandler, while success calls the listener directly on the current
   * thread, which is the main thread when reached from DropTask's onPostExecute.
   */
  private void addNetworkInternal(String ssid, int type, String password, final AddListener listener) {
    WifiConfiguration newConf = createWifiConfig(ssid, type, password);

    int networkId = mWifiManager.addNetwork(newConf);
    if (networkId == -1) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onSuccess(-1);
          }
        }
      });
    }
    else {
      // If saving the configuration fails the id is withheld and the listener gets -1.
      boolean saveSucceed = mWifiManager.saveConfiguration();
      if (!saveSucceed) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.onSuccess(-1);
            }
          }
        });
      }
      else {
        if (listener != null) {
          listener.onSuccess(networkId);
        }
      }
    }
  }

  /**
   * The task's clock starts at construction here, so timeoutMs covers the 3 s settle delay as well
   * as polling.
   */
  public void connect(int networkId, ConnectListener listener, int timeoutMs) {
    (new ConnectTask(listener, timeoutMs)).execute(networkId);
  }

  /**
   * With no matching config the listener gets null at once on the calling thread and no task
   * starts.
   */
  public void dropNetwork(String ssid, DropListener listener, int timeoutMs) {
    List<WifiConfiguration> config = findNetwork(ssid);
    if (config.size() == 0) {
      if (listener != null) {
        listener.onSuccess(null);
      }
    }
    else {
      (new DropTask(ssid, listener, timeoutMs)).execute();
    }
  }

  private WifiConfiguration createWifiConfig(String ssid, int type, String password) {
    WifiConfiguration conf = new WifiConfiguration();
    // Saved SSIDs are kept in quoted form, so Home becomes "Home" with the quotes included;
    // findNetwork and DropTask build the same form.
    conf.SSID = String.format("\"%s\"", ssid);

    // Any type other than WIFI_SECURITY_OPEN sets a quoted key, meaning an ASCII passphrase; open
    // networks get key management NONE and ignore the password.
    if (type == WIFI_SECURITY_OPEN) {
      conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }
    else {
      conf.preSharedKey = String.format("\"%s\"", password);
    }

    return conf;
  }

  /**
   * Returns every saved config with the quoted SSID, duplicates included; a null list from
   * getConfiguredNetworks yields an empty list, never null.
   */
  private List<WifiConfiguration> findNetwork(String ssid) {
    String targetSsid = String.format("\"%s\"", ssid);
    List<WifiConfiguration> result = new LinkedList<WifiConfiguration>();
    List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();

    if (configuredNetworks != null) {
      for (WifiConfiguration config : configuredNetworks) {
        if (config.SSID != null && config.SSID.equals(targetSsid)) {
          result.add(config);
        }
      }
    }

    return result;
  }


  /* ------------
     Private Class
    ------------ */
  private class DropTask extends AsyncTask<Void, Void, String> {
    private String mSsid;
    private DropListener mListener;
    private int mTimeoutMs;
    /**
     * Set in the constructor, so the timeout counts from task creation, not from when
     * doInBackground starts.
     */
    private long mStartMillis;

    public DropTask(String ssid, DropListener listener, int timeoutMs) {
      mSsid = ssid;
      mListener = listener;
      mTimeoutMs = timeoutMs;
      mStartMillis = System.currentTimeMillis();
    }

    @Override
    protected String doInBackground(Void... params) {
      Timber.i("Drop network.");
      String tagetSsid = String.format("\"%s\"", mSsid);
      // Looks matches up again in the background; if none remain the task returns null, which the
      // listener sees as failure.
      List<WifiConfiguration> config = findNetwork(mSsid);

      if (config.size() == 0) {
        // do nothing
      }
      else {
        for (WifiConfiguration c : config) {
          mWifiManager.removeNetwork(c.networkId);
        }

        // Without a listener the task removes the configs but skips polling and returns null.
        if (mListener != null) {
          // poll until the network is gone or the timeout expires
          while (true) {
            if ((System.currentTimeMillis() - mStartMillis) >= mTimeoutMs) {
              break;
            }

            boolean found = false;
            List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
            // A null config list counts as unconfirmed, so the loop sleeps and retries instead of
            // reporting success.
            if (configuredNetworks != null) {
              for (WifiConfiguration conf : configuredNetworks) {
                if (tagetSsid.equals(conf.SSID)) {
                  found = true;
                  break;
                }
              }

              if (!found) {
                // The unquoted SSID returned here is what signals success to onPostExecute.
                return mSsid;
              }
            }

            Utils.sleepNoThrow(300);
          }
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(final String result) {
      // A null result from timeout or no match reaches the listener as onSuccess(null).
      if ((mListener != null) && result != null) {
        mListener.onSuccess(result);
      }
      else {
        Timber.e("Fail to drop network.");
        if (mListener != null) {
          mListener.onSuccess(null);
        }
      }
    }

    /**
     * Cancellation only logs; the listener is not called.
     */
    @Override
    protected void onCancelled(String result) {
      Timber.e("Cancel to drop network.");
    }
  }

  private class ConnectTask extends AsyncTask<Integer, Void, WifiInfo> {
    private ConnectListener mListener;
    private int mTimeoutMs;
    private long mStartMillis;

    public ConnectTask(ConnectListener listener, int timeoutMs) {
      mListener = listener;
      mTimeoutMs = timeoutMs;
      mStartMillis = System.currentTimeMillis();
    }

    @Override
    protected WifiInfo doInBackground(Integer... params) {
      Timber.i("Connect to network.");
      Timber.d("Network ID: %d", params[0]);
      WifiInfo info = null;
      // Passing true disables the other saved networks so only this one is tried; reconnect then
      // starts the attempt.
      boolean enableSucceed = mWifiManager.enableNetwork(params[0], true);

      if (!enableSucceed) {
        Timber.e("Fail to enable network. Network ID: %d", params[0]);
      }
      else {
        mWifiManager.reconnect();

        // The 3 s delay and polling run only with a listener; otherwise the task returns null
        // right after reconnect.
        if (mListener != null) {
          Utils.sleepNoThrow(3000);

          // poll until connected to the network or the timeout expires
          while (true) {
            // With timeoutMs 15000, about 12 s remain after the delay, giving roughly 40 checks
            // before null is returned.
            if ((System.currentTimeMillis() - mStartMillis) >= mTimeoutMs) {
              break;
            }

            info = mWifiManager.getConnectionInfo();
            // Success means the current connection reports the requested network id.
            if (info.getNetworkId() == params[0]) {
              return info;
            }
            Utils.sleepNoThrow(300);
          }
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(final WifiInfo result) {
      if ((mListener != null) && result != null) {
        mListener.onSuccess(result);
      }
      else {
        Timber.e("Fail to connect network.");
        if (mListener != null) {
          mListener.onSuccess(null);
        }
      }
    }

    @Override
    protected void onCancelled(WifiInfo result) {
      Timber.e("Cancel to connect network.");
    }
  }


  /* ---------
     Interfaces
    --------- */
  public interface AddListener {
    /**
     * onSuccess also carries failures: -1 here, and null for connect and drop.
     */
    public void onSuccess(int networkId);
  }

  public interface ConnectListener {
    public void onSuccess(WifiInfo wi);
  }

  public interface DropListener {
    public void onSuccess(String deletedSsid);
  }
}
