/*
 * Builds and sends HTTP requests to two kinds of endpoint, a JSON REST service over HTTPS and a
 * plain-HTTP box endpoint, and downloads pictures to files. getAPIInvoker configures an instance
 * with host, root path, port and SSL flag, and getAPIURLString joins these with a relative path.
 * invoke then opens the connection through getConnection, adds the bearer token and JSON headers,
 * and wraps status, body and error text in an APIResult. When no stored Credential exists, invoke
 * first obtains one through APIService and APIParser before sending the request itself.
 */
package com.velvatec.portal.lionic.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.velvatec.portal.Config;
import com.velvatec.portal.lionic.util.Credential;
import com.tallavik.android.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.android.synapsesdk.NotLoggedInException;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

class APIInvoker {
    /**
     * Selects the endpoint: API is the HTTPS REST service under /apis/v1/, BOX is plain HTTP on
     * port 28000 under /queryssn.
     */
    enum ConnectionType {
        API,
        BOX
    }

    enum HTTPType {
        GET,
        POST,
        PUT,
        PATCH,
        DELETE;

        /**
         * Gives the same text as name() for every constant; the default branch is never reached
         * because all five constants have their own case.
         */
        public String getValue() {
            switch (this) {
                case GET:
                    return "GET";
                case POST:
                    return "POST";
                case PUT:
                    return "PUT";
                case PATCH:
                    return "PATCH";
                case DELETE:
                    return "DELETE";
                default:
                    return "GET";
            }
        }
    }

    private String hostName = null;
    private String rootPath = null;
    /**
     * Only written into the URL for BOX; API URLs carry no port, so the connection uses the
     * scheme's default port.
     */
    private int portNumber = 0;
    private boolean isSupportSSL = false;

    private ConnectionType connectionType = null;
    private static APIInvoker apiInvoker = null;

    /**
     * Returns the instance in the static field when its connection type matches, otherwise
     * configures a new one. For API, a redirect URL from Config is mapped to a regional host by
     * substring match; an empty redirect URL, or one matching no region, leaves no host, so the
     * selected case's default host applies.
     */
    static APIInvoker getAPIInvoker(ConnectionType connectionType) {
        APIInvoker api;

        if (apiInvoker == null || apiInvoker.connectionType != connectionType) {
            api = new APIInvoker();

            if (connectionType == ConnectionType.API) {
                String redirectURL = Config.getInstance().getRedirectUrl();

                if (!TextUtils.isEmpty(redirectURL)) {
                    if (redirectURL.contains("stage.redirect.example")) {
                        // Staging server
                        redirectURL = "api-staging.service.example";
                    } else if (redirectURL.contains("na.redirect.example")) {
                        // US server
                        redirectURL = "us-api.service.example";
                    } else if (redirectURL.contains("eu.redirect.example")) {
                        // EU server
                        redirectURL = "eu-api.service.example";
                    } else if (redirectURL.contains("cn.redirect.example")) {
                        // China server
                        redirectURL = "cn-api.service.example";
                    } else {
                        // Unknown server: fall back to the default host of the build environment
                        redirectURL = null;
                    }
                }

                // Build environment of this release
                String buildEnv = "prod";
                // buildEnv is fixed to "prod", so only that case runs; without a resolved redirect
                // host it takes the lionic.api.host system property, falling back to the built-in
                // default host.
                switch (buildEnv) {
                    case "eval":
                        api.setConnectionType(ConnectionType.API);
                        api.setHostName(TextUtils.isEmpty(redirectURL) ? "dev-api.service.example" : redirectURL);
                        api.setRootPath("/apis/v1/");
                        api.setPortNumber(80);
                        api.isSupportSSL = true;
                        break;
                    case "ppe":
                        api.setConnectionType(ConnectionType.API);
                        api.setHostName(TextUtils.isEmpty(redirectURL) ? "api-staging.service.example" : redirectURL);
                        api.setRootPath("/apis/v1/");
                        api.setPortNumber(80);
                        api.isSupportSSL = true;
                        break;
                    case "prod":
                        api.setConnectionType(ConnectionType.API);
                        api.setHostName(TextUtils.isEmpty(redirectURL) ? System.getProperty("lionic.api.host", "api.service.example") : redirectURL);
                        api.setRootPath("/apis/v1/");
                        api.setPortNumber(80);
                        api.isSupportSSL = true;
                        break;
                }
            } else {
                // The box endpoint ignores Config and always uses the same host, port and path
                // over plain HTTP.
                api.setConnectionType(ConnectionType.BOX);
                api.setHostName("router.box.example");
                api.setRootPath("/queryssn");
                api.setPortNumber(28000);
                api.isSupportSSL = false;
            }
        } else {
            api = apiInvoker;
        }

        return api;
    }

