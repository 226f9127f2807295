/*
 * Writes one debug line before each call goes down the chain and one after it returns.
 */
package com.tallavik.android.synapsesdk.interceptor;

import com.tallavik.android.synapsesdk.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call's method, URL, status and time; the request and reply pass unchanged.
 */
public class LoggingInterceptor implements Interceptor
{
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();
        long start = System.nanoTime();
        Logger.d("LoggingInterceptor", request.method() + " " + request.url());
        Response response = chain.proceed(request);
        // Nanoseconds divided by 1,000,000 give whole milliseconds, truncated: 2,700,000 ns logs
        // as 2 ms. If proceed throws, this line is never reached.
        Logger.d("LoggingInterceptor", response.code() + " " + request.url() + " in " + (System.nanoTime() - start) / 1000000 + " ms");
        return response;
    }
}
