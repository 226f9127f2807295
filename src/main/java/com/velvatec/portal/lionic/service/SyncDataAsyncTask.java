/*
 * Background sync for the selected box. Each pass first makes sure an access token exists that is
 * good for more than six hours, then fetches the box with its device info, then, when the
 * signature version changes or the app table is empty, refreshes app info, app icons and the list
 * of newly added app ids. Results are cached in shared preferences under "SpfsCategory". In loop
 * mode a pass runs every 60 seconds and each result goes out through publishProgress; otherwise
 * one pass runs. onProgressUpdate and onPostExecute clear isUpdating, close the waiting dialog and
 * pass the result to the callback.
 */
package com.velvatec.portal.lionic.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvatec.portal.App;
import com.velvatec.portal.Config;
import com.velvatec.portal.lionic.api.APIParser;
import com.velvatec.portal.lionic.api.APIResult;
import com.velvatec.portal.lionic.api.APIService;
import com.velvatec.portal.lionic.database.LCRoomDatabase;
import com.velvatec.portal.lionic.item.ItemApp;
import com.velvatec.portal.lionic.item.ItemBox;
import com.velvatec.portal.lionic.util.Credential;
import com.velvatec.portal.lionic.util.ErrorHandle;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.util.DialogUtils;
import com.razer.wifi.R;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import timber.log.Timber;

public class SyncDataAsyncTask extends AsyncTask<Void, APIResult, APIResult> {

    // Objects
    private FragmentActivity activity;
    /**
     * Gets every published result and the final one, on the main thread.
     */
    private SyncDataAsyncTaskCallback syncDataAsyncTaskCallback;

    // Data
    private boolean showUI;
    /**
     * True repeats a pass every 60 seconds until cancelled; false runs one pass and always fetches
     * the box.
     */
    private boolean isLoop;
    /**
     * Volatile because the background thread sets it at the start of each pass while the main
     * thread clears it after each result, and isUpdating() may be read from either thread.
     */
    private volatile boolean isUpdating;

    public SyncDataAsyncTask(FragmentActivity activity,
                             SyncDataAsyncTaskCallback syncDataAsyncTaskCallback, boolean showUI,
                             boolean isLoop) {
        this.activity = activity;
        this.syncDataAsyncTaskCallback = syncDataAsyncTaskCallback;
        this.showUI = showUI;
        this.isLoop = isLoop;
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // showUI also decides whether a failure message is shown and whether 100 or 3 consecutive
        // failures end the task.
        if (showUI) {
            DialogUtils.showWaiting(activity, false);
        }
    }