    private void setConnectionType(ConnectionType type) {
        this.connectionType = type;
    }

    private void setHostName(String hostName) {
        this.hostName = hostName;
    }

    private void setRootPath(String path) {
        this.rootPath = path;
    }

    private void setPortNumber(int port) {
        this.portNumber = port;
    }

    private String getAPIURLString(String urlString) {
        return (isSupportSSL ? "https://" : "http://") +
                hostName +
                (connectionType == ConnectionType.BOX ? (":" + portNumber) : "") +
                rootPath +
                (TextUtils.isEmpty(urlString) ? "" : urlString);
    }

    /**
     * A null context gives code -1, a failure while obtaining a token gives 21001, and other
     * exceptions inside the request give -1 with the exception message. Otherwise the result
     * carries the HTTP status, the body on success or the error body on an error status, and the
     * box_status offline flag.
     */
    APIResult invoke(Context context, String urlString, HTTPType type, String reqString) {
        APIResult apiResult;

        if (context == null) {
            apiResult = new APIResult(-1, null, "Parameters are not complete.");
        } else {
            HttpURLConnection httpURLConnection = null;

            Timber.tag("LIONIC_SILA").d("Param:\nurl = %s\nhttpType = %s\nreqStr = %s", getAPIURLString(urlString), type, reqString);

            // GET and DELETE send no body; every other method enables output, though a body is
            // written only when reqString is non-empty.
            boolean doOutput = !(type.equals(HTTPType.GET) || type.equals(HTTPType.DELETE));

            try {
                // Stays empty if no credential can be obtained, in which case the request goes out
                // with the header "Bearer " and no token.
                String token = "";

                // A stored credential is used as is; the token exchange below runs only when none
                // is stored and the path is not the oauth2 login endpoint.
                Credential credential = Credential.getCredential(context);
                if (credential != null) {
                    token = credential.getToken();
                } else if (!urlString.contains("oauth2/login/")) {
                    SynapseAuthenticationModel authenticationModel = null;
                    try {
                        authenticationModel = ModelCache.getInstance(context).getAuthenticationModel();
                        String userId = authenticationModel.getRazerUser().GetId();
                        // The authentication model's access token is exchanged for a service token
                        // through APIService; if that exchange fails, the token is force-refreshed
                        // and the exchange retried once.
                        String accessToken = authenticationModel.refreshAndGetAccessToken();
                        Timber.tag("LIONIC_SILA").d("Razer:\nid = %s", userId);
                        APIResult tokenRes = APIService.getAccessToken(context, userId, accessToken);
                        if (!tokenRes.isSuccess()) {
                            // Handle exception: success = false
                            accessToken = authenticationModel.forceAccessTokenRefresh();
                            Timber.tag("LIONIC_SILA").d("Razer:\nid = %s (forced refresh)", userId);
                            tokenRes = APIService.getAccessToken(context, userId, accessToken);
                        }

                        // parseGetAccessTokenResult stores the new credential, so the token is
                        // read back from Credential rather than from the response.
                        if (tokenRes.isSuccess() && APIParser.parseGetAccessTokenResult(context, tokenRes)) {
                            credential = Credential.getCredential(context);
                            if (credential != null) {
                                token = credential.getToken();
                            }
                        }
                    } catch (NotLoggedInException | InvalidRefreshTokenException e) {
                        e.printStackTrace();
                        // A missing login or rejected refresh token signs the user out before
                        // returning 21001.
                        authenticationModel.logOut();
                        apiResult = new APIResult(21001, null, "Failed: User not logged in or token expired");
                        return apiResult;
                    } catch (Exception e) {
                        e.printStackTrace();
                        apiResult = new APIResult(21001, null, e.getMessage());
                        return apiResult;
                    }
                }

                URL url = new URL(getAPIURLString(urlString));

                httpURLConnection = getConnection(url);
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setConnectTimeout(10000);
                // HttpURLConnection rejects PATCH as a request method with a ProtocolException, so
                // PATCH goes out as PUT and the X-HTTP-Method-Override header below names the
                // intended method.
                httpURLConnection.setRequestMethod(type.equals(APIInvoker.HTTPType.PATCH) ? APIInvoker.HTTPType.PUT.getValue() : type.getValue());
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(doOutput);
                httpURLConnection.setRequestProperty("content-type", "application/json");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                httpURLConnection.setRequestProperty("Platform", "Android " + Build.VERSION.RELEASE);
                httpURLConnection.setRequestProperty("Model", Build.MODEL);
                httpURLConnection.setRequestProperty("Application", "Razer Sila 1.0.44");

                if (type.equals(HTTPType.PATCH)) {
                    httpURLConnection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                }

                if (doOutput && !TextUtils.isEmpty(reqString)) {
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                    bufferedWriter.write(reqString);
                    bufferedWriter.flush();
                    // Closing the writer also closes the underlying stream; the body must be
                    // complete before getResponseCode sends the request.
                    bufferedWriter.close();
                    outputStream.close();
                }

                // Reading the status first sends the request. With an error status, getInputStream
                // throws an IOException (FileNotFoundException on Android), and the body is then read from the error stream.
                int responseCode = httpURLConnection.getResponseCode();
                // Both start empty rather than null, so an error status leaves responseString
                // empty and a success leaves errorString empty, which is what APIResult.isSuccess
                // checks.
                String responseString = "";
                String errorString = "";
                boolean isOffline = false;

                InputStream inputStream;
                try {
                    inputStream = httpURLConnection.getInputStream();
                    if (inputStream != null) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int len = 0;

                        while ((len = inputStream.read(buffer)) >= 0) {
                            byteArrayOutputStream.write(buffer, 0, len);
                        }

                        // Decoded with the platform default charset, which is UTF-8 on Android.
                        responseString = new String(byteArrayOutputStream.toByteArray());

                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Only a top-level box_status equal to "offline" marks the result
                            // offline; a missing key, a null value or another string leaves it
                            // false.
                            if (!jsonObject.isNull("box_status")) {
                                String boxStatus = jsonObject.getString("box_status");
                                isOffline = !TextUtils.isEmpty(boxStatus) && boxStatus.equals("offline");
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON object, such as a JSON array, only skips
                            // the offline check; the raw text is still returned.
                            e.printStackTrace();
                        }
                        inputStream.close();
                    }
                } catch (IOException e) {
                    // Reached when getInputStream or reading the body throws, as it does for an
                    // error status; the error stream is null when there is no error body, leaving
                    // errorString empty.
                    inputStream = httpURLConnection.getErrorStream();
                    if (inputStream != null) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int len = 0;

                        while ((len = inputStream.read(buffer)) >= 0) {
                            byteArrayOutputStream.write(buffer, 0, len);
                        }

                        errorString = new String(byteArrayOutputStream.toByteArray());
                        inputStream.close();
                    }
                }

                apiResult = new APIResult(responseCode, responseString, errorString, isOffline);
            } catch (Exception e) {
                e.printStackTrace();
                // Covers bad URLs, connection and TLS setup failures, timeouts and write errors;
                // the finally block still disconnects.
                apiResult = new APIResult(-1, null, e.getMessage());
                return apiResult;
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

            Timber.tag("LIONIC_SILA").d(apiResult.toString());
        }

