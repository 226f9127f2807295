/*
 * Keeps per-user settings, addressed by namespace and key, both on the server and in
 * SharedPreferences named after the current user's username. Values are kept as Base64 text with a
 * timestamp. Reads compare local and server timestamps so the newer copy wins and is written to
 * the other side. Every method depends on Authentication's current user or SynapseSDK.AppContext,
 * so both must be ready first. Local entries use the keys ns+key+".DATA" and ns+key+".TIME".
 */
package com.tallavik.android.synapsesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tallavik.android.synapsesdk.cop.DeleteSettingRequest;
import com.tallavik.android.synapsesdk.cop.GetSettingRequest;
import com.tallavik.android.synapsesdk.cop.PutSettingRequest;
import com.tallavik.android.synapsesdk.cop.SettingListRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*package*/ class Storage {

	/**
	 * getBytes uses the platform default charset, matching the decoding in GetSettingAsString;
	 * note that the log line includes the full value.
	 */
	public static void SetSetting(String ns, String key, String data) throws CopException, InvalidTokenException {
		Logger.i("Storage", "Setting ".concat(ns).concat("/").concat(key).concat(" = ").concat(data));
		SetSetting(ns, key, data.getBytes());
	}

	/**
	 * Ints are stored as decimal text, so 42 is saved as the Base64 of "42" and GetSettingAsInt
	 * can parse it back.
	 */
	public static void SetSetting(String ns, String key, int data) throws CopException, InvalidTokenException {
		Logger.i("Storage", "Setting ".concat(ns).concat("/").concat(key).concat(" = ").concat(String.valueOf(data)));
		SetSetting(ns, key, String.valueOf(data));
	}

	public static void SetSetting(String ns, String key, byte[] data) throws CopException, InvalidTokenException {
		// The device time is only kept when the server call fails; on success the server's
		// timestamp replaces it, so both copies carry the same time.
		Date now = new Date();
		long timestamp = now.getTime();

		String dataStr = Base64.encodeToString(data, Base64.DEFAULT);
		// Only CopException is caught, so an InvalidTokenException from the server call propagates
		// and nothing is written locally.
		try {
			timestamp = SetSettingServer(ns, key, dataStr);
			SetSettingLocal(ns, key, dataStr, timestamp);
		} catch (CopException copEx) {
			// Set locally and then rethrow the exception we got from the server
			SetSettingLocal(ns, key, dataStr, timestamp);
			throw copEx;
		}
	}

	public static String GetSettingAsString(String ns, String key) throws CopException, InvalidTokenException {
		byte[] ret = GetSettingAsBytes(ns, key);
		if (ret == null) {
			return null;
		}
		return new String(ret);
	}

	/**
	 * Returns 0 both for a missing setting and for text that does not parse, so callers cannot
	 * tell those cases from a stored 0.
	 */
	public static int GetSettingAsInt(String ns, String key) throws CopException, InvalidTokenException {
		String ret = GetSettingAsString(ns, key);
		int val = 0;
		if (ret != null) {
			try {
				val = Integer.parseInt(ret);
            } catch (Exception e) {
				Logger.e("Storage", "Failed to convert " + ret + " to an int", e);
			}
		}

		return val;
	}

	/**
	 * Returns null when no server or local value is available. Otherwise the stored text
	 * is Base64-decoded.
	 */
	public static byte[] GetSettingAsBytes(String ns, String key) throws CopException, InvalidTokenException {
		String ret = GetRawSetting(ns, key);
		if (ret == null) {
			return null;
		}
		return Base64.decode(ret, Base64.DEFAULT);
	}

	/**
	 * The server's list is returned directly; no local copy is read or updated.
	 */
	public static List<Setting> GetSettingList(String ns, String prefix) throws CopException, InvalidTokenException {
		SettingListRequest httpGet = new SettingListRequest(Authentication.getInstance().GetCurrentUser(), ns, prefix);

		List<Setting> settingList;
		if (!httpGet.Execute()) {
			if (httpGet.GetResponse().GetFirstError() == CopException.CopError.GET_SETTING_LIST_FAILED.GetErrorCode()) {
				// A missing list is returned as an empty one
				settingList = new ArrayList<Setting>();
			} else if (httpGet.GetResponse().IsTokenValid()) {
				throw new CopException(httpGet.GetResponse());
			} else {
				throw new InvalidTokenException();
			}
		} else {
			settingList = httpGet.GetResponse().GetSettings();
		}
		
		return settingList;
	}
	
	/**
	 * Unlike GetRawSetting, any server failure with a valid token falls back to the local value
	 * without throwing. The result is tagged LOCAL or SERVER, holds the stored Base64 text
	 * undecoded, and is null when no value was found.
	 */
	public static SettingData GetSettingNew(String ns, String key) throws InvalidTokenException {
		SettingData data = null;
		GetSettingRequest getSettingRequest = new GetSettingRequest(Authentication.getInstance().GetCurrentUser(), ns, key);
		if (!getSettingRequest.Execute()) {
			if (!getSettingRequest.GetResponse().IsTokenValid()) {
				throw new InvalidTokenException();
			}
			Logger.i("Storage", "Server setting not found");
			String value = GetSettingLocal(ns, key);
			if (value != null) {
				data = new SettingData(value, SettingData.SettingSource.LOCAL);
			}
		} else {
			// A missing local time reads as 0, so for example a server time of 1700 with no local
			// entry takes the server-newer branch.
			long localTimestamp = GetLocalTime(ns, key);
			long serverTimestamp = getSettingRequest.GetResponse().GetTimestamp();

			Logger.i("Storage", "Local time: " + localTimestamp + "  Server time:" + serverTimestamp);
			if (localTimestamp > serverTimestamp) {
				Logger.i("Storage", "Local setting is newer");
				String value = GetSettingLocal(ns, key);
				// Push local to the server.
				try {
					// A failed push is only logged, and the local value is still returned.
					SetSettingServer(ns, key, value);
				} catch (Exception e) {
					Logger.e("Storage", "Failed to update server with new setting.", e);
				}
				data = new SettingData(value, SettingData.SettingSource.LOCAL);
			} else if (localTimestamp < serverTimestamp) {
				Logger.i("Storage", "Server setting is newer");
				byte[] serverBytes = getSettingRequest.GetResponse().GetData();
				if (serverBytes == null) {
					Logger.e("Storage", "Failed to retrieve setting data from server");
				} else {
					String value = new String(serverBytes);
					// Saving with the server's timestamp makes the next call see equal times and
					// take the last branch.
					SetSettingLocal(ns, key, value, getSettingRequest.GetResponse().GetTimestamp());
					data = new SettingData(value, SettingData.SettingSource.SERVER);
				}
			} else {
				Logger.i("Storage", "Settings are the same; using local setting.");
				// With equal times the local text is used even when it is null, for example a
				// server time of 0 and no local entry.
				String value = GetSettingLocal(ns, key);
				data = new SettingData(value, SettingData.SettingSource.LOCAL);
			}
		}
		
		return data;
	}

	/**
	 * The local copy is removed first, so it is gone even if the server delete then fails. On an
	 * invalid token the token is refreshed and the whole delete is retried. A GET_SETTING_FAILED
	 * error, meaning the setting is absent, is treated as success.
	 */
	public static void DeleteSetting(String ns, String key) throws InvalidTokenException, CopException
	{
		// Delete from local
		DeleteSettingLocal(ns, key);

		// Delete from server
		DeleteSettingRequest delReq = new DeleteSettingRequest(Authentication.getInstance().GetCurrentUser(), ns, key );

		if (!delReq.Execute())
		{
			// Bad token. Refresh and try request again.
			if (!delReq.GetResponse().IsTokenValid())
			{
				boolean rt = SynapseSDK.GetInstance().RefreshToken() == RefreshTokenResponse.SUCCESS;
				if (!rt)
				{
					throw new InvalidTokenException();
				}
				DeleteSetting( ns, key );
			}
			// Swallow if setting does not exist
			else if (! (delReq.GetResponse().GetFirstError() == CopException.CopError.GET_SETTING_FAILED.GetErrorCode()))
			{
				throw new CopException( delReq.GetResponse() );
			}
		}
	}

	/**
	 * Only GET_SETTING_FAILED falls back to the local value, and other failures throw. On success
	 * a strictly newer local copy is pushed to the server; otherwise the server data is saved
	 * locally with the server's timestamp. Returns Base64 text, or null.
	 */
	private static String GetRawSetting(String ns, String key) throws CopException, InvalidTokenException {
		String retVal = null;

		GetSettingRequest httpGet = new GetSettingRequest(Authentication.getInstance().GetCurrentUser(), ns, key);
		if (!httpGet.Execute()) {
			if (httpGet.GetResponse().GetFirstError() == CopException.CopError.GET_SETTING_FAILED.GetErrorCode()) {
				Logger.i("Storage", "Server setting not found");
				retVal = GetSettingLocal(ns, key);
			} else if (httpGet.GetResponse().IsTokenValid()) {
				throw new CopException(httpGet.GetResponse());
			} else {
				throw new InvalidTokenException();
			}
		} else if (IsLocalNewer(ns, key, httpGet.GetResponse().GetTimestamp())) {
			Logger.i("Storage", "Local setting is newer");
			retVal = GetSettingLocal(ns, key);
			// Push local to the server.
			try {
				SetSettingServer(ns, key, retVal);
			} catch (Exception e) {
				Logger.e("Storage", "Failed to update server with new setting.", e);
			}
		} else {
			Logger.i("Storage", "Server setting is newer");
			byte[] serverBytes = httpGet.GetResponse().GetData();
			// A successful response with no data leaves retVal null, so the caller sees no
			// setting.
			if (serverBytes == null) {
				Logger.e("Storage", "Failed to retrieve setting data from server");
			} else {
				retVal = new String(serverBytes);
				SetSettingLocal(ns, key, retVal, httpGet.GetResponse().GetTimestamp());
			}
		}
	
		return retVal;
	}

	private static String GetSettingLocal(String ns, String key) {
		String retVal = null;

		Context context = SynapseSDK.AppContext;
		// For example, namespace "app" and key "theme" read the entry "apptheme.DATA".
		String ds = ns.concat(key).concat(".DATA");
		
		SharedPreferences sp = context.getSharedPreferences(Authentication.getInstance().GetCurrentUser().GetUsername(), Context.MODE_PRIVATE);
		retVal = sp.getString(ds, null);

		return retVal;
	}
	
	private static void SetSettingLocal(String ns, String key, String data, long timestamp) {
		Context context = SynapseSDK.AppContext;
		String ds = ns.concat(key).concat(".DATA");
		String ts = ns.concat(key).concat(".TIME");

		SharedPreferences sp = context.getSharedPreferences(Authentication.getInstance().GetCurrentUser().GetUsername(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(ds, data);
		edit.putLong(ts, timestamp);
		// commit writes synchronously and applies both entries together, keeping data and time
		// paired.
		edit.commit();
	}

	private static long SetSettingServer(String ns, String key, String data) throws CopException, InvalidTokenException {
		// The 0 is only a starting value: every path either throws or replaces it with the
		// server's timestamp.
		long timestamp = 0;
		PutSettingRequest httpPut = new PutSettingRequest(Authentication.getInstance().GetCurrentUser(), ns, key, data);
		if (!httpPut.Execute()) {
			if (httpPut.GetResponse().IsTokenValid()) {
				throw new CopException(httpPut.GetResponse());
			} else {
				throw new InvalidTokenException();
			}
		} else {
			// The server will have done the timestamp for us.
			timestamp = httpPut.GetResponse().GetRequestStatus().Timestamp;
		}

		return timestamp;
	}


	
	private static void DeleteSettingLocal(String ns, String key)
	{
		Context context = SynapseSDK.AppContext;
		String ds = ns.concat(key).concat(".DATA");
		String ts = ns.concat(key).concat(".TIME");
		
		SharedPreferences sp = context.getSharedPreferences(Authentication.getInstance().GetCurrentUser().GetUsername(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.remove(ds);
		edit.remove(ts);
		edit.commit();
	}

	/**
	 * Only a strictly greater local time counts; any exception is logged and treated as not newer,
	 * so the server copy wins.
	 */
	private static boolean IsLocalNewer(String ns, String key, long serverTimeStamp) {
		boolean isNewer = false;

		try {
			Context context = SynapseSDK.AppContext;
			String ts = ns.concat(key).concat(".TIME");
			
			SharedPreferences sp = context.getSharedPreferences(Authentication.getInstance().GetCurrentUser().GetUsername(), Context.MODE_PRIVATE);
			long localTimeStamp = sp.getLong(ts, 0);
			Logger.i("Storage", "Local time: " + localTimeStamp + "  Server time:" + serverTimeStamp);
			if (localTimeStamp > serverTimeStamp) {
				isNewer = true;
			}

		} catch (Exception e) {
			Logger.e("Storage", "IsLocalNewer Failed", e);
		}

		return isNewer;
	}

	/**
	 * Returns 0 when no local time is stored or when reading it fails.
	 */
	private static long GetLocalTime(String ns, String key) {
		long returnValue = 0;

		try {
			Context context = SynapseSDK.AppContext;
			String ts = ns.concat(key).concat(".TIME");
			
			SharedPreferences sp = context.getSharedPreferences(Authentication.getInstance().GetCurrentUser().GetUsername(), Context.MODE_PRIVATE);
			returnValue = sp.getLong(ts, 0);
		} catch (Exception e) {
			Logger.e("Storage", "IsSameTime Failed", e);
		}

		return returnValue;
	}
}