    @Override
    protected APIResult doInBackground(Void... params) {
        // Default 200 OK result, returned unchanged when nothing is fetched, for example if the
        // task is cancelled before its first pass.
        APIResult apiResult = new APIResult(200, "OK", null);
        Credential credential = Credential.getCredential(activity);
        ItemBox itemBox = null;
        // Last saved box, decoded with Gson, and null when none has been saved or a failed fetch
        // removed it.
        String json = SharedPrefMgr.loadSharedPref(activity, "SpfsBoxItem", null, "SpfsCategory");
        if (json != null) {
            itemBox = new Gson().fromJson(json, ItemBox.class);
        }
        String ssn = SharedPrefMgr.loadSharedPref(activity, "SpfsBoxSelectedSSN", null, "SpfsCategory");
        // With no selected serial saved, it takes the red MAC of the portal matching the
        // configured bda and saves it, so later runs reuse the same serial.
        if (TextUtils.isEmpty(ssn)) {
            String bda = Config.getInstance().getbda();
            ssn = Config.getInstance().getNetworks().getNetworkByBda(bda).getPortalByBda(bda).getRedmac();
            SharedPrefMgr.saveSharedPref(activity, "SpfsBoxSelectedSSN", ssn, "SpfsCategory");
        }
        // Counts consecutive failures across passes, and a successful app info fetch or a pass
        // that needs no app refresh resets it to 0.
        int errorCount = 0;
        while (!isCancelled()) {
            isUpdating = true;
            long cur = System.currentTimeMillis();
            // Time of the last successful fetch in milliseconds, 0 when there has never been one.
            long last = SharedPrefMgr.loadSharedPref(activity, "SpfsLastUpdateTime", 0L, "SpfsCategory");
            Timber.tag("LIONIC_SILA").d("Status:\nCredential = %s\nItemBox = %s\nRedMac = %s\nCurrentTime=%d\nLastUpdate=%d",
                    (credential == null) ? "null" : credential.toString(),
                    (itemBox == null) ? "null" : itemBox.toString(),
                            ssn,
                    cur,
                    last);
            // Expiry is in seconds, so it is scaled to milliseconds and compared with 21,600,000
            // ms, which is 6 hours. An expiry 5 hours away leaves 18,000,000 ms, so a new token is
            // fetched.
            if (credential == null || credential.getExpireDate() * 1000L
                    - System.currentTimeMillis() <= 21600000L) {
                // Get Razer User
                SynapseAuthenticationModel synapseAuthenticationModel = null;
                try {
                    synapseAuthenticationModel = ModelCache.getInstance(activity).getAuthenticationModel();
                    String id = synapseAuthenticationModel.getRazerUser().GetId();
                    String token = synapseAuthenticationModel.refreshAndGetAccessToken();
                    Timber.tag("LIONIC_SILA").d("Razer:\nid = %s", id);
                    // The user id and refreshed access token are exchanged for a credential, and
                    // if that fails a forced token refresh gets exactly one more attempt.
                    apiResult = APIService.getAccessToken(activity, id, token);
                    if (!apiResult.isSuccess()) {
                        token = synapseAuthenticationModel.forceAccessTokenRefresh();
                        Timber.tag("LIONIC_SILA").d("Razer:\nid = %s", id);
                        apiResult = APIService.getAccessToken(activity, id, token);
                    }
                    if (apiResult.isSuccess()) {
                        // After a successful parse the stored credential is read again, so the
                        // rest of the pass uses the new one.
                        if (APIParser.parseGetAccessTokenResult(activity, apiResult)) {
                            credential = Credential.getCredential(activity);
                        } else {
                            return new APIResult(-1, null, "Failed: Parsing result error");
                        }
                    } else {
                        return apiResult;
                    }
                } catch (NotLoggedInException | InvalidRefreshTokenException e) {
                    e.printStackTrace();
                    synapseAuthenticationModel.logOut();
                    return new APIResult(21001, null, "Failed: User not logged in or token expired");
                } catch (Exception e) {
                    e.printStackTrace();
                    return new APIResult(21001, null, e.getMessage());
                }
            }

            // Checked again after the possibly slow token calls so a cancelled task makes no box
            // request.
            if (isCancelled()) {
                break;
            }
            // The box is fetched only with a credential and when any of these holds: no cached
            // box, the cached box belongs to another serial, 60 s or more have passed, or the task
            // runs once. With last = 1,000,000 and cur = 1,059,000 the gap is 59,000, so a looping
            // task with the same serial skips the fetch.
            if (credential != null &&
                    (itemBox == null || !itemBox.getSsn().equals(ssn)
                            || cur - last >= 60000L || !isLoop)) {
                if (TextUtils.isEmpty(ssn)) {
                    return new APIResult(-1, null, "Failed: Selected ssn is null");
                }
                // The cached box is removed before the request, so a failed fetch leaves no stale
                // box for the next pass to trust.
                SharedPrefMgr.removeSharedPref(activity, "SpfsBoxItem", "SpfsCategory");
                apiResult = APIService.getBoxWithDevicesInfo(activity, ssn.toLowerCase(Locale.getDefault()));
                if (apiResult.isSuccess()) {
                    itemBox = APIParser.parseGetBoxWithDevicesInfoResult(apiResult);
                    if (itemBox != null) {
                        Timber.tag("LIONIC_SILA").d(itemBox.toString());
                        SharedPrefMgr.saveSharedPref(activity, "SpfsBoxItem",
                                new Gson().toJson(itemBox), "SpfsCategory");
                        // This timestamp is the last value the 60-second freshness check reads.
                        SharedPrefMgr.saveSharedPref(activity, "SpfsLastUpdateTime",
                                System.currentTimeMillis(), "SpfsCategory");

                        LCRoomDatabase db = App.get().getDB();
                        List<ItemApp> itemAppList = db.itemAppDao().getAll();
                        String curAvcSigVer = SharedPrefMgr.loadSharedPref(activity,
                                "SpfsCurAvcSigVer", null, "SpfsCategory");
                        Timber.tag("LIONIC_SILA").d("Result: curAvcSigVer = %s, newAvcSigVer = %s, app size = %d",
                                curAvcSigVer, itemBox.getAvcSigVer(), itemAppList.size());
                        // App info is refreshed when no signature version is stored, the stored
                        // one differs from the box's, or the app table is empty.
                        if (TextUtils.isEmpty(curAvcSigVer) ||
                                !curAvcSigVer.equals(itemBox.getAvcSigVer()) || itemAppList.size() == 0) {
                            apiResult = APIService.getAppsInfo(activity, itemBox.getSsn());
                            if (apiResult.isSuccess()) {
                                errorCount = 0;
                                // On the first refresh the bundled icons are unpacked first, so
                                // the download loop below only fetches icons the bundle lacks.
                                if (TextUtils.isEmpty(curAvcSigVer)) {
                                    initAvcIcon();
                                }
                                SharedPrefMgr.saveSharedPref(activity, "SpfsCurAvcSigVer",
                                        itemBox.getAvcSigVer(), "SpfsCategory");
                                APIParser.parseGetAppsInfoResult(apiResult);

                                // Get icons
                                List<ItemApp> newItemAppList = db.itemAppDao().getAll();
                                File iconDir = new File(activity.getFilesDir(), "app");
                                for (ItemApp itemApp : newItemAppList) {
                                    // Icon files are named by app id padded to four digits, so app
                                    // 7 looks for "0007.png", and only missing files are
                                    // downloaded.
                                    File iconFile = new File(iconDir, String.format(Locale.US, "%04d.png",
                                            itemApp.getAppId()));
                                    if (!iconFile.exists()) {
                                        APIService.getAppIcon(activity, itemApp.getAppId());
                                    }
                                }

                                // New app ids are tracked only when the table already had apps, so
                                // the first fill of an empty table does not mark every app as new.
                                if (itemAppList.size() > 0) {
                                    String tmpNewAppIds = SharedPrefMgr.loadSharedPref(activity,
                                            "SpfsNewAppIds", null, "SpfsCategory");
                                    Timber.tag("LIONIC_SILA").d("Result: original new app id = %s", tmpNewAppIds);
                                    List<String> newAppIds;
                                    if (TextUtils.isEmpty(tmpNewAppIds)) {
                                        newAppIds = new ArrayList<>();
                                    } else {
                                        newAppIds = new ArrayList<>(Arrays.asList(tmpNewAppIds.split(",")));
                                    }
                                    // Apps present after the refresh but not before, matched by
                                    // ItemApp equality.
                                    List<ItemApp> diffList = new ArrayList<>(newItemAppList);
                                    diffList.removeAll(itemAppList);
                                    Timber.tag("LIONIC_SILA").d("Result: diff app id = %s", diffList);
                                    // Any newly added app replaces the stored new-app set entirely
                                    // with the added ids.
                                    if (diffList.size() > 0) { // Remove old and get new app ids
                                        newAppIds.clear();
                                        for (ItemApp itemApp : diffList) {
                                            newAppIds.add(String.valueOf(itemApp.getAppId()));
                                        }
                                    } else { // Remove old
                                        // Iterates over a copy so entries can be removed from
                                        // newAppIds, and drops stored ids whose app is gone from
                                        // the table.
                                        for (String newAppId : new ArrayList<>(newAppIds)) {
                                            if (!newItemAppList.contains(new ItemApp(
                                                    Integer.parseInt(newAppId.trim())))) {
                                                newAppIds.remove(newAppId);
                                            }
                                        }
                                    }
                                    // List.toString gives "[12, 34]", so removing the brackets
                                    // stores "12, 34", and an empty list stores "".
                                    tmpNewAppIds = newAppIds.toString().replace("[", "")
                                            .replace("]", "");
                                    Timber.tag("LIONIC_SILA").d("Result: final new app id  = %s", tmpNewAppIds);
                                    SharedPrefMgr.saveSharedPref(activity, "SpfsNewAppIds",
                                            tmpNewAppIds, "SpfsCategory");
                                }
                            } else {
                                errorCount++;
                                Timber.tag("LIONIC_SILA").e("Failed count = %d", errorCount);
                                // A 401 or 403 response ends the task at once, while other
                                // failures end it only after 100 consecutive failures with showUI
                                // or 3 without. A one-shot task still stops after this pass.
                                if (apiResult.getResCode() == 401 || apiResult.getResCode() == 403) {
                                    return apiResult;
                                } else if (errorCount >= (showUI ? 100 : 3)) {
                                    return apiResult;
                                }
                            }
                        } else {
                            // A box fetched with an unchanged signature and a non-empty app table
                            // counts as a success.
                            errorCount = 0;
                        }
                    } else {
                        // A successful response that parses to no box counts as a failure, but the
                        // result passed on stays the successful one until the limit is reached.
                        errorCount++;
                        Timber.tag("LIONIC_SILA").e("Failed count = %d", errorCount);
                        if (errorCount >= (showUI ? 100 : 3)) {
                            return new APIResult(-1, null, "Failed: ItemBox is null");
                        }
                    }
                } else {
                    errorCount++;
                    Timber.tag("LIONIC_SILA").e("Failed count = %d", errorCount);
                    if (apiResult.getResCode() == 401 || apiResult.getResCode() == 403) {
                        return apiResult;
                    } else if (errorCount >= (showUI ? 100 : 3)) {
                        return apiResult;
                    }
                }
            }

            // A one-shot task ends here with the last result, whether that is success or a failure
            // under the limit.
            if (!isLoop) {
                break;
            }
            // Each looping pass publishes its result, and onProgressUpdate then clears isUpdating
            // on the main thread.
            publishProgress(apiResult);
            try {
                // The 60-second wait matches the freshness threshold, so the next pass normally
                // fetches again. An interrupt, such as cancel(true), ends the task with an error
                // result.
                Thread.sleep(60000L);
            } catch (InterruptedException e) {
                return new APIResult(-1, null, e.getMessage());
            }
        }

        return apiResult;
    }

