/*
 * A sticky service keeps a pubsub socket open for the logged-in user and relays its profile events
 * to registered observers. onCreate reads the cached user data and stops the service if there is
 * none. Otherwise it looks for an API key stored per user and per environment in default
 * preferences. If none is stored, GetApiKey refreshes the access token, posts it and reads
 * "api_key" from the reply. Either way the key and uuid are used to bind ServicePubSubSocket.
 * Socket callbacks become WHAT_ codes that dispatchProfileEvent fans out to each IProfileChange
 * observer.
 */
package com.tallavik.cux.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.ApiRequestHelper;
import com.tallavik.android.synapsesdk.UserDataV7;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.utils.Utils;
import com.tallavik.cux.ws.ServicePubSubSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONObject;

public class ProfilePubsubListener extends Service implements ServicePubSubSocket.IProfileUpdate {
    /** The production pubsub key URL; a setting like CopRequest.URL, so that a run can point it elsewhere. */
    public static String API_KEY_URL = "https://pubsub-api.service.example/apikey";



    /**
     * Preference key prefix; createKEy appends uuid and environment, so uuid "u1" on test servers
     * gives "API_KEYu1qa".
     */
    private static final String KEY_api = "API_KEY";
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
     */
    private static ProfilePubsubListener instance;
    public static String KEY_SERVICE_FILTER = "KEY_SERVICE_STARTED";
    /**
     * The latest GetApiKey task, kept so onDestroy can cancel it while it is running.
     */
    private AsyncTask lastTask;

    public ProfilePubsubListener() {
    }

    private ServicePubSubSocket.PubSubBinder mPubSubBinder;
    ServicePubSubSocket mServicePubSubSocket;
    private boolean socketBound = false;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This service is added as an observer before connect() is called, so events raised
            // once the socket connects are delivered here.
            socketBound = true;
            mPubSubBinder = (ServicePubSubSocket.PubSubBinder) service;
            mServicePubSubSocket = mPubSubBinder.getService();
            mPubSubBinder.addProfileUpdateObserver(ProfilePubsubListener.this);

            mServicePubSubSocket.connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Relies on mPubSubBinder having been set by an earlier onServiceConnected.
            mPubSubBinder.removeProfileUpdateObserver(ProfilePubsubListener.this);

