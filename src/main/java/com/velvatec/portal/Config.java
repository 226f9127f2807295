/*
 * Process-wide singleton holding app settings in two private SharedPreferences files, "SETTINGS"
 * and "DATA", plus an in-memory portal selection and redirect URL. init must run before any method
 * that touches preferences, because both handles stay null until then. Every per-key read and
 * write uses the DATA file; SETTINGS is only ever cleared. Structured values are stored as Gson
 * JSON or as Base64 Parcel bytes, and clearUserData wipes the files and the in-memory selection
 * together.
 */
package com.velvatec.portal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.Portal;
import com.velvatec.portal.data.Data;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.ServiceHost;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * General global config values.
 **/
public class Config {
    public static final Boolean ENABLE_SEPARATE_5G_HD_LD = false;

    // Default portal info
    public static final Boolean ENABLE_CHECK_SR6 = true;
    public static final long PORTAL_PRODUCT_ID = 41931947L;
    public static final long REGION_ID = 56018488L; 
    public static final long FW_VERSION = 72762068L;
    public static final String DEF_NETWORK_NAME= "User's network";
    public static final String PREDEFINE_PRODUCT_NAME= "Razer Sila";

    // config key
    public static final String PREF_SETTINGS_HOST = "SETTINGS_HOST";

    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String PREF_SETTINGS_PORTAL_FILTER = "SETTINGS_PORTAL_FILTER";

    /**
     * Twelve minutes in milliseconds: 60 * 12 = 720 seconds, times 1000 = 720000 ms.
     */
    public static final int DEF_UPGRADE_TIMEOUT = (60 * 12) * 1000;

    public static final String PREF_MESH_UPGRADING = "MESH_UPGRADING";
    public static final String PREF_SETTINGS_UPGRADE_TIMEOUT = "SETTINGS_UPGRADE_TIMEOUT";

    private String mOsType = "android";
    /**
     * Captured once, when the Config instance is created.
     */
    private int mOsVersion = android.os.Build.VERSION.SDK_INT;
    private SharedPreferences mPrefSettings;
    private SharedPreferences mPrefData;

    private Resources mAppRes;
    private Context mAppContext;
    private Portal mSelectedPortal;
    private UUID mDeviceId;
    private List<Portal> mSelectedPortals = new ArrayList<>();
    private Gson mGson;
    private String strRedirectUrl;
    private static Config mInstance = null;
    private Portal mMasterPortal = null;
    private Portal mMeshPortal = null;
    public static final Boolean ENABLE_MESH_PRODUCT_CHECK = true;

    /**
     * Lazily creates the single instance on the first call; preference methods fail until init has
     * been run on it.
     */
    public static Config getInstance() {
        if(mInstance == null)
            mInstance = new Config();

        return mInstance;
    }

