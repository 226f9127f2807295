/*
 * Turns the JSON bodies held in APIResult into model objects: each method reads the "data" member
 * of the top-level object and maps it with Gson or field by field. The device and app methods
 * replace their table in the app database by deleting all rows, inserting the parsed list and
 * logging the stored rows. Every method catches all exceptions and logs them, so a null body,
 * malformed JSON or missing "data" gives false, null, an empty list or no database change.
 */
package com.velvatec.portal.lionic.api;

import android.content.Context;

import com.google.gson.Gson;
import com.velvatec.portal.App;
import com.velvatec.portal.lionic.item.ItemApp;
import com.velvatec.portal.lionic.item.ItemBox;
import com.velvatec.portal.lionic.item.ItemDevice;
import com.velvatec.portal.lionic.item.ItemTraffic;
import com.velvatec.portal.lionic.util.Credential;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class APIParser {
    /**
     * optString and optLong fill absent fields with empty text and 0, so a credential is still
     * written when fields are missing; the return value is the one from Credential.setCredential.
     */
    public static boolean parseGetAccessTokenResult(Context context, APIResult result) {
        boolean isSuccess = false;
        try {
            JSONObject jsonObject = new JSONObject(result.getResString()).optJSONObject("data");

            String scsUserId = jsonObject.optString("scs_user_id");
            String scsAccessToken = jsonObject.optString("scs_access_token");
            long expiryTime = jsonObject.optLong("expiry_time");

            isSuccess = Credential.setCredential(context, scsUserId, scsAccessToken, expiryTime);
        } catch (Exception e) {
            Timber.tag("LIONIC_SILA").e("Error: Parse result" + e);
        }

        return isSuccess;
    }

    public static ItemBox parseGetBoxInfoResult(APIResult result) {
        ItemBox itemBox = null;

        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(result.getResString()).optJSONObject("data");

            itemBox = gson.fromJson(jsonObject.toString(), ItemBox.class);
        } catch (Exception e) {
            Timber.tag("LIONIC_SILA").e("Error: Parse result" + e);
        }

        return itemBox;
    }

    /**
     * Returns the box even when storing devices fails afterwards. A response without a devices
     * array clears the device table, because deleteAll runs and an empty list is inserted.
     */
    public static ItemBox parseGetBoxWithDevicesInfoResult(APIResult result) {
        ItemBox itemBox = null;

        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(result.getResString()).optJSONObject("data");

            itemBox = gson.fromJson(jsonObject.toString(), ItemBox.class);

            List<ItemDevice> itemDeviceList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("devices");

            if (jsonArray != null) {
                ItemDevice[] items = gson.fromJson(jsonArray.toString(), ItemDevice[].class);

                itemDeviceList.addAll(Arrays.asList(items));
            }

            App.get().getDB().itemDeviceDao().deleteAll();
            App.get().getDB().itemDeviceDao().insert(itemDeviceList);

            for (ItemDevice device : App.get().getDB().itemDeviceDao().getAll()) {
                Timber.tag("LIONIC_SILA").d(device.toString());
            }
        } catch (Exception e) {
            Timber.tag("LIONIC_SILA").e("Error: Parse result" + e);
        }

        return itemBox;
    }

    /**
     * The nested name object is kept as its JSON text. A missing name makes toString throw,
     * abandoning the whole list before the table is touched, so one bad entry leaves the old apps
     * in place.
     */
    public static void parseGetAppsInfoResult(APIResult result) {
        try {
            Gson gson = new Gson();
            JSONArray jsonArray = new JSONObject(result.getResString()).optJSONArray("data");

            List<ItemApp> itemAppList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                int app_id = jsonObject.optInt("app_id");
                int category_id = jsonObject.optInt("category_id");
                int g2_id = jsonObject.optInt("g2_id");
                String name = jsonObject.optJSONObject("name").toString();
                int popularity = jsonObject.optInt("popularity");
                int qos = jsonObject.optInt("qos");

                itemAppList.add(new ItemApp(app_id, category_id, g2_id, name, popularity, qos));
            }

            App.get().getDB().itemAppDao().deleteAll();
            App.get().getDB().itemAppDao().insert(itemAppList);

            for (ItemApp app : App.get().getDB().itemAppDao().getAll()) {
                Timber.tag("LIONIC_SILA").d(app.toString());
            }
        } catch (Exception e) {
            Timber.tag("LIONIC_SILA").e("Error: Parse result" + e);
        }
    }

    /**
     * Replaces the device table with the top-level data array; unlike
     * parseGetBoxWithDevicesInfoResult, a missing array throws before deleteAll and keeps the old
     * rows.
     */
    public static void parseGetDevicesInfoResult(APIResult result) {
        try {
            Gson gson = new Gson();
            JSONArray jsonArray = new JSONObject(result.getResString()).optJSONArray("data");
            List<ItemDevice> itemDeviceList = new ArrayList<>();

            ItemDevice[] items = gson.fromJson(jsonArray.toString(), ItemDevice[].class);

            itemDeviceList.addAll(Arrays.asList(items));

            App.get().getDB().itemDeviceDao().deleteAll();
            App.get().getDB().itemDeviceDao().insert(itemDeviceList);

            for (ItemDevice device : App.get().getDB().itemDeviceDao().getAll()) {
                Timber.tag("LIONIC_SILA").d(device.toString());
            }
        } catch (Exception e) {
            Timber.tag("LIONIC_SILA").e("Error: Parse result" + e);
        }
    }

    /**
     * Reads data.stat without storing it; the returned list is never null and stays empty on any
     * failure, since items are added only after Gson has converted the whole array.
     */
    public static List<ItemTraffic> parseGetTrafficsResult(APIResult result) {
        List<ItemTraffic> itemTrafficList = new ArrayList<>();

        try {
            Gson gson = new Gson();
            JSONArray array = new JSONObject(result.getResString()).optJSONObject("data").optJSONArray("stat");
            ItemTraffic[] items = gson.fromJson(array.toString(), ItemTraffic[].class);

            itemTrafficList.addAll(Arrays.asList(items));

            for (ItemTraffic traffic : itemTrafficList) {
                Timber.tag("LIONIC_SILA").d(traffic.toString());
            }
        } catch (Exception e) {
            Timber.tag("LIONIC_SILA").e("Error: Parse result" + e);
        }

        return itemTrafficList;
    }
}
