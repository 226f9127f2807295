/*
 * Loads the marketing newsletter options from an e-mail preference service, posts the user's
 * choices or a decline back, and tracks whether consent was recorded. Every network method follows
 * the same sequence. It gets a fresh access token from ModelCache's authentication model and picks
 * the staging host when the configuration's test-server flag is set, the static URL otherwise. It
 * then sends JSON with Accept and Bearer Authorization headers through ApiRequestHelper. One local
 * preference key mirrors the consent answer: hasBeenShownMakertingConsent writes it only on a true
 * reply, setMarketingHasBeenShown writes it directly, and hasBeenShownMarketingConsentCache reads
 * it.
 */
package com.tallavik.cux.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tallavik.android.synapsesdk.ApiRequestHelper;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.android.synapsesdk.ServerErrorException;
import com.tallavik.android.synapsesdk.UnauthorizedException;
import com.tallavik.android.synapsesdk.UsageException;
import com.tallavik.android.synapsesdk.WSException;
import com.tallavik.cux.utils.ConfigurationHelper;
import com.tallavik.cux.utils.Constants;
import com.tallavik.cux.utils.RazerBackedStandardsSynapseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketingItem {
    /** The production e-mail preference host; a setting like CopRequest.URL, so that a run can point it elsewhere. */
    public static String URL = "https://emailpreference.api.example";

    private static final String KEY_HAS_MARKETING_CONSENT = "KEY_HAS_MARKETING_CONSENT";
    /**
     * Whether the option starts selected; default_checked of 1 gives true, while 0 or -1 gives
     * false.
     */
    public boolean checked;
    public String id, title, description;
    public int order;

    public MarketingItem() {

    }

    public MarketingItem(JSONObject job) {

        // Each field is read in its own try block, so a missing or mistyped key leaves only that
        // field at its default (null, 0 or false) while the rest are still filled. For example, an
        // object without order gets order 0.
        try {
            // The server's name becomes id, its description becomes title, and
            // addition_description fills description.
            id = job.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            title = job.getString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            description = job.getString("addition_description");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            order = job.getInt("order");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            checked = job.getInt("default_checked") > 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean saveNewsLetterSelection(Context context, JSONObject job) throws NotLoggedInException, InvalidRefreshTokenException, ServerErrorException, IOException, UnauthorizedException, WSException, UsageException {
        // The caller builds the whole body; this method only adds auth and sends it. It returns
        // true whenever jsonPost returns, and any exception from token refresh or the request goes
        // to the caller.
        String accessToken = ModelCache.getInstance(context).getAuthenticationModel().refreshAndGetAccessToken();
        String baseUrl;
        if (ConfigurationHelper.getInstance(context).getBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER)) {
            baseUrl = "https://emailpreference-staging.api.example";
        } else {
            baseUrl = URL;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + accessToken);
        ApiRequestHelper.jsonPost(baseUrl + "/api/v1/newsletter/internal",
                200, job, headers);
        return true;
    }

    public static boolean saveNewsLetterSelectionDecline(Context context) throws NotLoggedInException, InvalidRefreshTokenException, ServerErrorException, IOException, UnauthorizedException, WSException, UsageException {
        // Body is {"apps":[{}]}, an apps array holding one empty object, posted to the same
        // endpoint as saveNewsLetterSelection.
        JSONObject job = new JSONObject();
        try {
            JSONObject app = new JSONObject();
            JSONArray apps = new JSONArray();
            apps.put(app);
            job.put("apps", apps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String accessToken = ModelCache.getInstance(context).getAuthenticationModel().refreshAndGetAccessToken();
        String baseUrl;
        if (ConfigurationHelper.getInstance(context).getBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER)) {
            baseUrl = "https://emailpreference-staging.api.example";
        } else {
            baseUrl = URL;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + accessToken);
        ApiRequestHelper.jsonPost(baseUrl + "/api/v1/newsletter/internal",
                200, job, headers);
        return true;
    }

    /**
     * Three-valued: null when the key was never written, otherwise the stored boolean, so callers
     * can tell never checked apart from checked and false.
     */
    public static Boolean hasBeenShownMarketingConsentCache(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.CACHE_KEY_MARKETING, Context.MODE_PRIVATE);
        if (!preferences.contains(KEY_HAS_MARKETING_CONSENT)) {
            return null;
        } else {
            return preferences.getBoolean(KEY_HAS_MARKETING_CONSENT, false);
        }
    }

    /**
     * Writes the same key the server check uses; a later true server reply overwrites a false
     * stored here.
     */
    public static void setMarketingHasBeenShown(Context context, boolean b) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.CACHE_KEY_MARKETING, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_HAS_MARKETING_CONSENT, b).commit();
    }

    public static boolean hasBeenShownMakertingConsent(Context context, String accessToken) throws NotLoggedInException, InvalidRefreshTokenException, ServerErrorException, IOException, UnauthorizedException, WSException, UsageException {
        // A null or empty token argument triggers a refresh; a non-empty token is used as given.
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = ModelCache.getInstance(context).getAuthenticationModel().refreshAndGetAccessToken();
        }
        String baseUrl;
        if (ConfigurationHelper.getInstance(context).getBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER)) {
            baseUrl = "https://emailpreference-staging.api.example";
        } else {
            baseUrl = URL;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + accessToken);
        JSONObject responseJOB = (JSONObject) ApiRequestHelper.jsonGet(baseUrl + "/api/v1/user/newsletter_consent/",
                200, null, headers);
        try {
            // A response lacking has_consent, or holding a non-boolean value, lands in the catch
            // and the method returns false.
            boolean hasConsent = responseJOB.getBoolean("has_consent");

            //if the return is true, cache it in the preferences.
            if (hasConsent) {
                SharedPreferences preferences = context.getSharedPreferences(Constants.CACHE_KEY_MARKETING, Context.MODE_PRIVATE);
                preferences.edit().putBoolean(KEY_HAS_MARKETING_CONSENT, hasConsent).commit();
            }
            return hasConsent;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ArrayList<MarketingItem> getMarketingItems(Context context) throws WSException, UsageException, UnauthorizedException, IOException, JSONException, NotLoggedInException, InvalidRefreshTokenException, ServerErrorException {
        String accessToken = ModelCache.getInstance(context).getAuthenticationModel().refreshAndGetAccessToken();
        String baseUrl;
        if (ConfigurationHelper.getInstance(context).getBoolean(ConfigurationHelper.KEY_BOOLEAN_USE_TEST_SERVER)) {
            baseUrl = "https://emailpreference-staging.api.example";
        } else {
            baseUrl = URL;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + accessToken);
        // The language code becomes a path segment of the first request, which also carries a
        // limit segment.
        String lang = RazerBackedStandardsSynapseHelper.getBackendFriendlyLanguage();
        Object responseJOB;
        try {
            responseJOB = ApiRequestHelper.jsonGet(baseUrl + "/api/v1/appname/lang/" + lang + "/limit/7",
                    200, null, headers);
        } catch (WSException e) {
            responseJOB = ApiRequestHelper.jsonGet(baseUrl + "/api/v1/appname",
                    200, null, headers);
        }
        // items stays null when the response is neither an array nor an object, so callers must
        // handle null as well as an empty list. An array of three objects gives three items in
        // array order, and a single object gives a one-item list.
        ArrayList<MarketingItem> items = null;
        if (responseJOB instanceof JSONArray) {
            items = new ArrayList<>();
            JSONArray jar = (org.json.JSONArray) responseJOB;
            for (int ctr = 0; ctr < jar.length(); ctr++) {
                // getJSONObject throws JSONException for a non-object element, which aborts the
                // whole parse and propagates, unlike the per-field catches inside the constructor.
                JSONObject thisJob = jar.getJSONObject(ctr);
                MarketingItem thisItem = new MarketingItem(thisJob);
                items.add(thisItem);
            }
        } else if (responseJOB instanceof JSONObject) {
            items = new ArrayList<>();
            JSONObject job = (JSONObject) responseJOB;
            MarketingItem mItem = new MarketingItem(job);
            items.add(mItem);
        }
        return items;
    }
}