    /**
     * Must be called once before any preference access; it also creates the Gson instance used to
     * store NetInfo.
     */
    public void init(Context application) {
        mAppContext = application;
        mAppRes = mAppContext.getResources();
        mGson = Utils.createTypedGson();
        mPrefSettings = mAppContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        mPrefData = mAppContext.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // A name-based (MD5, type 3) UUID of the build serial, or of the Android id when the
        // serial is not readable, so the same source always yields the same id.
        String strIdSource = android.os.Build.SERIAL;
        // The Android id is tried only when the serial reads as Build.UNKNOWN; if that id is also
        // null, the UNKNOWN string itself is hashed, so every device in that state gets the same
        // UUID.
        if (Build.UNKNOWN.equals(strIdSource)) {
            String strAndroidId = Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (strAndroidId != null)
                strIdSource = strAndroidId;
        }
        mDeviceId = UUID.nameUUIDFromBytes(strIdSource.getBytes());
        Log.d("Config", "device id: " + mDeviceId);
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * clearAll empties both files first, and the setters that follow write back empty or zero
     * values. As a result, keys such as DATA_TOKEN exist again but hold "", while DEVICE_ID stays
     * absent until saveLoginData rewrites it. setNetworks(null) stores the JSON text null, which
     * getNetworks turns into a new NetInfo.
     */
    public void clearUserData() {
        Timber.e("[Config] clearUserData");
        clearAll();
        setbda("");
        setStringData(PREF_MESH_UPGRADING, "");
        setToken("");
        clearNetwork();
        setRWUnique("");
        Data.getInstance().resetCredentials();

        // In-memory portal state is reset here because clearAll touches only the preference files.
        mMasterPortal = null;
        mMeshPortal = null;
        mSelectedPortal = null;
        mSelectedPortals.clear();

        setPubKey("");
        setNetworks(null);
        setCollectionLocationsTime(0);
    }

    public void setRedirectUrl(String url) {
        strRedirectUrl = url;
    }

    public String getRedirectUrl() {
        return strRedirectUrl;
    }

    /**
     * The redirect URL lives only in memory, so cross-region mode ends when the process restarts
     * or when the URL is set to null or blank.
     */
    public boolean isCrossRegion() {
        return !StringUtils.isBlank(strRedirectUrl);
    }

    public void setStringData(String strKey, String strValue) {
        // apply writes to disk asynchronously, but getters on the same preferences see the new
        // value at once.
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putString(strKey, strValue);
        editor.apply();
    }

    public String getStringData(String strKey, String strDefVal) {
        return mPrefData.getString(strKey, strDefVal);
    }

    public void setIntData(String strKey, int intValue) {
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putInt(strKey, intValue);
        editor.apply();
    }

    public void setBooleanData(String strKey, boolean boolValue) {
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putBoolean(strKey, boolValue);
        editor.apply();
    }

    /**
     * Only String and Boolean values are written; for any other type, Integer included, nothing is
     * stored.
     */
    public void setData(String strKey, Object obj) {
        if(obj instanceof String) {
            setStringData(strKey, (String)obj);
        } else if(obj instanceof Boolean) {
            setBooleanData(strKey, (boolean)obj);
        }
    }

    public int getIntData(String strKey, int iDefVal) {
        return mPrefData.getInt(strKey, iDefVal);
    }

    /**
     * A non-blank redirect URL always takes precedence. Otherwise the host index stored under
     * SETTINGS_HOST in the DATA file is mapped by ServiceHost.create to a host string; with no
     * redirect and nothing stored, index 2 is used.
     */
    public String getServiceUrl() {
        String strHostName = "";
        if(!StringUtils.isBlank(getRedirectUrl())) {
            strHostName = getRedirectUrl();
        } else {
            int iHost = getIntData(PREF_SETTINGS_HOST, 2);
            strHostName = ServiceHost.create(iHost).asString();
        }

        return strHostName;
    }

    public UUID getDeviceId() {
        return mDeviceId;
    }

    public String getOsType() {
        return mOsType;
    }

    public int getOsVersion() {
        return mOsVersion;
    }

    public void setSelectedPortal(Portal selectedPortal) {
        mSelectedPortal = selectedPortal;
        // Logging the Bluetooth address is best-effort; any exception from the lookup is swallowed
        // so that the selection still goes ahead.
        try {
            if(mSelectedPortal!=null)
                Timber.d("[Config] selected portal is : "+mSelectedPortal.getBluetoothDevice().getAddress());
        }catch (Exception e){}
        // A null portal clears the current selection but is never added. A portal already in the
        // list by equals is skipped, so each selected portal appears once, in first-selection
        // order.
        if(selectedPortal!=null && !mSelectedPortals.contains(selectedPortal))
            mSelectedPortals.add(selectedPortal);
    }

    /**
     * Returns the field itself, so changes made by callers alter Config's state directly.
     */
    public List<Portal> getSelectedPortals(){
        return mSelectedPortals;
    }

    public Portal getSelectedPortal() {
        return mSelectedPortal;
    }

    public Portal getMeshPortal() {
        return mMeshPortal;
    }

    public void setMeshPortal(Portal mesh) {
        mMeshPortal = mesh;
    }

    // User Token
    public void setToken(String strToken) {
        // commit blocks until the token is written to disk, unlike the apply calls used by most
        // setters.
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putString("DATA_TOKEN", strToken);
        editor.commit();
    }

    public String getToken() {
        return mPrefData.getString("DATA_TOKEN", "");
    }

    public boolean needSyncWebUI() {
        return mPrefData.getBoolean("NEED_SYNC_WEBUI", false);
    }

    public void setWebUISync(boolean bSync) {
        Timber.i("[Config] setWebUISync : " + bSync);

        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putBoolean("NEED_SYNC_WEBUI", bSync);
        editor.apply();
    }

    // User networks
    public NetInfo getNetworks() {
        // With nothing stored, getString yields null and Gson returns null, so a new NetInfo is
        // returned; the "" written by clearNetwork takes the same path.
        String strNetworksValue = mPrefData.getString("DATA_NETWORKS", null);
        NetInfo networks = mGson.fromJson(strNetworksValue, NetInfo.class);
        if(networks == null) {
            networks = new NetInfo();
        }

        return networks;
    }

    public void setNetworks(NetInfo networks) {
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putString("DATA_NETWORKS", mGson.toJson(networks));
        editor.apply();
    }

    public void clearNetwork(){
        SharedPreferences.Editor editor = mPrefData.edit();
        // Stores an empty string instead of removing the key, and commits synchronously.
        editor.putString("DATA_NETWORKS", "");
        editor.commit();
    }

    public void setRWUnique(String rwUnique) {
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putString("DATA_RWUNIQUE", rwUnique);
        editor.apply();
    }

    public String getRWUnique() {
        return mPrefData.getString("DATA_RWUNIQUE", "");
    }

    public void setbda(String 	bda) {
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putString("DATA_BDA", 	bda);
        editor.apply();
    }

    public String getbda() {
        return mPrefData.getString("DATA_BDA", "");
    }

    // Clear all data
    public void clearAll() {
        // Each clear is committed synchronously, so every key, including DEVICE_ID and the token,
        // is gone when this returns.
        mPrefSettings.edit().clear().commit();
        mPrefData.edit().clear().commit();
        mPrefSettings.edit().clear().commit();
    }

    public void setCollectionLocationsTime(long loc_time) {
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putLong("DATA_COLLECTION_LOCATIONS_TIME", loc_time);
        editor.apply();
    }

    public long getSelectedRotuerTime() {
        return mPrefData.getLong("DATA_SET_SELECTED_ROUTER_TIME", 0);
    }

    public void setSelectedRotuerTime(long loc_time) {
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putLong("DATA_SET_SELECTED_ROUTER_TIME", loc_time);
        editor.apply();
    }

    public long getCollectionLocationsTime() {
        return mPrefData.getLong("DATA_COLLECTION_LOCATIONS_TIME", 0);
    }

    public void setLastKnownLoc(Location loc) {
        // Location is parcelable object, so we need to save its bytes
        Parcel p = Parcel.obtain();
        loc.writeToParcel(p, 0);

        SharedPreferences.Editor editor = mPrefData.edit();
        // Base64 is used because SharedPreferences has no byte-array type; the Parcel is recycled
        // only after marshall has copied its bytes out.
        editor.putString("DATA_LAST_KNOWN_LOC", Utils.byteArrayToBase64(p.marshall()));
        editor.apply();

        p.recycle();

        Timber.d("Set last known location, Location: (%f, %f), Accuracy: %f, Time: %d", loc.getLatitude()
                , loc.getLongitude(), loc.getAccuracy(), loc.getTime());
    }

    public Location getLastKnownLoc() {
        Location loc = null;

        try {
            // Returns null both when no location was ever saved and when decoding fails; any
            // exception raised while decoding is logged and swallowed.
            if (mPrefData.contains("DATA_LAST_KNOWN_LOC")) {
                // Retrieve back
                byte[] bytes = Utils.base64ToByteArray(mPrefData.getString("DATA_LAST_KNOWN_LOC", ""));
                Parcel p = Parcel.obtain();
                p.unmarshall(bytes, 0, bytes.length);
                p.setDataPosition(0); // rewind before reading
                // The CREATOR reads the fields back in the order writeToParcel wrote them, which
                // is why the position must start at 0.
                loc = Location.CREATOR.createFromParcel(p);

                p.recycle();
            }
        } catch (Exception ex) {
            Timber.e("Get last known location fail.\n%s", ex.toString());
        }

        return loc;
    }

    public void setFirstRequestLocationPermission(boolean yesNo) {
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putBoolean("FIRST_REQUEST_LOCATION_PERMISSION", yesNo);
        editor.apply();
    }

    public boolean getFirstRequestLocationPermission() {
        // Defaults to true, so a fresh install or cleared data counts as the first request.
        return mPrefData.getBoolean("FIRST_REQUEST_LOCATION_PERMISSION", true);
    }

    public void saveLoginData(android.app.Activity activity){
        // Writes the device id only when none is stored, so the first value is kept until clearAll
        // removes it; because init derives the id deterministically, a rewrite yields the same
        // value from the same source.
        if(!mPrefData.contains(DEVICE_ID))
            mPrefData.edit().putString(DEVICE_ID, mDeviceId.toString()).apply();

        Timber.i("save login data");
    }


    public void setLatestSelectedPortalId(String bda){
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putString("LATEST_SELECTED_PORTAL_ID", bda);
        editor.apply();
    }

    public String getLatestSelectedPortalId(){
        return mPrefData.getString("LATEST_SELECTED_PORTAL_ID", "");
    }


    public void setNearBtid(String btid){
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putString("NEAR_BTID", btid);
        editor.apply();
    }

    public String getNearBtId(){
        return mPrefData.getString("NEAR_BTID", "");
    }


    public void setPubKey(String pubkey) {
        SharedPreferences.Editor editor = mPrefData.edit();
        editor.putString("DATA_PUB_KEY", pubkey);
        editor.apply();
    }

    public String getPubKey() {
        // Returns "" when no key was ever stored or after clearUserData reset it.
        return mPrefData.getString("DATA_PUB_KEY", "");
    }
}