    @Override
    protected void onProgressUpdate(APIResult... apiResults) {
        super.onProgressUpdate(apiResults);
        isUpdating = false;
        if (showUI) {
            DialogUtils.dismiss();
        }
        if (syncDataAsyncTaskCallback != null) {
            // One result is passed per publishProgress call, so only the first element is used.
            syncDataAsyncTaskCallback.callBack(apiResults[0]);
        }
    }

    /**
     * AsyncTask calls this only when the task finishes without being cancelled, with either a
     * success or the failure that ended the loop.
     */
    @Override
    protected void onPostExecute(APIResult result) {
        super.onPostExecute(result);
        isUpdating = false;
        if (showUI) {
            DialogUtils.dismiss();
        }
        if (!result.isSuccess()) {
            // Failures are reported through ErrorHandle, with the download-failed text only when
            // showUI is set.
            ErrorHandle.handle(activity, result, showUI ? activity.getString(
                    R.string.err_download_failed) : null, getClass().getSimpleName());
        } else {
            // A success refreshes the last-update time again at completion.
            SharedPrefMgr.saveSharedPref(activity, "SpfsLastUpdateTime", System.currentTimeMillis(),
                    "SpfsCategory");
        }
        if (syncDataAsyncTaskCallback != null) {
            syncDataAsyncTaskCallback.callBack(result);
        }
    }

