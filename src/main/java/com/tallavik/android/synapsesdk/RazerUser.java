package com.tallavik.android.synapsesdk;

import android.accounts.Account;

import com.tallavik.android.synapsesdk.cop.LoginResponse;
import com.tallavik.android.synapsesdk.cop.Token;

/**
 * The razer user is the current user who is logged on to the device. The razer
 * user provides user specific information such as the username and server ID.
 *
 *
 */
public class RazerUser implements IRazerUser {
	private String m_username;
	private String m_id;
	private String m_token;
	private String m_serverIp;
	private Token m_oauth_token;
	private Account m_account;

	/**
	 * Creates a razer user object
	 * 
	 * @param sessionToken
	 * @param id
	 * @param account
	 */
	RazerUser(String sessionToken, String id, Account account) {
		m_id = id;
		m_token = sessionToken;
		m_username = account.name;
		m_account = account;
		m_oauth_token = null;
	}

	/**
	 * Creates a razer user with the following information
	 * 
	 * @param id
	 * @param sessionToken
	 * @param userName
	 * @param oAuthToken
	 * @param account
	 */
	public RazerUser(String id, String sessionToken, String userName, Account account, Token oAuthToken) {
		// The server IP stays null with this constructor.
		m_id = id;
		m_token = sessionToken;
		m_username = userName;
		m_account = account;
		m_oauth_token = oAuthToken;
	}

	/**
	 * Creates a razer user with the following information
	 * 
	 * @param loginResponse
	 * @param userName
	 * @param oAuthToken
	 */
	public RazerUser(LoginResponse loginResponse, String userName, Token oAuthToken) {
		// Only this constructor sets the server IP, and the account stays null. loginResponse and
		// its request status must be non-null.
		m_id = loginResponse.GetServerId();
		m_token = loginResponse.GetToken();
		m_serverIp = loginResponse.GetRequestStatus().Server;
		m_username = userName;
		m_oauth_token = oAuthToken;
	}

	@Override
	public String GetId() {
		return m_id;
	}

	@Override
	public String GetToken() {
		return m_token;
	}

	@Override
	public String GetUsername() {
		return m_username;
	}

	@Override
	public String GetServerIp() {
		return m_serverIp;
	}

	@Override
	public Account GetAccount() {
		return m_account;
	}

	@Override
	public boolean IsOnline() {
		// A session token of exactly "Offline" marks an offline user. The token must be non-null.
		return m_token.equals("Offline") == false;
	}

	@Override
	public Token GetOAuthToken() {
		return m_oauth_token;
	}
}
