/*
 * Stores and looks up social-network ids for the current user through Cop search requests. Both
 * methods execute a request for Authentication's current user and turn a failure into CopException
 * when the token is still valid, or InvalidTokenException when it is not.
 */
package com.tallavik.android.synapsesdk;

import com.tallavik.android.synapsesdk.cop.SearchGetRequest;
import com.tallavik.android.synapsesdk.cop.SearchPutRequest;

import java.util.List;
import java.util.Map;

/*package*/ class SocialSearch {

	/*package*/ static void Put(SocialProvider profider, String socialId) throws CopException, InvalidTokenException {
		SearchPutRequest httpPut = new SearchPutRequest(Authentication.getInstance().GetCurrentUser(), profider, socialId);
		if (!httpPut.Execute()) {
			if (httpPut.GetResponse().IsTokenValid()) {
				throw new CopException(httpPut.GetResponse());
			} else {
				throw new InvalidTokenException();
			}
		}
	}
	
	/*package*/ static Map<String, String> Get(SocialProvider profider, List<String> socialIds) throws CopException, InvalidTokenException {
		SearchGetRequest httpGet = new SearchGetRequest(Authentication.getInstance().GetCurrentUser(), profider, socialIds);
		if (!httpGet.Execute()) {
			if (httpGet.GetResponse().IsTokenValid()) {
				throw new CopException(httpGet.GetResponse());
			} else {
				throw new InvalidTokenException();
			}
		}
		
		// Reached only after a successful request, so the map comes from a good response.
		return httpGet.GetResponse().GetItems();
	}
	
}
