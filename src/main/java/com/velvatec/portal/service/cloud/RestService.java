/*
 * Front end the app uses for REST calls. get, post, put and delete each add default headers to the
 * caller's map and then pick a transport. With overrideSmds false, the default, the request goes
 * over HttpChannel with the full verb name. With true, it goes over BluetoothChannel with a
 * one-letter verb code. Results come back only through the RestServiceListener, never as a return
 * value.
 */
package com.velvatec.portal.service.cloud;

import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.Config;

import java.util.Map;

public class RestService {

    /**
     * Both channels are created once per RestService and reused for every call.
     */
    private ChannelBase mHttpChannel;
    private ChannelBase mBluetoothChannel;

    public static final String VERB_GET = "GET";
    public static final String VERB_POST = "POST";
    public static final String VERB_PUT = "PUT";
    public static final String VERB_DELETE = "DELETE";
    /**
     * One-letter verb codes sent over the Bluetooth channel in place of the full names: D for
     * delete, G for get, P for post, T for put.
     */
    public static final String VERB_DELETE_ABBREV = "D";
    public static final String VERB_GET_ABBREV = "G";
    public static final String VERB_POST_ABBREV = "P";
    public static final String VERB_PUT_ABBREV = "T";


    /**
     * Negative statuses reach listeners alongside real HTTP codes. HttpChannel reports -2 on
     * errors, and BluetoothChannel uses -1 and -2.
     */
    public static final int FAIL = -1;
    public static final int FAIL_TIMEOUT = -2;
    public static final int SYNTAX_ERROR = -3;
    public static final int INTERNET_CONNECT_ERROR = -4;

    public RestService() {
        mHttpChannel = new HttpChannel();
        mBluetoothChannel = new BluetoothChannel();
    }

    public void get(String url, Map<String, String> headerMap, RestServiceListener listener) {
        get(url, headerMap, listener, false);
    }

    /**
     * overrideSmds routes the call over Bluetooth through the selected portal instead of HTTP. GET
     * never sends a body, so jsonData is null on both paths.
     */
    public void get(String url, Map<String, String> headerMap, RestServiceListener listener, boolean overrideSmds) {
        addHeader(headerMap);
        if (overrideSmds) {
            mBluetoothChannel.sendRequest(RestService.VERB_GET_ABBREV, url, headerMap, null, listener);
        } else {
            mHttpChannel.sendRequest(RestService.VERB_GET, url, headerMap, null, listener);
        }

    }

    public void post(String url, Map<String, String> headerMap, String jsonData, RestServiceListener listener) {
        post(url, headerMap, jsonData, listener, false);
    }

    public void post(String url, Map<String, String> headerMap, String jsonData, RestServiceListener listener, boolean overrideSmds) {
        addHeader(headerMap);
        if (overrideSmds) {
            mBluetoothChannel.sendRequest(RestService.VERB_POST_ABBREV, url, headerMap, jsonData, listener);
        } else {
            mHttpChannel.sendRequest(RestService.VERB_POST, url, headerMap, jsonData, listener);
        }
    }

    public void put(String url, Map<String, String> headerMap, String jsonData, RestServiceListener listener) {
        put(url, headerMap, jsonData, listener, false);
    }

    public void put(String url, Map<String, String> headerMap, String jsonData, RestServiceListener listener, boolean overrideSmds) {
        addHeader(headerMap);
        if (overrideSmds) {
            mBluetoothChannel.sendRequest(RestService.VERB_PUT_ABBREV, url, headerMap, jsonData, listener);
        } else {
            mHttpChannel.sendRequest(RestService.VERB_PUT, url, headerMap, jsonData, listener);
        }
    }

    /**
     * Create a REST DELETE request.  Associated JSON data is optional.
     */
    public void delete(String url, Map<String, String> headerMap, RestServiceListener listener) {
        // Sends no body; on the Bluetooth path the null jsonData becomes an empty JSON object.
        delete(url, headerMap, null, listener, false);
    }

    public void delete(String url, Map<String, String> headerMap, String jsonData, RestServiceListener listener) {
        delete(url, headerMap, jsonData, listener, false);
    }

    /**
     * Create a REST DELETE request.  Associated JSON data is optional.
     */
    public void delete(String url, Map<String, String> headerMap, String jsonData, RestServiceListener listener, boolean overrideSmds) {
        addHeader(headerMap);
        if (overrideSmds) {
            mBluetoothChannel.sendRequest(RestService.VERB_DELETE_ABBREV, url, headerMap, jsonData, listener);
        } else {
            mHttpChannel.sendRequest(RestService.VERB_DELETE, url, headerMap, jsonData, listener);
        }
    }

    /**
     * Changes the caller's map in place, so headerMap must be non-null and modifiable. Values the
     * caller already set win over these defaults. For example, an empty map gains Content-Type
     * application/json and app_ver 1.0.44. It also gains Authorization with the raw token when
     * Config holds a non-blank one.
     */
    private void addHeader(Map<String, String> headerMap) {
        if (!headerMap.containsKey("Content-Type")) {
            headerMap.put("Content-Type", "application/json");
        }
        if (!headerMap.containsKey("Authorization")) {
            // A blank or missing token leaves Authorization out rather than sending an empty
            // value.
            if (!StringUtils.isBlank(Config.getInstance().getToken())) {
                headerMap.put("Authorization", Config.getInstance().getToken());
            }
        }
        if (!headerMap.containsKey("app_ver")) {
            headerMap.put("app_ver", "1.0.44");
        }
    }
}
