/*
 * Sends blocking HTTP POST, GET, PUT and DELETE calls through one shared OkHttp client and returns
 * each reply as a string or as parsed JSON. Each raw method starts from a builder supplied by
 * OAuthRequest and adds the URL, the body and, where it accepts them, caller headers. It then runs
 * the call on the current thread, logs the exchange and compares the status code with the expected
 * one, throwing UnauthorizedException on 401 and WSException otherwise. The json wrappers call the
 * raw methods and parse the returned text, raising UsageException when it is not JSON.
 */
package com.tallavik.android.synapsesdk;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tallavik.android.synapsesdk.cop.OAuthRequest;
import com.tallavik.android.synapsesdk.interceptor.LoggingInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestHelper {
    static {
        initOkHttp();
    }
    /**
     * Shared by every request method; initOkHttp sets it once and nothing here resets it.
     */
    private static OkHttpClient client;

    /**
     * Writes only when this tag is enabled at DEBUG level, so URLs, headers and bodies stay out of
     * the log unless that level is switched on.
     */
    static void log(String log) {
    	if (Log.isLoggable("razerAPI", Log.DEBUG))
            Log.d("razerAPI", log);
            
    }

    /**
     * Keeps an existing client. Otherwise it takes the client from HttpUtility, and if that is
     * null it builds one with 10-second connect, read and write timeouts and the logging
     * interceptor. Every request method calls this first.
     */
    public static void initOkHttp() {
        if(client == null){
            client = HttpUtility.getInstance().getClient();
            if (client == null){
                client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10,TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .addInterceptor(new LoggingInterceptor())
                        .build();
            }

        }

    }


    /**
     * Used for POST bodies when isJason is false.
     */
    protected static final MediaType MEDIA_TYPE_PLAIN_TEXT = MediaType.parse("text/x-markdown; charset=utf-8");

    protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");



    /**
     * Posts payload as the body, typed as JSON when isJason is true and as plain text otherwise; a
     * null payload sends an empty body. Returns the body text only when the code equals
     * expectedResponseCode and the body lacks the error-number marker.
     */
    public static String rawPostRawUrl(String url, int expectedResponseCode, String payload, boolean isJason, HashMap<String, String> headers) throws IOException, WSException,UsageException,UnauthorizedException {
        initOkHttp();
        Request.Builder builder = OAuthRequest.createRequestBuilder();
        builder.url(url);

        String payloadString="";
        if(payload != null)
            payloadString = payload.toString();
        if (isJason) {
            builder.post(RequestBody.create(MEDIA_TYPE_JSON, payloadString));
        }else{
            builder.post(RequestBody.create(MEDIA_TYPE_PLAIN_TEXT, payloadString));
        }

        if(headers!=null)
            for(String thisKey:headers.keySet()){
                // addHeader appends, so a name the OAuthRequest builder already set is sent twice
                // rather than replaced.
                builder.addHeader(thisKey, headers.get(thisKey));
            }

        Request request = builder.build();

        long start = System.currentTimeMillis();

        // Blocks the calling thread until the reply arrives, so Android forbids running this on
        // the main thread.
        Response response = client.newCall(request).execute();

        int code = response.code();
        // string() reads the whole body into memory and closes it, so the body can be read only
        // this once.
        String stringResponse = response.body().string();

        log("requestType: " + request.method() + ", URL:" + url);
        log("headers:" + request.headers().toMultimap().toString());
        log("payload:" + payloadString);
        log("response:" + code + ", "+stringResponse );
        // The measured duration covers the network call, the body read and the log lines above.
        long end = System.currentTimeMillis();
        long diff = end-start;
        log("requestDuration:"+diff);

        // The server may report an expired token in the body regardless of the status code
        if(stringResponse != null && stringResponse.contains(">Invalid token<"))
            throw new UnauthorizedException(stringResponse);
        
        // Example: with 200 expected, a 200 reply whose body holds the error-number marker still
        // throws WSException(200, body), and a 401 reply when 401 was not expected throws
        // UnauthorizedException.
        if(code == expectedResponseCode && (stringResponse ==null || (  stringResponse != null &&  !(stringResponse.contains("<Errno>-1</Errno>")))))
            return stringResponse;
        else if (code==401)
            throw new UnauthorizedException(stringResponse);
        else
            throw new WSException(code, stringResponse);
    }

    /**
     * Serializes the JSONObject and always sends it as JSON; a null payload stays null, which the
     * main overload turns into an empty body.
     */
    public static String rawPostRawUrl(String url, int expectedResponseCode, JSONObject payload, HashMap<String, String> headers) throws IOException, WSException,UsageException,UnauthorizedException {
        return rawPostRawUrl(url,expectedResponseCode,payload!=null?payload.toString():null,true,headers);
    }

    public static String rawPost(String url, int expectedResponseCode, JSONObject payload, HashMap<String, String> headers) throws IOException, WSException,UsageException,UnauthorizedException {
        return rawPostRawUrl(url,expectedResponseCode,payload,headers);
    }

    /**
     * Sends each top-level payload key as a multipart form field. Unlike rawPostRawUrl, it judges
     * success by the status code alone, with no token or error-number check on the body.
     */
    public static String rawFormPostRawUrl(String url, int expectedResponseCode, JSONObject payload, HashMap<String, String> headers) throws IOException, WSException,UsageException,UnauthorizedException {
        initOkHttp();
        Request.Builder builder = OAuthRequest.createRequestBuilder();
        builder.url(url);
        String payloadString =null;

        if(payload != null) {
            payloadString = payload.toString();
            MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            Iterator<String> keys = payload.keys();
            while(keys.hasNext()){
                String key = keys.next();
                try {
                    // A key whose value getString rejects is printed and left out of the form
                    // rather than failing the request.
                    requestBody.addFormDataPart(key, payload.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            builder.post(requestBody.build());
        } else {
            // With no payload it posts an empty body with no content type, because OkHttp requires
            // a body for POST.
            builder.post(RequestBody.create(null, new byte[0]));
        }

        if(headers!=null)
            for(String key:headers.keySet()){
                builder.addHeader(key, headers.get(key));
            }

        Request request = builder.build();

        long start = System.currentTimeMillis();

        Response response = client.newCall(request).execute();

        int code = response.code();
        String stringResponse = response.body().string();

        log("requestType: " + request.method() + ", URL:" + url);
        log("headers:" + request.headers().toMultimap().toString());
        // payloadString is the JSON text, kept only for logging; the body actually sent is the
        // multipart form.
        log("payload:" + payloadString);
        log("response:" + code + ", "+stringResponse );
        long end = System.currentTimeMillis();
        long diff = end-start;
        log("requestDuration:"+diff);

        if(code == expectedResponseCode)
            return stringResponse;
        else if (code==401)
            throw new UnauthorizedException(stringResponse);
        else
            throw new WSException(code, stringResponse);
    }

    /**
     * Parses the reply as a single JSON object, so a JSON array or plain text raises
     * UsageException carrying the body.
     */
    public static JSONObject jsonPost(String url, int expectedResponseCode, JSONObject payload, HashMap<String, String> headers) throws IOException, WSException,UsageException,UnauthorizedException {
        String responseString = rawPost(url, expectedResponseCode, payload, headers);

        try {
            return new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new UsageException("Response from server is not jsonFormat(are you calling the correct endpoint/api?. alternatively you can call rawPost(...)):"+responseString);
        }
    }

    public static String rawGetRawURL(String rawURL, int expectedResponseCode, JSONObject params, HashMap<String, String> headers) throws IOException, WSException,UsageException,UnauthorizedException {
        initOkHttp();
        Request.Builder builder = OAuthRequest.createRequestBuilder();
        StringBuffer buffer = new StringBuffer(rawURL);

        if(params != null ){
            Iterator<String> iterator = params.keys();
            boolean firstParam = true;
            while(iterator.hasNext()) {
                String thisKey = iterator.next();

                if (firstParam) {
                    firstParam = false;
                    buffer.append("?");
                } else {
                    buffer.append("&");
                }
                buffer.append(thisKey + "=");
                
                try {
                    // Values go through toString, so a nested object or array is inserted as its
                    // JSON text.
                    buffer.append(params.get(thisKey).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        String url = buffer.toString();

        // No method is set here; OkHttp's request builder defaults to GET.
        builder.url(url);

        if(headers!=null)
            for(String thisKey:headers.keySet()){
                builder.addHeader(thisKey, headers.get(thisKey));
            }


        Request request = builder.build();

        long start = System.currentTimeMillis();

        Response response = client.newCall(request).execute();

        int code = response.code();
        String responseString = response.body().string();

        log("requestType: " + request.method() + ", URL:" + url);
        log("headers:" + request.headers().toMultimap().toString());
        log("response:" + code + ", "+responseString );
        long end = System.currentTimeMillis();
        long diff = end-start;

        log("requestDuration:"+diff);

        // A body holding the error-number marker fails even when the expected code came back.
        if(code == expectedResponseCode && (responseString ==null || (  responseString != null &&  !(responseString.contains("<Errno>-1</Errno>")))))
            return responseString;
        else if (code==401)
            throw new UnauthorizedException(responseString);
        else
            throw new WSException(code, responseString);
    }

    public static String rawGet(String url, int expectedResponseCode, JSONObject params, HashMap<String, String> headers) throws IOException, WSException, UnauthorizedException,UsageException {
        return rawGetRawURL(url,expectedResponseCode,params,headers);
    }

    /**
     * Tries an array first and then an object, so callers must check which type came back; text
     * that is neither raises UsageException.
     */
    public static Object jsonGet(String url, int expectedResponseCode, JSONObject params, HashMap<String, String> headers) throws IOException, WSException, UnauthorizedException,UsageException {
        String responseString = rawGet(url,expectedResponseCode,params,headers);
        try {
            return new JSONArray(responseString);
        } catch (JSONException notArray) {
            try {
                return new JSONObject(responseString);
            } catch (JSONException notObj) {
                notObj.printStackTrace();
                throw new UsageException("Response from server is not jsonFormat(are you calling the correct endpoint/api?. alternatively you can call rawGet(...)):"+responseString);
            }
        }
    }

    /**
     * Sends DELETE with the payload as a JSON body when one is given, and with no body when it is
     * null; no caller headers are added. The result check matches the POST and GET paths,
     * including the error-number marker.
     */
    public static String rawDeleteRawURL(String userApiKey, String url, int expectedResponseCode,@Nullable JSONObject payload  ) throws IOException, WSException,UsageException,UnauthorizedException {
        initOkHttp();
        Request.Builder requestBuilder = OAuthRequest.createRequestBuilder();
        requestBuilder.url(url);


        Request request;
        if (payload!=null){
            request = requestBuilder.delete(RequestBody.create(MEDIA_TYPE_JSON, payload.toString())).build();
        }else {
            request = requestBuilder.delete().build();
        }

        long startTime = System.currentTimeMillis();

        okhttp3.Response response = client.newCall(request).execute();

        int code = response.code();
        String stringResponse = response.body().string();

        log("requestType: " + request.method() + ", URL:" + url);
        log("headers:" + request.headers().toMultimap().toString());
        log("response:" + code + ", "+stringResponse );
        long endTime = System.currentTimeMillis();
        long diff = endTime-startTime;
        log("requestDuration:"+diff);

        if(code == expectedResponseCode && (stringResponse ==null || (  stringResponse != null &&  !(stringResponse.contains("<Errno>-1</Errno>")))))
            return stringResponse;
        else if (code==401)
            throw new UnauthorizedException(stringResponse);
        else
            throw new WSException(code, stringResponse);
    }

    /**
     * Always sends DELETE without a body.
     */
    public static String rawDelete(String userApiKey, String url, int expectedResponseCode ) throws IOException, WSException,UsageException,UnauthorizedException {
        return rawDeleteRawURL(userApiKey, url, expectedResponseCode, null);
    }

    /**
     * Parses the reply as one JSON object and raises UsageException carrying the body when that
     * fails.
     */
    public static JSONObject jsonDelete(String userApiKey, String api, int expectedResponseCode ) throws IOException, WSException,UsageException ,UnauthorizedException{
        String responseString = rawDelete(userApiKey, api, expectedResponseCode);
        try {
            return new JSONObject(responseString);
        } catch (JSONException e2) {
            throw new UsageException("Response from server is not jsonFormat(are you calling the correct endpoint/api?). alternatively you can call rawDelete(...)):"+responseString);
        }
    }

    /**
     * Sends PUT with the payload as JSON, or with an empty JSON-typed body when it is null, since
     * OkHttp requires a body for PUT. Success depends on the status code alone.
     */
    public static String rawPutRawURL(String userApiKey, String url, int expectedResponseCode, @Nullable JSONObject payload) throws UsageException, IOException, UnauthorizedException, WSException {
        initOkHttp();
        Request.Builder builder = OAuthRequest.createRequestBuilder();
        builder.url(url);

        String payloadString = null;
        if(payload != null) {
            payloadString = payload.toString();
            builder.put(RequestBody.create(MEDIA_TYPE_JSON, payloadString));
        }else{
            builder.put(RequestBody.create(MEDIA_TYPE_JSON, ""));
        }

        Request request = builder.build();

        long start = System.currentTimeMillis();

        Response response = client.newCall(request).execute();

        int code = response.code();
        String stringResponse = response.body().string();

        log("requestType: " + request.method() + ", URL:" + url);
        log("headers:" + request.headers().toMultimap().toString());
        log("payload:" + payloadString);
        log("response:" + code + ", "+stringResponse );
        long end = System.currentTimeMillis();
        long diff = end-start;
        log("razerAPI-requestDuration:"+diff);

        if(code == expectedResponseCode)
            return stringResponse;
        else if (code==401)
            throw new UnauthorizedException(stringResponse);
        else
            throw new WSException(code, stringResponse);

    }
    public static String rawPut(String userApiKey, String url, int expectedResponseCode, JSONObject payload) throws IOException, WSException, UnauthorizedException,UsageException {
        return rawPutRawURL(userApiKey, url, expectedResponseCode, payload);
    }

    /**
     * Parses the PUT reply as one JSON object and raises UsageException carrying the body when
     * that fails.
     */
    public static JSONObject jsonPut(String userApiKey, String api, int expectedResponseCode, JSONObject payload) throws IOException, WSException, UnauthorizedException,UsageException {
        String responseString = rawPut(userApiKey, api, expectedResponseCode, payload);
        try {
            return new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new UsageException("Response from server is not jsonFormat(are you calling the correct endpoint/api?). alternatively you can call rawPut(...)):"+responseString);
        }
    }
}