    /**
     * Copies the bundled asset avc_icon.zip into private storage in 2 KB chunks, because ZipFile
     * needs a real file, then writes each entry into the app icon directory as its entry name plus
     * ".png". doInBackground checks that directory for icon files.
     */
    private void initAvcIcon() {
        AssetManager mgr = activity.getAssets();
        ZipFile zipFile = null;
        OutputStream os = null;
        InputStream is = null;
        byte[] buffer = new byte[2048];
        int len;
        try {
            os = activity.openFileOutput("avc_icon.zip", Context.MODE_PRIVATE);
            is = mgr.open("avc_icon.zip");
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // If the copy fails, nothing is extracted and the caller goes on to download icons one
            // by one.
            return;
        } finally {
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            zipFile = new ZipFile(activity.getFileStreamPath("avc_icon.zip"));
            Enumeration enumeration = zipFile.entries();
            ZipEntry zipEntry;
            boolean isSuccess = true;
            File dir = new File(activity.getFilesDir(), "app");
            // The directory may not exist yet on the first run, and if creating it fails the
            // copied zip is deleted and no icons are written.
            if (!dir.exists()) {
                isSuccess = dir.mkdir();
            }
            if (!isSuccess) {
                Timber.tag("LIONIC_SILA").e("Failed: Create icon directory");
                activity.deleteFile("avc_icon.zip");
                return;
            }
            while (enumeration.hasMoreElements()) {
                zipEntry = (ZipEntry) enumeration.nextElement();
                try {
                    is = zipFile.getInputStream(zipEntry);
                    os = new FileOutputStream(new File(dir, zipEntry.getName() + ".png"));
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An entry that fails stops the extraction, so later entries are left for the
                    // icon download loop.
                    return;
                } finally {
                    try {
                        os.flush();
                        os.close();
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The copied archive is only a temporary file and is deleted once every entry has been
            // written.
            activity.deleteFile("avc_icon.zip");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