            if (mServicePubSubSocket != null) {
                mServicePubSubSocket.disconnect();
            }
            // Cleared so that onDestroy does not disconnect the same socket again.
            mServicePubSubSocket = null;
        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system recreate the service after it is killed, and the key lookup
        // in onCreate then runs again.
        return START_STICKY;
    }

    private volatile String uuid;
    /**
     * Delay in milliseconds, doubled before each retry (1000, 2000, 4000...) and never reset for
     * the life of this instance.
     */
    private long retryTime=500;
    private Handler restryGetAPiHandler;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The Handler is bound to the thread running onCreate, so retries start from there.
        restryGetAPiHandler=new Handler();
        profileChangeObserver= Collections.synchronizedCollection(new ArrayList<IProfileChange>());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        UserDataV7 data = ModelCache.getInstance(this).getAuthenticationModel().getCachedUserData();
        // With no cached user the service stops; uuid stays null and no broadcast is sent.
        if (data == null) {
            stopSelf();
            return;
        } else {
            uuid = data.getUUID();
            // A stored empty string counts as no key, so a fresh fetch is started.
            if (prefs.contains(createKEy()) && !TextUtils.isEmpty(prefs.getString(createKEy(), ""))) {
                connectToSocket(prefs.getString(createKEy(), ""));
            } else {
                lastTask =  new GetApiKey().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
            }
            // Sent as soon as the key lookup or bind has been started, not once the socket is
            // connected.
            sendBroadcast(new Intent(KEY_SERVICE_FILTER));

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance=null;
        if (mServicePubSubSocket != null) {
            mServicePubSubSocket.disconnect();
        }
        if (socketBound) {
            // Unbinds only if bindService reported success or the connection callback ran.
            unbindService(mServiceConnection);
        }

        // Drops any pending retry so that no new fetch starts after destruction.
        restryGetAPiHandler.removeCallbacks(retryGetApi);

        if(lastTask!=null && lastTask.getStatus().equals(AsyncTask.Status.RUNNING)){
            lastTask.cancel(true);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The returned binder has no methods, so clients that bind get nothing to call on it.
        return thisBinder;
    }

    private ProfileSubBinder thisBinder = new ProfileSubBinder();

    public class ProfileSubBinder extends Binder {
    }

    @Override
    public void onEmailVerfied() {
        dispatchProfileEvent(WHAT_EMAIL_VERIFY, null);
    }

    @Override
    public void onAccountDeleted() {
        dispatchProfileEvent(WHAT_ACCOUNT_DELETED, null);
    }

    @Override
    public void onProfileUpdate() {
        dispatchProfileEvent(WHAT_PROFILE_UPDATE, null);
    }

    public static ProfilePubsubListener getInstance() {
        return instance;

    }

    public interface IProfileChange {
        void onEmailVerify();

        void onAccountDeleted();

        void onProfileUpdate();

    }

    SharedPreferences prefs;




    private Collection<IProfileChange> profileChangeObserver;
    /**
     * The collection is created synchronized in onCreate; these methods also lock on the service.
     */
    public synchronized void addProfileChangeObserver(IProfileChange profileChange){
        profileChangeObserver.add(profileChange);

    }
    public synchronized void removeProfileChangeObserver(IProfileChange profileChange){
        profileChangeObserver.remove(profileChange);

    }


    private int WHAT_EMAIL_VERIFY = 0;
    private int WHAT_PROFILE_UPDATE = 1;
    private int WHAT_ACCOUNT_DELETED = 2;

    /**
     * Every event carries a null payload; the what code selects which observer method runs.
     */
    private void dispatchProfileEvent(int what, Object payload) {

        if (profileChangeObserver.isEmpty())
            return;

        // Iterates over a copy so that an observer may add or remove observers during its callback
        // without breaking the loop.
        for (IProfileChange thisObserver : new ArrayList<IProfileChange>(profileChangeObserver)) {
            if (what == WHAT_EMAIL_VERIFY)
                thisObserver.onEmailVerify();
            if (what == WHAT_PROFILE_UPDATE)
                thisObserver.onProfileUpdate();
            if (what == WHAT_ACCOUNT_DELETED)
                thisObserver.onAccountDeleted();
        }


    }

    private String createKEy(){
        // Depends on uuid, so it is meaningful only after onCreate has read the user data.
        return KEY_api+uuid+(IntentFactory.useTestServers()?"qa":"prod");
    }




    private void connectToSocket(String apikey){
        // An empty key is logged and the service does not bind.
        if (TextUtils.isEmpty(apikey)) {
            Logger.d("API key is null. cannot connect to pubsub");
        } else {
            Intent serviceInent = new Intent(this, ServicePubSubSocket.class);
            serviceInent.putExtra("api_key", apikey);
            serviceInent.putExtra("razerId", uuid);
            // Records bindService's result so that onDestroy knows whether to unbind.
            socketBound = bindService(
                    serviceInent,
                    mServiceConnection,
                    BIND_AUTO_CREATE);
        }

    }

    private Runnable retryGetApi= new Runnable() {
        @Override
        public void run() {
                // Replaces lastTask so that onDestroy cancels the newest attempt.
                lastTask = new GetApiKey().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
        }
    };


    /**
     * Yields either the key string or the caught exception, which lets onPostExecute choose
     * between storing the key and retrying.
     */
    private class GetApiKey extends AsyncTask<String, String, Object> {
        @Override
        protected Object doInBackground(String... strings) {
            Object string=null;
            try {
               // A fresh access token is obtained on every attempt.
               String oath2Access=   ModelCache.getInstance(ProfilePubsubListener.this).getAuthenticationModel().refreshAndGetAccessToken();
                JSONObject job = new JSONObject();
                job.put("access_token",oath2Access);
             // Test servers use the staging URL; otherwise the overridable API_KEY_URL is used.
             String response= ApiRequestHelper.rawPostRawUrl(IntentFactory.useTestServers()?"https://pubsub-api-staging.service.example/apikey":API_KEY_URL,200,job,null);
                JSONObject jobResponse = new JSONObject(response);
                string=jobResponse.getString("api_key");
            } catch (Exception e) {
                string=e;
                e.printStackTrace();
                Logger.d("error getting apikey"+e.getMessage());
            }

            return string;
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);

            if (s instanceof String && !TextUtils.isEmpty((String)s)) {

                // commit() writes the key synchronously before the bind, so a restart can reuse
                // it.
                prefs.edit().putString(createKEy(), (String) s).commit();
                connectToSocket((String)s);
            } else {
                Logger.d("Failed to Get api key");

                // retry with doubled delay on network failures
                if(s instanceof  IOException || ! Utils.hasNetwork(ProfilePubsubListener.this)) {
                    retryTime = retryTime * 2;
                    Logger.d("retrying  get api key in:" + retryTime);
                    restryGetAPiHandler.postDelayed(retryGetApi,retryTime);
                }
            }

        }
    }


}
