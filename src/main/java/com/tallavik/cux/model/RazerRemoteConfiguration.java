/*
 * Builds a remote-configuration result by asking the cached authentication model for a raw JSON
 * string, then layering that string between two process-wide static maps: defaults stored by
 * setDefaultValue and overrides stored by overrideSettings. Callers fetch in one of two ways:
 * blocking, off the main thread, or through an AsyncTask that hands the Result to a listener on
 * the main thread. Both static setters also copy the ssi, tfa and dark_theme flags straight into
 * Constants, so those flags change at once, before any fetch.
 */
package com.tallavik.cux.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.tallavik.cux.utils.Constants;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RazerRemoteConfiguration {

    public static final String KEY_SSI = "ssi";

    public static final String KEY_DARK_THEME = "dark_theme";

    public static final String KEY_TFA = "tfa";

    /**
     * Shared by every instance and every Result. Each access locks on the map itself, so setters
     * and a Result being built on a worker thread never touch the same map at the same time.
     */
    private static final HashMap<String, Object> defaultMap = new HashMap<>();
    private static final HashMap<String, Object> overridingMap = new HashMap<>();

    private Context mContext;

    /**
     * Runs startRequest inline and blocks the caller until the authentication model returns. A
     * call made on the main looper's thread throws a RuntimeException immediately instead.
     */
    public Result synchronizedFetch() {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new RuntimeException("Dont call this on the main thread. come on..... use the other method");
        } else {
            Result result = startRequest();
            return result;
        }
    }

    /**
     * Uses the thread-pool executor, so this fetch can run alongside other AsyncTasks rather than
     * wait behind them. onPostExecute delivers the result on the main thread, and a null listener
     * just drops it.
     */
    public void asyncFetch(final OnResultListener listener) {
        new AsyncTask<String, String, Result>() {
            @Override
            protected Result doInBackground(String... configs) {
                return startRequest();
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public RazerRemoteConfiguration(Context context) {
        // Keeps only the application context, so an Activity passed in is not held by this
        // instance.
        mContext = context.getApplicationContext();
    }

    /**
     * Does nothing when the key or value is null. For the ssi, tfa and dark_theme keys the value
     * must be a Boolean, or the cast throws ClassCastException after the map has already been
     * updated.
     */
    public static void overrideSettings(String key, Object value) {
        if (value != null && key != null) {
            synchronized (overridingMap) {
                overridingMap.put(key, value);
            }
            if (KEY_SSI.equals(key)) {
                Constants.ssi_enable = (Boolean) value;
            } if (KEY_TFA.equals(key)) {
                Constants.tfa_enable = (Boolean) value;
            } if (KEY_DARK_THEME.equals(key)) {
                Constants.dark_theme = (Boolean) value;
            }
        }
    }

    /**
     * Unlike overrideSettings, this accepts and stores a null key. The same Boolean rule applies
     * to the three known keys.
     */
    public static void setDefaultValue(String key, Object value) {
        if (value != null) {
            synchronized (defaultMap) {
                defaultMap.put(key, value);
            }

            if (KEY_SSI.equals(key)) {
                Constants.ssi_enable = (Boolean) value;
            } if (KEY_TFA.equals(key)) {
                Constants.tfa_enable = (Boolean) value;
            } if (KEY_DARK_THEME.equals(key)) {
                Constants.dark_theme = (Boolean) value;
            }
        }
    }

    private Result startRequest() {
        SynapseAuthenticationModel model = ModelCache.getInstance(mContext).getAuthenticationModel();
        return model.getRemoteConfig();
    }

    /**
     * Merges in a fixed order, and later puts win: defaults, then the parsed JSON, then overrides.
     * For example, a default dark_theme of false plus a response value of "Enabled" gives true,
     * and an override of false makes the final value false. A null string yields only the
     * defaults, without overrides. Malformed JSON keeps the defaults and still applies the
     * overrides.
     */
    public static class Result {
        Result(String stringResult) {
            synchronized (defaultMap) {
                if (!defaultMap.isEmpty()) {
                    for (String thisKeyDefault : defaultMap.keySet()) {
                        resultMap.put(thisKeyDefault, defaultMap.get(thisKeyDefault));
                    }
                }
            }

            if (stringResult != null) {
                try {
                    JSONObject job = new JSONObject(stringResult);
                    Iterator<String> keys = job.keys();
                    while (keys.hasNext()) {
                        String thisKey = keys.next();
                        Object thisOject = job.get(thisKey);
                        if (thisOject != null) {
                            if (thisOject instanceof String) {
                                // Strings are lowercased before matching, so "Disabled" becomes
                                // false. Any other string is stored lowercased, for example "Blue"
                                // as "blue".
                                String value = ((String) thisOject).toLowerCase();
                                if (value.equals("enabled")) {
                                    resultMap.put(thisKey, true);
                                } else if (value.equals("disabled")) {
                                    resultMap.put(thisKey, false);
                                } else {
                                    resultMap.put(thisKey, value);
                                }
                            } else {
                                resultMap.put(thisKey, thisOject);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                synchronized (overridingMap) {
                    if (!overridingMap.isEmpty()) {
                        for (String keyOverride : overridingMap.keySet()) {
                            resultMap.put(keyOverride, overridingMap.get(keyOverride));
                        }
                    }
                }
            }
        }

        /**
         * Field initialisers run before the constructor body, so this map already exists when the
         * constructor fills it.
         */
        private HashMap<String, Object> resultMap = new HashMap<>();

        public HashMap getResultMap() {
            return resultMap;
        }

        public Exception mException;
    }

    public interface OnResultListener {
        void onResult(Result result);
    }
}
