/*
 * Builds REST request paths and JSON bodies for the login, box, device, app and traffic endpoints,
 * and hands each one to the shared API-connection invoker, returning its result unchanged. Each
 * method is a static, stateless call. It formats a relative path, optionally wraps a payload under
 * a top-level "data" key, and then calls invoke with an HTTP verb. The icon method works
 * differently: it builds a full URL and a local cache file and uses the invoker's download
 * overload, which returns a boolean.
 */
package com.velvatec.portal.lionic.api;

import android.content.Context;

import com.google.gson.Gson;
import com.velvatec.portal.lionic.item.ItemBox;
import com.velvatec.portal.lionic.item.ItemDevice;

import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class APIService {
    public static APIResult getAccessToken(Context context, String user_id, String access_token) {
        // The condition compares two equal constants, so the login path always ends in the first
        // segment.
        String path = MessageFormat.format("oauth2/login/{0}", "prod".equals("prod") ? "razer_sso" : "razer_sso_dev");

        JSONObject json_param = new JSONObject();
        // The user id and token are nested under "data". If a put throws, the exception is only
        // printed and the body sent is whatever was added so far, at worst "{}".
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("user_id", user_id);
            json_data.put("access_token", access_token);

            json_param.put("data", json_data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return APIInvoker.getAPIInvoker(APIInvoker.ConnectionType.API).invoke(context, path, APIInvoker.HTTPType.POST, json_param.toString());
    }

    public static APIResult getBoxInfo(Context context, String ssn) {
        // The serial number goes into the path verbatim, with no URL encoding, so "AB12" gives
        // "boxes/AB12".
        String path = MessageFormat.format("boxes/{0}", ssn);

        return APIInvoker.getAPIInvoker(APIInvoker.ConnectionType.API).invoke(context, path, APIInvoker.HTTPType.GET, null);
    }

    public static APIResult getBoxWithDevicesInfo(Context context, String ssn) {
        String path = MessageFormat.format("boxes/{0}?related=devices", ssn);

        return APIInvoker.getAPIInvoker(APIInvoker.ConnectionType.API).invoke(context, path, APIInvoker.HTTPType.GET, null);
    }

    public static APIResult patchBoxInfo(Context context, ItemBox item) {
        String path = MessageFormat.format("boxes/{0}", item.getSsn());

        JSONObject json_payload = new JSONObject();
        try {
            // The whole item is serialized by a default Gson, which leaves out null fields, so
            // only the non-null fields reach the PATCH body under "data".
            JSONObject json_data = new JSONObject(new Gson().toJson(item));
            json_payload.put("data", json_data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return APIInvoker.getAPIInvoker(APIInvoker.ConnectionType.API).invoke(context, path, APIInvoker.HTTPType.PATCH, json_payload.toString());
    }

    public static APIResult getAppsInfo(Context context, String ssn) {
        String path = MessageFormat.format("boxes/{0}/apps", ssn);

        return APIInvoker.getAPIInvoker(APIInvoker.ConnectionType.API).invoke(context, path, APIInvoker.HTTPType.GET, null);
    }

    public static boolean getAppIcon(Context context, int app_id) {
        // %04d pads to at least four digits: 7 gives "0007", 12345 stays "12345".
        String cdn_url = String.format(Locale.US, "https://" + System.getProperty("lionic.icon.host", "app-icons.example") + "/apps/%04d", app_id);
        // The cache file name uses the same four-digit padding, so app 7 is stored as
        // files/app/0007.png, matching a URL ending in /apps/0007.
        String cache_file = String.format(Locale.US, "%04d.png", app_id);

        File icon_folder = new File(context.getFilesDir(), "app");
        File icon_file = new File(icon_folder, cache_file);

        // Unlike the other calls, this one uses the download overload, which takes the full URL
        // and the target file and reports success as a boolean.
        return APIInvoker.getAPIInvoker(APIInvoker.ConnectionType.API).invoke(cdn_url, icon_file, 1, 100);
    }

    public static APIResult getDevicesInfo(Context context, String ssn) {
        String path = MessageFormat.format("boxes/{0}/devices", ssn);

        return APIInvoker.getAPIInvoker(APIInvoker.ConnectionType.API).invoke(context, path, APIInvoker.HTTPType.GET, null);
    }

    public static APIResult patchDeviceInfo(Context context, String ssn, ItemDevice item) {
        // The device is addressed by its MAC inside the box path, and its serialized fields go in
        // the same "data" wrapper as the box patch.
        String path = MessageFormat.format("boxes/{0}/devices/{1}", ssn, item.getMac());

        JSONObject json_payload = new JSONObject();
        try {
            JSONObject json_data = new JSONObject(new Gson().toJson(item));
            json_payload.put("data", json_data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return APIInvoker.getAPIInvoker(APIInvoker.ConnectionType.API).invoke(context, path, APIInvoker.HTTPType.PATCH, json_payload.toString());
    }

    public static APIResult getTraffics(Context context, String ssn, String mac) {
        // The MAC is sent as a query parameter rather than a path segment, and it is also inserted
        // without encoding.
        String path = MessageFormat.format("boxes/{0}/traffic?mac={1}", ssn, mac);

        return APIInvoker.getAPIInvoker(APIInvoker.ConnectionType.API).invoke(context, path, APIInvoker.HTTPType.GET, null);
    }
}