        return apiResult;
    }

    /**
     * Takes an absolute URL, not joined with the configured host, decodes the image with the given
     * inSampleSize and writes it to savedPictureFile as JPEG with quality compressRate (0 to 100).
     * Returns true only when every step succeeds; exceptions are logged and give false.
     */
    boolean invoke(String urlString, File savedPictureFile, int inSampleSize, int compressRate) {
        boolean isSuccess = false;
        HttpURLConnection httpURLConnection = null;
        Bitmap bitmap = null;
        FileOutputStream outputStream = null;

        try {
            Timber.tag("LIONIC_SILA").d("Param:\nurl = %s\nfile = %s\ncompressRate = %s", urlString, savedPictureFile.getAbsolutePath(), compressRate);

            URL url = new URL(urlString);

            httpURLConnection = getConnection(url);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setRequestMethod(HTTPType.GET.getValue());
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(false);
            httpURLConnection.connect();

            BitmapFactory.Options options = new BitmapFactory.Options();

            // BitmapFactory keeps every inSampleSize-th pixel in each dimension, so 4 turns a
            // 1600x1200 image into 400x300; values below 1 act as 1.
            options.inSampleSize = inSampleSize;

            bitmap = BitmapFactory.decodeStream(httpURLConnection.getInputStream(), null, options);

            outputStream = new FileOutputStream(savedPictureFile);

            // decodeStream returns null for data it cannot decode, which makes this call throw;
            // the catch turns that into false and the finally deletes the partly written file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, outputStream);
            outputStream.flush();
            outputStream.close();

            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The file is deleted only when it was opened here, so a failure before that point
                // leaves any existing file untouched.
                if (!isSuccess) {
                    savedPictureFile.delete();
                }
            }

            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return isSuccess;
    }

    /**
     * Opens the connection for the URL without connecting. With SSL enabled the result is cast to
     * HttpsURLConnection, so an http URL here throws ClassCastException, which each invoke method
     * catches as a failure.
     */
    private HttpURLConnection getConnection(URL url) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        HttpURLConnection httpURLConnection = null;

        if (isSupportSSL) {
            httpURLConnection = (HttpsURLConnection) url.openConnection();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Older devices get a fresh TLS context backed by the system trust store
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(sc.getSocketFactory());
            }
        } else {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        }

        return httpURLConnection;
    }
}
