/*
 * Parses a token endpoint reply into a Token on success, or into OAuth error fields with a numeric
 * code on failure. Text that is not JSON is handed to CopResponse, and that result can then be
 * inspected through GetCopError. isSuccess is set only by Parse and stays false until a reply
 * without an error key is parsed.
 */
package com.tallavik.android.synapsesdk.cop;

import android.text.TextUtils;

import com.tallavik.android.synapsesdk.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponse
{
	private static final String TAG = TokenResponse.class.getSimpleName();
	private Token					m_token;
	public static final int ERR_REQUEST = 0;
	public static final int ERR_GRANT = 1;
	public static final int ERR_UNAUTHORIZED = 2;
	public static final int ERR_ACCESS = 3;
	public static final int ERR_UNSUPP_RESPONSE = 4;
	public static final int ERR_SCOPE = 5;
	public static final int ERR_SERVER = 6;
	public static final int ERR_TEMP_UNAVAILABLE = 7;
	private int m_ErrorCode;
	private String					m_ErrorUri;
	private String					m_Error;
	private String					m_ErrorDescription;
	private boolean             isSuccess;
	private CopResponse         m_copError;
	
	public Token GetToken()
	{
		return m_token;
	}

	public String GetError()
	{
		return m_Error;
	}

	public void SetError(String s) { m_Error = s; }

	public CopResponse GetCopError()
	{
		return m_copError;
	}


	public String GetErrorDescription()
	{
		return m_ErrorDescription;
	}

	public String GetErrorUri()
	{
		return m_ErrorUri;
	}
	
	public int GetErrorCode()
	{
		return m_ErrorCode;
	}
	
	public TokenResponse()
	{
	}
	
	protected void Parse(String jsonResponse) throws JSONException
	{
		// Null or empty input is only logged, leaving isSuccess and every field unchanged.
		if(!TextUtils.isEmpty(jsonResponse))
		{
			JSONObject tokenJson = null;

			try
			{
				tokenJson = new JSONObject(jsonResponse);
			}
			catch (JSONException e)
			{
				m_copError = new CopResponse();
				m_copError.Parse(jsonResponse);
				// If CopResponse reports success for the non-JSON text, tokenJson stays null and
				// nothing further is set, so isSuccess keeps its prior value.
				if (!m_copError.IsSucces()){
					isSuccess = false;
					return;
				}

			}

			if(tokenJson!=null)
			{
				if (tokenJson.has("error"))
				{
					m_Error = tokenJson.optString("error");
					m_ErrorDescription = tokenJson.optString("error_description");
					m_ErrorUri = tokenJson.optString("error_uri");
					// An error string not listed here leaves m_ErrorCode unchanged, which on a
					// fresh object is 0, the same value as ERR_REQUEST.
					switch (m_Error) {
						case "invalid_request":
							m_ErrorCode = ERR_REQUEST;
							break;
						case "invalid_grant":
							m_ErrorCode = ERR_GRANT;
							break;
						case "unauthorized_client":
							m_ErrorCode = ERR_UNAUTHORIZED;
							break;
						case "access_denied":
							m_ErrorCode = ERR_ACCESS;
							break;
						case "unsupported_response_type":
							m_ErrorCode = ERR_UNSUPP_RESPONSE;
							break;
						case "invalid_scope":
							m_ErrorCode = ERR_SCOPE;
							break;
						case "server_error":
							m_ErrorCode = ERR_SERVER;
							break;
						case "temporarily_unavailable":
							m_ErrorCode = ERR_TEMP_UNAVAILABLE;
					}
					isSuccess = false;
				} else {
					// Any JSON without an error key counts as success and is read as a token, even
					// if it carries no access_token.
					m_token = new Token(tokenJson);
					isSuccess = true;
				}
			}
		} else {
			Logger.e(TAG, "Token is null or empty");
		}
	}

	public boolean IsSuccess() { return isSuccess; }
}
