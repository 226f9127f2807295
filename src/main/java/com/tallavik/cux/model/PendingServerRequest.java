/*
 * Describes an HTTP request to be sent later: its URL, an optional body, headers, a GET or POST
 * type code, and whether a bearer token header should be added. Instances are filled only through
 * the nested Builder, because the setters are private. The Builder is set field by field or read
 * from a JSON object with the same keys. build is the single check point: it rejects a missing URL
 * or an unset type before copying the builder's values into a new request.
 */
package com.tallavik.cux.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingServerRequest {
    private static final String KEY_BODY = "body";
    public static final java.lang.String KEY_HEADERS = "headers";
    private static final String KEY_URL = "url";

    /**
     * Type codes; -1, the unset value in both classes, makes build fail.
     */
    public static final int REQUEST_TYPE_POST = 0;
    public static final int REQUEST_TYPE_GET = 1;
    private static final String KEY_REQUEST_TYPE = "request_type";
    private String mBody, mUrl;
    private java.util.HashMap<java.lang.String,java.lang.String> mHeaders;
    private int mRequest_type = -1;
    private static final String KEY_INJECT_ACCESS_TOKEN = "inject_access_token";
    private boolean mInjectBearerAccesTokenHeader = false;

    private void setRequestType(int request_type) {
        mRequest_type = request_type;
    }

    private void setBody(String job) {
        mBody = job;
    }

    private void setUrl(String url) {
        mUrl = url;
    }

    private void setHeaders(HashMap<String, String> headers) {
        mHeaders = headers;
    }

    private void setIsInjectBearerAccessToken(boolean isInjectBearerAccessToken) {
        mInjectBearerAccesTokenHeader = isInjectBearerAccessToken;
    }

    public boolean isInjectBearerAccessTokenHeader() {
        return mInjectBearerAccesTokenHeader;
    }

    /**
     * Returns the same map the builder held, not a copy; it is null when no headers were given.
     */
    public java.util.HashMap<java.lang.String,java.lang.String> getHeaders() {
        return mHeaders;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getBody() {
        return mBody;
    }

    public int getRequestType() {
        return mRequest_type;
    }

    public String toJsonString() {
        JSONObject job = new JSONObject();
        return job.toString();
    }

    /**
     * Use this class to construct a PendingServerRequest object
     *
     */
    public static class Builder {

        private String bbody;
        private HashMap<String, String> bheaders;
        private String burl;
        private int brequest_type = -1;
        private boolean binjectBearerAccesTokenHeader = false;

        public Builder() {

        }

        /**
         * Missing or mistyped keys are logged and skipped one by one; for example, JSON without
         * request_type keeps -1, so build later throws.
         */
        public Builder(JSONObject job) {
            try {
                bbody = job.getString(KEY_BODY);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                burl = job.getString(KEY_URL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                brequest_type = job.getInt(KEY_REQUEST_TYPE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                binjectBearerAccesTokenHeader = job.getBoolean(KEY_INJECT_ACCESS_TOKEN);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Headers may be one object of name-value pairs, or an array of such objects merged in
            // order. A repeated name keeps the last value, so [{"A":"1"},{"A":"2"}] yields A=2.
            // Any other value type leaves an empty map.
            if (job.has(KEY_HEADERS)) {
                bheaders = new HashMap<>();
                try {
                    if (job.get(KEY_HEADERS).getClass().equals(JSONObject.class)) {
                        JSONObject thisJob = job.getJSONObject(KEY_HEADERS);
                        Iterator<String> keys = thisJob.keys();
                        while (keys.hasNext()) {
                            String thisKey = keys.next();
                            bheaders.put(thisKey, thisJob.getString(thisKey));
                        }
                    } else if (job.get(KEY_HEADERS).getClass().equals(JSONArray.class)) {
                        JSONArray jar = job.getJSONArray(KEY_HEADERS);
                        for (int ctr = 0; ctr < jar.length(); ctr++) {
                            JSONObject thisJob = jar.getJSONObject(ctr);
                            Iterator<String> keys = thisJob.keys();
                            while (keys.hasNext()) {
                                String thisKey = keys.next();
                                bheaders.put(thisKey, thisJob.getString(thisKey));
                            }
                        }
                    }


                } catch (JSONException e) {
                    // A failure partway through keeps the headers already read.
                    e.printStackTrace();
                }
            }
        }

        public Builder setUrl(String url) {
            burl = url;
            return this;
        }

        /**
         * Stores the caller's map itself, so later changes to it show up in the built request.
         */
        @SuppressWarnings("unchecked")
        public Builder setHeaders(HashMap headers) {
            bheaders = headers;
            return this;
        }

        public Builder setRequestType(int request_type) {
            brequest_type = request_type;
            return this;
        }

        public Builder setBody(String job) {
            bbody = job;
            return this;
        }

        public Builder setInjectAccessTokenHeader(boolean b) {
            binjectBearerAccesTokenHeader = b;
            return this;
        }
        public PendingServerRequest build() {
            PendingServerRequest pendingRequest = new PendingServerRequest();
            // RuntimeException is unchecked, so callers are not forced to catch it; body and
            // headers may still be null after these checks.
            if (burl == null) {
                throw new RuntimeException("url cant be null");
            }
            // Only the unset value -1 is rejected here.
            if (brequest_type == -1) {
                throw new RuntimeException("invalid request Type");
            }
            pendingRequest.setUrl(burl);
            pendingRequest.setBody(bbody);
            pendingRequest.setRequestType(brequest_type);
            pendingRequest.setHeaders(bheaders);
            pendingRequest.setIsInjectBearerAccessToken(binjectBearerAccesTokenHeader);

            return pendingRequest;
        }
    }

}
