/*
 * Wraps OkHttp for the SDK through a lazily created singleton that shares two static clients, one
 * with 15-second and one with 30-second timeouts. getStringResponse logs the call, runs it on the
 * chosen client and returns the body text. Non-JSON failure bodies are replaced with an XML error
 * document from GetFailResponse. HttpGetBitmap and HttpGetBytes send authorized GET requests built
 * through OAuthRequest and return null instead of throwing. Every call reaches the network through
 * getResponse, which turns socket timeouts into an IOException with a readable message.
 */
package com.tallavik.android.synapsesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.tallavik.android.synapsesdk.cop.OAuthRequest;
import com.tallavik.android.synapsesdk.interceptor.LoggingInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtility
{
    private static HttpUtility instance;
    /**
     * Both clients are built once when the class loads and are shared by every caller; getClient
     * exposes only the 15-second one.
     */
    static OkHttpClient client = getHttpClient();
    static OkHttpClient clientLongResponse = getHttpClientLongResponse();

    //Used to track the requestId for error tracking
    static int requestId = 0;

    private HttpUtility()
    {

    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the instance holds no
     * state of its own.
     */
    public synchronized static HttpUtility getInstance()
    {
        // Initiate the instance if we don't already have it.
        if (instance == null)
        {
            instance = new HttpUtility();
        }

        return instance;
    }


    private static OkHttpClient getHttpClient()
    {

        return new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor()).build();
    }

    private static OkHttpClient getHttpClientLongResponse() {

        return new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor()).build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Returns null when the request fails, the server answers with a non-success code, or the
     * bytes do not decode as an image; exceptions are logged, not thrown.
     */
    public Bitmap HttpGetBitmap(String url)
    {
        Bitmap bitmap=null;
        try
        {
            Request.Builder builder = OAuthRequest.createRequestBuilder();
            //Add the call as request
            builder.url(url);

            Request req = builder.build();


            InputStream instream = getInputStreamResponse(req);

            bitmap = BitmapFactory.decodeStream(instream);
            // The stream is null after a non-success response, which getInputStreamResponse has
            // already closed; closing the stream here releases the connection.
            if (instream != null)
                instream.close();
        }
        catch (Exception ex)
        {
            Logger.e("Utilities", "HttpGetBitmap failed", ex);

        }
        return bitmap;
    }

    /**
     * Holds the whole body in memory, or returns null on a non-success code or any exception.
     */
    public byte[] HttpGetBytes(String url)
    {
        byte[] bytes=null;
        try
        {
            Request.Builder builder = OAuthRequest.createRequestBuilder();
            //Add the call as request
            builder.url(url);

            Request req = builder.build();
            bytes = getByteResponse(req);
        }
        catch (Exception ex)
        {
            Logger.e("Utilities", "HttpGetBytes failed", ex);

        }
        return bytes;
    }

    /**
     * Builds a COP-style XML failure document: both Errno fields are -1, and the message appears
     * in both Status and RequestStatus. The HTTP code goes in ErrorList, and the timestamp is the
     * current time in milliseconds.
     */
    public String GetFailResponse(int errorCode,String json)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<COP>\n");
        builder.append("  <Status>\n");
        builder.append("    <Errno>-1</Errno>\n");
        builder.append("    <Message>" + json + "</Message>\n");
        builder.append("  </Status>\n");
        builder.append("  <RequestStatus>\n");
        builder.append("    <Errno>-1</Errno>\n");
        builder.append("    <Message>" + json + "</Message>\n");
        builder.append("    <ErrorList>\n");
        builder.append("      <Error>\n");
        builder.append("        <ErrorCode>" + errorCode + "</ErrorCode>\n");
        builder.append("      </Error>\n");
        builder.append("    </ErrorList>\n");
        builder.append("    <Timestamp>" + System.currentTimeMillis() + "</Timestamp>\n");
        builder.append("    <Server>111.111.111.111</Server>\n");
        builder.append("  </RequestStatus>\n");
        builder.append("</COP>\n");
        return builder.toString();
    }


    /**
     * Uses the 15-second client.
     */
    public String getStringResponse(Request request)throws IOException {

        return getStringResponse(request,false);
    }

    public String getStringResponse(Request request, boolean longResponse)throws IOException {

        // Each call bumps the shared counter and appends it to the URL path to tag its log lines,
        // so path "/report/submit" on the third call gives "/report/submit3".
        requestId++;


        Uri uri=Uri.parse(request.url().toString());
        String nameId=uri.getPath()+requestId;

        Log.d("razerAPI2" + nameId , "url:" + request.url().toString());

        // Body logging is best effort: for a request without a body, body() returns null and the
        // exception is swallowed, so the call still proceeds.
        try {
            final Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            String payloadResult=buffer.readUtf8();
            //Strip from the log the <password> tags
            if (payloadResult!=null && payloadResult.contains("<password>")){
                // The greedy ".*" does not cross line breaks, so on one line everything from the
                // first opening tag to the last closing tag is masked:
                // "<password>a</password><password>b</password>" becomes one
                // "<password>...</password>".
                payloadResult=payloadResult.replaceAll("<password>.*</password>","<password>...</password>");
                Log.d("razerAPI2" + nameId , "body:" +payloadResult);
            }
            else{
                Log.d("razerAPI2" + nameId , "body:" +payloadResult);
            }
        }
        catch(Exception ex){

        }

        //Begin request
        Response response = null;
        boolean isSuccessful=false;
        try {
            response =getResponse(request,longResponse) ;
            Log.d("razerAPI2" + nameId ,"success:" +response.isSuccessful());
            Log.d("razerAPI2" + nameId , "code:" +response.code());
            isSuccessful=response.isSuccessful();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d("razerAPI2" + nameId ,"failure: IOexception");
            // Network failures and timeouts are logged and rethrown to the caller.
            throw e;
        }

        // string() reads the whole body and closes the response.
        String rawResponse=response.body().string();

        Log.d("razerAPI2" + nameId , "rawResponse:" +rawResponse);
        Log.d("razerAPI2" + nameId ,"\n\n");
        Log.d("razerAPI2" + nameId ,"_____");
        Log.d("razerAPI2" + nameId ,"_____");
        Log.d("razerAPI2" + nameId ,"_____");


        JSONObject json = null;

        // A body that parses as a JSON object is returned unchanged, whatever the HTTP status.
        try {
            json = new JSONObject(rawResponse);
        } catch (JSONException e) {
                StringBuilder builder = new StringBuilder();

                // A successful response that is not a JSON object, such as XML or a JSON array, is
                // also returned unchanged.
                if (isSuccessful) {
                    Log.d("razerAPI2" + nameId , "rawResponse:" +rawResponse);
                    builder.append(rawResponse);
                } else {
                    //Wrap the raw response in a failure message
                    Log.e("razerAPI" + nameId , "rawResponse:" +rawResponse);

                    String errMessage="";
                    try {
                        if (json != null && json.has("error_description")) {

                            errMessage = json.getString("error_description");
                        }
                    }
                    catch(JSONException ex){
                        ex.printStackTrace();
                    }
                    // An unsuccessful non-JSON body is wrapped by GetFailResponse with a prefix
                    // chosen by status: 400 gives "Bad Request", 401 "Authorization Failed" and
                    // anything else "Request Failed". The raw body is quoted after the prefix.
                    switch (response.code()) {
                        case 400:
                            Logger.e("HttpUtility", rawResponse);
                            builder.append(getInstance().GetFailResponse(response.code(), "Bad Request:"+errMessage+", \nexact payload:\n\n" +rawResponse+"\n\n"));
                            break;
                        case 401:
                            builder.append(getInstance().GetFailResponse(response.code(), "Authorization Failed:"+errMessage+",\n exact payload:\n\n" +rawResponse+"\n\n"));
                            break;
                        default:
                            builder.append(getInstance().GetFailResponse(response.code(), "Request Failed:"+errMessage+", \nexact payload:\n\n" +rawResponse+"\n\n"));
                    }
                }

                Logger.e("HttpUtility", builder.toString());
                rawResponse=builder.toString();

            }

        return rawResponse;
    }

    /**
     * On success the caller owns the returned stream and must close it to free the connection; on
     * failure the response is closed here and null is returned.
     */
    private InputStream getInputStreamResponse(Request request) throws IOException {

        Response response = getResponse(request);

        if( response.isSuccessful())
            return response.body().byteStream();
        response.close();
        return null;
    }

    /**
     * bytes() reads the full body and closes it; a non-success response is closed without being
     * read.
     */
    private byte[] getByteResponse(Request request) throws IOException {

        Response response = getResponse(request);

        if( response.isSuccessful())
            return response.body().bytes();
        response.close();
        return null;
    }

    private Response getResponse(Request request) throws IOException {
        return getResponse(request,false);
    }

    /**
     * longResponse selects the 30-second client; only SocketTimeoutException is translated, and
     * other IOExceptions pass through unchanged.
     */
    private Response getResponse(Request request, boolean longResponse) throws IOException {
        try {
            return longResponse ? clientLongResponse.newCall(request).execute() : client.newCall(request).execute();
        } catch (SocketTimeoutException e) {
            throw new IOException("Connection timed out - please check your Internet connection.");
        }
    }
}
