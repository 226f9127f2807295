package com.tallavik.android.synapsesdk.cop;

import com.tallavik.android.synapsesdk.HttpUtility;
import com.tallavik.android.synapsesdk.Logger;

import java.net.URLEncoder;

import okhttp3.Request;

public class CheckRazerIdRequest {

    private static CheckRazerIdRequest instance = null;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static CheckRazerIdRequest getInstance() {
        if (instance == null) {
            instance = new CheckRazerIdRequest();
        }
        return instance;
    }

    private CheckRazerIdRequest() {

    }

    /**
     * Returns false only when the reply is exactly "0". Any other reply, and any exception, yields
     * true. RazerId is URL-encoded before being appended to the query string.
     */
    public boolean CheckRazerId(String RazerId)
    {
        boolean ret = true;

        try {

            String url = CopRequest.URL.concat("/check?rzrid=").concat(URLEncoder.encode(RazerId, "UTF-8"));

            Request.Builder builder = OAuthRequest.createRequestBuilder().url(url);

            Request request = builder.build();
            String responseStr = HttpUtility.getInstance().getStringResponse(request);
            if (responseStr.equals("0"))
                ret = false;
        } catch (Exception ex) {
            Logger.e("CheckRazerIdRequest", "CheckRazerId failed", ex);
        }
        return ret;
    }
}
