/*
 * Sends REST requests over HTTPS with OkHttp. The constructor builds one client and one reusable
 * Request.Builder. sendRequest logs the call with the Authorization value masked, builds a Request
 * through makeRequest and enqueues it. OkHttp's callback then passes the HTTP status code and body
 * text to the RestServiceListener. Network errors and body-read errors are reported as status -2
 * with an empty body.
 */
package com.velvatec.portal.service.cloud;

import com.velvatec.libcore.log.LogManager;

import java.io.IOException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class HttpChannel implements ChannelBase {

    /**
     * Created once in initHttpClient and shared by every request, so all calls use the same
     * connection pool and TLS setup.
     */
    private OkHttpClient mHttpClient;
    /**
     * A single builder is reused for every request; makeRequest is synchronized because it mutates
     * this shared state before build().
     */
    private Request.Builder mBuilder;

    public HttpChannel() {
        initHttpClient();
    }

    @Override
    public void sendRequest(String verb, String url, Map<String, String> headers, String jsonData, final RestServiceListener listener) {
        // Keep the auth token out of the log
        Map<String, String> loggedHeaders = new LinkedHashMap<>(headers);
        // The masked copy is only for logging; the original map, token included, still goes to
        // makeRequest. A null headers map fails at the copy with a NullPointerException.
        if (loggedHeaders.containsKey("Authorization")) {
            loggedHeaders.put("Authorization", "***");
        }
        // When the URL contains /guest/pending, both the request and its response are logged at
        // verbose level instead of info and debug, which keeps them out of normal logs.
        if (!url.contains("/guest/pending")) {
            Timber.i("Send http request.");
            Timber.d("Method: %s, URL: %s, header: %s, data: %s",
                    verb, url, loggedHeaders.toString(), jsonData);
        } else {
            Timber.v("Send http request.");
            Timber.v("Method: %s, URL: %s, header: %s, data: %s",
                    verb, url, loggedHeaders.toString(), jsonData);
        }

        Request req = makeRequest(verb, url, headers, jsonData);

        // enqueue returns at once. Exactly one of the two callbacks below runs later, on an OkHttp
        // worker thread rather than the main thread.
        mHttpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Timber.e(LogManager.getStackString(e));
                // Connection, timeout and cancellation errors map to -2, the same value as
                // RestService.FAIL_TIMEOUT, with an empty body.
                listener.onRequestResult(-2, "");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {

                    // Any HTTP status, including 4xx and 5xx, reaches the listener with its raw
                    // code; only a failure while reading the body turns into -2.
                    String content = response.body().string();
                    if (!response.request().url().toString().contains("/guest/pending")) {
                        Timber.i("Get http response.");
                        Timber.d("response: %s, status: %d, response: %s", response.request().url().toString(), response.code(), content);
                    } else {
                        Timber.v("Get http response.");
                        Timber.v("response: %s, status: %d, response: %s", response.request().url().toString(), response.code(), content);
                    }
                    listener.onRequestResult(response.code(), content);
                } catch (IOException ex) {
                    Timber.e(LogManager.getStackString(ex));
                    listener.onRequestResult(-2, "");
                }
            }
        });
    }

    private synchronized Request makeRequest(String verb, String url, Map<String, String> headers, String jsonData) {

        Request request;
        // Headers.of replaces every header the previous request left on the shared builder, so
        // headers never carry over between calls; it rejects null names or values.
        mBuilder.headers(Headers.of(headers));
        // verb must be one of the full names. The one-letter Bluetooth codes fall to the default
        // branch and throw. For example, RestService.post with overrideSmds false passes POST and
        // reaches the post branch.
        switch (verb) {
            case RestService.VERB_GET:
                request = mBuilder.url(url)
                        .get()
                        .build();
                break;
            // DELETE, PUT and POST all send jsonData as the request body with a UTF-8 JSON media
            // type.
            case RestService.VERB_DELETE: {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, jsonData);
                request = mBuilder.url(url)
                        .delete(body)
                        .build();
                break;
            }
            case RestService.VERB_PUT: {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, jsonData);
                request = mBuilder.url(url)
                        .put(body)
                        .build();
                break;
            }
            case RestService.VERB_POST: {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, jsonData);
                request = mBuilder.url(url)
                        .post(body)
                        .build();
                break;
            }
            default:
                throw new UnsupportedOperationException("Unsupported method: " + verb);
        }
        return request;
    }

    private void initHttpClient() {
        try {
            // Use the platform's default trust store and hostname verification
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Takes the first trust manager and casts it to X509TrustManager. OkHttp needs that
            // trust manager alongside the custom socket factory, so the same instance goes to
            // both.
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLSocketFactory sslSocketFactory = new TlsSocketFactory(new TrustManager[]{trustManager});
            // Redirects are not followed, so a 3xx response reaches the listener as its own status
            // code and body.
            mHttpClient = new OkHttpClient.Builder()
                    .followRedirects(false)
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .build();
            mBuilder = new Request.Builder();
        } catch (Exception ex) {

            // Setup errors are only logged; the constructor still returns normally.
            Timber.e("initHttpClient exception, ex : " + ex);
            Timber.e(LogManager.getStackString(ex));

        }
    }
}
