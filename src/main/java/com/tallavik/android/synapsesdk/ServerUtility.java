/*
 * Static helpers that build form request headers and GET URLs with query strings using Apache
 * HttpClient classes.
 */
package com.tallavik.android.synapsesdk;

import com.tallavik.android.synapsesdk.cop.CopRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class ServerUtility {

	/**
	 * Builds a new array on each call with the form content type and the shared
	 * CopRequest.USER_AGENT value.
	 */
	public static Header[] getFormHeaders() {
		List<Header> headerList = new ArrayList<Header>();

		headerList.add(new BasicHeader("CONTENT_TYPE", "application/x-www-form-urlencoded"));
		headerList.add(new BasicHeader("USER_AGENT", CopRequest.USER_AGENT));

		Header[] headers = new Header[headerList.size()];
		return headerList.toArray(headers);
	}

    static protected String getUrl(String baseUrl, long startIndex, long entryWindow) {
        List<NameValuePair> qparams = new LinkedList<NameValuePair>();
        qparams.add(new BasicNameValuePair("start_time", String.valueOf(startIndex)));
        qparams.add(new BasicNameValuePair("end_time", String.valueOf(entryWindow)));

        return getUrl(baseUrl, qparams);
    }

	public static String getUrl(String baseUrl, List<NameValuePair> qparams) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		// A base ending in '?' is used as is, so no second '?' is added before the encoded pairs.
		if (!baseUrl.endsWith("?")) {
			sb.append('?');
		}
		// format joins pairs with '&' and form-encodes names and values as UTF-8, so a space
		// becomes '+'.
		sb.append(URLEncodedUtils.format(qparams, "utf-8"));
		return sb.toString();
	}
}
