/*
 * Account authentication for the SDK: registration, password login, third-party login, two-factor
 * login, token refresh, logout and login-id management. Each operation builds a request object,
 * calls Execute(), and then either returns data or maps the response to a typed exception.
 * Persisted state lives in shared preferences: an encrypted login response with its save time
 * (KEY_SSO_CREDENTIALS, KEY_LAST_LOGIN), an encrypted OAuth token JSON with its save time
 * (OAUTH_CREDENTIALS, KEY_LAST_OAUTH_LOGIN), the user id (UUID), and legacy encrypted
 * Username/Password/LoginType keys. The boolean login paths write these stores. The AuthData paths
 * hand an encrypted token back to the caller instead, but still save the session response whenever
 * they fetch a session token.
 */
package com.tallavik.android.synapsesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.synapsesdk.cop.AccountMergeRequest;
import com.tallavik.android.synapsesdk.cop.ChangePasswordRequest;
import com.tallavik.android.synapsesdk.cop.CopResponse;
import com.tallavik.android.synapsesdk.cop.GetBrowerCookieRequest;
import com.tallavik.android.synapsesdk.cop.IdapThirdParty;
import com.tallavik.android.synapsesdk.cop.LoginRequest;
import com.tallavik.android.synapsesdk.cop.LoginResponse;
import com.tallavik.android.synapsesdk.cop.LogoutRequest;
import com.tallavik.android.synapsesdk.cop.PasswordResetRequest;
import com.tallavik.android.synapsesdk.cop.RegisterRequest;
import com.tallavik.android.synapsesdk.cop.RequestVerificationRequest;
import com.tallavik.android.synapsesdk.cop.RevokeTokenRequest;
import com.tallavik.android.synapsesdk.cop.SSILinkRequest;
import com.tallavik.android.synapsesdk.cop.SSILoginRequest;
import com.tallavik.android.synapsesdk.cop.SSILoginResponse;
import com.tallavik.android.synapsesdk.cop.SendVerificationRequest;
import com.tallavik.android.synapsesdk.cop.SessionTokenRequest;
import com.tallavik.android.synapsesdk.cop.TFAAuthenticate;
import com.tallavik.android.synapsesdk.cop.Token;
import com.tallavik.android.synapsesdk.cop.TokenRefreshRequest;
import com.tallavik.android.synapsesdk.cop.TokenRequest;
import com.tallavik.android.synapsesdk.cop.TokenResponse;
import com.tallavik.android.synapsesdk.cop.UpdateLoginRequest;
import com.tallavik.android.synapsesdk.models.AuthData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.List;

import org.json.JSONException;

/**
 * Singleton whose only instance fields are the two timing constants; all login state is read from
 * and written to shared preferences on each call.
 */
class Authentication
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Authentication instance;
    /**
     * 1000*60*60*24 = 86,400,000 ms. It is the session-token lifetime in isValidSessionToken and
     * the unit of the 45-day refresh window in isValidRefreshToken.
     */
    private long dayInMills = 1000 * 60 * 60 * 24;
    /**
     * Added to the stored login time before elapsed time is measured, so a token counts as 1000 ms
     * younger than it is and each window is effectively one second longer.
     */
    private long offset = 1000;

    private Authentication()
    {
    }

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static final Authentication getInstance()
    {
        if (instance == null) {
            instance = new Authentication();
        }
        return instance;
    }

    /**
     * Wraps a generic failure payload (code 4003 and a message) in a CopResponse and always
     * throws. It never returns normally, so callers can treat a call to it as the end of their
     * path.
     */
    private static void callAuthenticationFailed() throws AuthenticationException
    {
        CopResponse response = new CopResponse();
        response.Parse(Utilities.getInstance().GetFailResponse(4003, "Invalid Authentication Token"));
        throw new AuthenticationException(response);
    }

    /**
     * On success returns the registration key from the V5 response, which RequestVerification can
     * later use in place of a logged-in user; any failed Execute becomes an
     * AuthenticationException carrying the server response.
     */
    public String Register(String email, String password, boolean newsletterSignup, String razerId, String nickname, String tosReadToken, String tosFinalToken) throws AuthenticationException
    {
        RegisterRequest request = new RegisterRequest(email, password, newsletterSignup, razerId, nickname, tosReadToken, tosFinalToken);

        if (!request.Execute())
        {
            throw new AuthenticationException(request.GetResponse());
        }
        else {
            return request.GetV5Response().GetRegistrationKey();
        }
    }

    /**
     * Overload with a confirmation password; it returns nothing and only throws when the request
     * fails.
     */
    public void Register(String email, String razerId, String nickname, String password1, String password2) throws AuthenticationException
    {
        RegisterRequest request = new RegisterRequest(email, razerId, nickname, password1, password2);

        if (!request.Execute())
            throw new AuthenticationException(request.GetResponse());
    }

    /**
     * Same success and failure handling as the token-based overload, but the request is built from
     * a SignupRequest.
     */
    public String Register(SignupRequest signupRequest) throws AuthenticationException
    {
        RegisterRequest request = new RegisterRequest(signupRequest);

        if (!request.Execute())
            throw new AuthenticationException(request.GetResponse());

        else
            return request.GetV5Response().GetRegistrationKey();
    }

    /**
     * Any failed request surfaces as CopException with the server response; success returns
     * silently.
     */
    public void resetPassword(String email) throws CopException
    {
        PasswordResetRequest request = new PasswordResetRequest(email);

        if (!request.Execute())
            throw new CopException(request.GetResponse());
    }

    /**
     * Persisting email login. An existing valid session first clears all three credential stores,
     * so the new user's data never mixes with the old. On success the UUID is stored and
     * OAuthLogin saves the session response and obtains a refresh token. On failure, a non-empty
     * registration key means the login id exists but is unverified; any other failure is an
     * AuthenticationException.
     */
    public boolean Login(String username, String password, boolean saveCredentials, int version) throws AuthenticationException, LoginIDNotVerifiedException, IOException
    {
        //if already logged in, clear the saved credentials.
        if(isLoggedin()){
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }

        LoginRequest request = new LoginRequest(username, password, LoginType.Email, version);

        if (request.Execute())
        {
            // The user object is built only to read the id from the response; no OAuth token is
            // attached at this point.
            IRazerUser mCurrentUser = new RazerUser(request.GetResponse(), username, null);
            if(!TextUtils.isEmpty(mCurrentUser.GetId())){
                SynapseSharedPrefHelper.saveData("UUID", mCurrentUser.GetId());
            }
            // True when no OAuth client id is configured or a refresh token was fetched and saved;
            // false when the token request was rejected.
            return OAuthLogin(request.GetResponse().GetRawResponse());
        }

        if (!TextUtils.isEmpty(request.GetResponse().GetRegistrationKey()))
            throw new LoginIDNotVerifiedException(request.GetResponse());

        throw new AuthenticationException(request.GetResponse());
    }

    /**
     * AuthData-returning email login that writes no preferences itself. A successful response can
     * still demand a second factor. Otherwise the session token is exchanged for a refresh token,
     * and the token's JSON is encrypted into AuthData with the login type OAUTH and the current
     * time. BadRequest, ServerError, Unknown and InvalidToken errors from the token exchange pass
     * through unchanged.
     */
    public AuthData Login(String username, String password, int version, String machineId, String tosReadToken, String tosFinalToken) throws AuthenticationException, LoginIDNotVerifiedException, InvalidTokenException, BadRequestException, ServerErrorException, UnknownException, Requires2FaException, IOException, RequiresTOSException
    {
        LoginRequest request = new LoginRequest(username, password, LoginType.Email, version, machineId, tosReadToken, tosFinalToken);

        if (request.Execute()) {
            String razerId = request.GetResponse().GetServerId();
            String sessionToken = request.GetResponse().GetToken();

            if (request.GetResponse() != null) {
                String response = request.GetResponse().GetRawResponse();

                // A body containing "auth-opts" means a second factor is required even though
                // Execute succeeded. The exception keeps the raw body and username so the caller
                // can continue with Login2FASMS or Login2FAAuthenticatore.
                if(response != null && response.contains("auth-opts")) {
                    Requires2FaException requires2FaException = new Requires2FaException(response, username);
                    throw requires2FaException;
                }
            }

            // Refresh-token and encryption failures are each turned into an
            // AuthenticationException with code -1 and a message, so callers see one exception
            // type for them.
            try {

                Token t = getRefreshToken(razerId, sessionToken);

                // Argument order: id, session token, registration key, raw response, encrypted
                // token JSON, login type name, creation time.
                return new AuthData(razerId, sessionToken, request.GetResponse().GetRegistrationKey(), request.GetResponse().GetRawResponse(), Encryptor.Encrypt(t.getJsonString()), LoginType.OAUTH.name(), System.currentTimeMillis());
            } catch (InvalidRefreshTokenException irte) {
                irte.printStackTrace();
                CopResponse errorResponse = new CopResponse();
                errorResponse.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to get refresh token."));
                throw new AuthenticationException(errorResponse);
            } catch (GeneralSecurityException gse) {
                gse.printStackTrace();
                CopResponse errorResponse = new CopResponse();
                errorResponse.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to encrypt OAuth credentials (GeneralSecurityException)."));
                throw new AuthenticationException(errorResponse);
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
                CopResponse errorResponse = new CopResponse();
                errorResponse.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to encript OAuth credentials (UnsupportedEncodingException."));
                throw new AuthenticationException(errorResponse);
            }
        } else {
            // Failure order: a registration key gives LoginIDNotVerifiedException; otherwise a raw
            // body containing "4598" gives RequiresTOSException with that body, so the caller can
            // retry with tosReadToken and tosFinalToken; anything else is an
            // AuthenticationException.
            if (!TextUtils.isEmpty(request.GetResponse().GetRegistrationKey()))
                throw new LoginIDNotVerifiedException(request.GetResponse());
            else if (request != null && request.GetResponse() != null && request.GetResponse().GetRawResponse() != null) {
                String responseString = request.GetResponse().GetRawResponse();
                if (responseString.contains("4598")) {
                    throw new RequiresTOSException(responseString);
                }
            }

            throw new AuthenticationException(request.GetResponse());
        }

    }


    /**
     * Delegates entirely to the request, and its execute result is returned as is.
     */
    public String getUserBrowserCookie(String accessToken, String clientID, String uuid) throws WSException, UnauthorizedException,IOException, InvalidAccessTokenException, UsageException, Requires2FaException {
        GetBrowerCookieRequest getBrowerCookieRequest = new GetBrowerCookieRequest(accessToken,clientID,uuid);
        return getBrowerCookieRequest.execute();
    }

    /**
     * Returns the link response on success; on failure throws a plain Exception holding only the
     * status message.
     */
    public SSILoginResponse linkAccount(String link_key, String token, String uuid,String clientId,String totp) throws Exception {
        SSILinkRequest ssiLinkRequest = new SSILinkRequest(link_key,token,uuid,clientId,totp);
        if( ssiLinkRequest.Execute() ) {
            return  ssiLinkRequest.getResponse();
        }
        throw new Exception(ssiLinkRequest.getResponse().GetStatus().Message);
    }

    /**
     * A response without access_token is reported as SSIConflictException with the raw body.
     * Otherwise AuthData is attached and the UUID is saved. Here the raw refresh_token string is
     * encrypted directly, not a Token JSON, and the registration key and login type are null.
     */
    private SSILoginResponse processSSILoginResponse(SSILoginResponse response) throws SSIConflictException, GeneralSecurityException, UnsupportedEncodingException {
        if(response.access_token == null) {
            throw new SSIConflictException(response.getRawResponse());
        }
        response.authData = new AuthData(response.razer_id, response.access_token, null, response.getRawResponse(), Encryptor.Encrypt(response.refresh_token), null, System.currentTimeMillis());
        SynapseSharedPrefHelper.saveData("UUID", response.razer_id);
        return response;
    }

    /**
     * Resumes a third-party login from a session token and the terms tokens. Any failed Execute
     * becomes InvalidAccessTokenException with the raw body, whatever the server said.
     */
    public SSILoginResponse loginWithThirdPartyResume(String session_token, String read_token,String finalToken) throws Requires2FaException, RequiresTOSException, InvalidAccessTokenException, IOException, GeneralSecurityException, SSIConflictException, UnableToExtactEmail {
        SSILoginRequest ssiLoginRequest = new SSILoginRequest( session_token, read_token,finalToken);

        if (!ssiLoginRequest.Execute()) {
            String rawResponse = ssiLoginRequest.getResponse().getRawResponse();
            throw new InvalidAccessTokenException(rawResponse);
        }
        SSILoginResponse ssiLoginResponse = ssiLoginRequest.getResponse();

        return processSSILoginResponse(ssiLoginResponse);
    }



    /**
     * Starts a third-party login with the provider's access token; machineId may be null. Failure
     * handling and post-processing match loginWithThirdPartyResume.
     */
    public SSILoginResponse loginWithThirdParty(String accessToken, String provider, String clientId,@Nullable String machineId) throws Requires2FaException, IOException, InvalidAccessTokenException, RequiresTOSException, SSIConflictException, GeneralSecurityException, UnableToExtactEmail {
        SSILoginRequest ssiLoginRequest = new SSILoginRequest( accessToken, provider, clientId,machineId);

        if (!ssiLoginRequest.Execute()) {
            String rawResponse = ssiLoginRequest.getResponse().getRawResponse();
            throw new InvalidAccessTokenException(rawResponse);
        }
        SSILoginResponse ssiLoginResponse = ssiLoginRequest.getResponse();

        return processSSILoginResponse(ssiLoginResponse);
    }

    /**
     * Never returns false: success gives true and failure throws an Exception with the status
     * message.
     */
    public boolean sendRecoveryEmail(String email) throws Exception {

        TFAAuthenticate tfaAuthenticate = TFAAuthenticate.createRecoveryEmailRequest(email);

        if(tfaAuthenticate.Execute()){

            return true;
        }else{
            throw new Exception(tfaAuthenticate.GetResponse().GetStatus().Message);
        }

    }


    /**
     * Returns the transaction id from the resend request, which later 2FA calls must use.
     */
    public String resend2FA(String transactionId, String purpose) throws Exception {
        TFAAuthenticate tfaAuthenticate = TFAAuthenticate.createResendSMSRequest(transactionId,purpose);

        if(tfaAuthenticate.Execute()){
            return tfaAuthenticate.getTransactionId();
        }else{
            throw new Exception(tfaAuthenticate.GetResponse().GetStatus().Message);
        }
    }

    /**
     * SMS path: the id passed on is the transaction id, and alternateAuthId goes through as the
     * alternate id.
     */
    public AuthData Login2FASMS(boolean magicCode, String code, String transactionId, String fingerPrint, @Nullable String alternateAuthId) throws UnknownException, BadRequestException, InvalidTokenException, ServerErrorException, LoginIDNotVerifiedException, AuthenticationException, Requires2FaException, IOException {
        return Login2FA(true, magicCode,code,transactionId,fingerPrint,alternateAuthId);
    }

    /**
     * Authenticator-app path: the id passed on is the auth id, and alternateTransactionId goes
     * through as the alternate id.
     */
    public AuthData Login2FAAuthenticatore(boolean magicCode, String code, String authId, String fingerPrint, @Nullable String alternateTransactionId) throws UnknownException, BadRequestException, InvalidTokenException, ServerErrorException, LoginIDNotVerifiedException, AuthenticationException, Requires2FaException, IOException {
        return Login2FA(false, magicCode,code, authId,fingerPrint,alternateTransactionId);
    }

    /**
     * Returns the raw Execute result, so a rejected removal is a false return rather than an
     * exception.
     */
    public boolean removeTrustedDevice(String razerid, String token, String machineId) throws IOException {
        return TFAAuthenticate.createRemoveTrustedDeviceRequest(razerid,token,machineId).Execute();
    }

    /**
     * The TFAAuthenticate request does the work, and its backup-code list is returned as is.
     */
    public List<String> generateBackupCodes(String uuid, String token, String totp) throws IOException, AuthenticationException, WSException {
        TFAAuthenticate tfaAuthenticate = TFAAuthenticate.generateBackupCodes(uuid,token,totp);
        return tfaAuthenticate.executeGenerateBackupCode();
    }


    /**
     * Shared second-factor login. The sms flag selects the request factory, and the id is either a
     * transaction id or an auth id. A success is handled like the AuthData email login, with the
     * OTP token from the response added as the last AuthData field. Failures are checked in order:
     * the "auth-opts" marker, then the registration key, then a generic AuthenticationException.
     */
    private AuthData Login2FA(boolean sms, boolean magicCode, String code, String transactionOrAuthId, String fingerPrint, String alternateSessionId) throws AuthenticationException, LoginIDNotVerifiedException, InvalidTokenException, BadRequestException, ServerErrorException, UnknownException, Requires2FaException, IOException
    {
        TFAAuthenticate tfaAuthenticate = null;
        if(sms) {

            tfaAuthenticate = TFAAuthenticate.createSMSAuthenticatorReqest( magicCode,  code,  transactionOrAuthId,  fingerPrint,  alternateSessionId);

        } else {
            tfaAuthenticate = TFAAuthenticate.createAuthenticatorReqest(magicCode,code,transactionOrAuthId,fingerPrint,alternateSessionId);
        }

        if (tfaAuthenticate.Execute()) {
            String razerId = tfaAuthenticate.GetResponse().GetServerId();
            String sessionToken = tfaAuthenticate.GetResponse().GetToken();
            String otpToken = tfaAuthenticate.GetResponse().getOTPToken();

            // These logs print the user id at error level on every successful 2FA exchange.
            Log.e("TFA", "getting refreshToken");
            Log.e("TFA", "razerID:"+razerId);

            try {
                Token t = getRefreshToken(razerId, sessionToken);

                // Same fields as the password login's AuthData plus otpToken, and the encrypted
                // token JSON comes from the freshly issued refresh token.
                AuthData authData = new AuthData(razerId, sessionToken, tfaAuthenticate.GetResponse().GetRegistrationKey(), tfaAuthenticate.GetResponse().GetRawResponse(), Encryptor.Encrypt(t.getJsonString()), LoginType.OAUTH.name(),System.currentTimeMillis(),otpToken);
                return authData;
            } catch (InvalidRefreshTokenException irte) {
                irte.printStackTrace();
                CopResponse errorResponse = new CopResponse();
                errorResponse.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to get refresh token."));
                throw new AuthenticationException(errorResponse);
            } catch (GeneralSecurityException gse) {
                gse.printStackTrace();
                CopResponse errorResponse = new CopResponse();
                errorResponse.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to encrypt OAuth credentials (GeneralSecurityException)."));
                throw new AuthenticationException(errorResponse);
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
                CopResponse errorResponse = new CopResponse();
                errorResponse.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to encript OAuth credentials (UnsupportedEncodingException."));
                throw new AuthenticationException(errorResponse);
            }
        } else {

            LoginResponse response = tfaAuthenticate.GetResponse();
            if (response != null) {
                String responseString = response.GetRawResponse();

                if(responseString != null && responseString.contains("auth-opts")) {
                    // The username is not known here, so the exception is created with null.
                    throw new Requires2FaException(responseString,null);
                }
            }


            if (!TextUtils.isEmpty(tfaAuthenticate.GetResponse().GetRegistrationKey()))
                throw new LoginIDNotVerifiedException(tfaAuthenticate.GetResponse());

            throw new AuthenticationException(tfaAuthenticate.GetResponse());
        }

    }


    /**
     * Persisting login with an explicit login type. Unlike the email overload, a failure always
     * throws AuthenticationException and never checks the registration key.
     */
    public boolean Login(String username, String password, LoginType type, boolean saveCredentials, int version) throws AuthenticationException, IOException
    {
        //if already logged in, clear the saved credentials.
        if(isLoggedin()){
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }

        LoginRequest request = new LoginRequest(username, password, type,version);

        if (request.Execute())
        {
            IRazerUser mCurrentUser = new RazerUser(request.GetResponse(), username, null);
            if(!TextUtils.isEmpty(mCurrentUser.GetId())){
                SynapseSharedPrefHelper.saveData("UUID", mCurrentUser.GetId());
            }
            return OAuthLogin(request.GetResponse().GetRawResponse());
        }
        else
        {
            throw new AuthenticationException(request.GetResponse());
        }
    }

    /**
     * Restores a session from a user id and an OAuth token. A placeholder login response is built
     * from the id with an empty token. All stores are cleared unconditionally, and the token and
     * the placeholder are saved. The access token is then refreshed and exchanged for a real
     * session response, which replaces the placeholder.
     */
    public boolean Login(String razerUUID, String ssoToken, Token OAuthToken, int version) throws AuthenticationException, NotLoggedInException, LoginIDNotVerifiedException, IOException {
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.Parse(Utilities.getInstance().getLogin(razerUUID, ""));


        IRazerUser mCurrentUser = new RazerUser(loginResponse, "", OAuthToken);

        ClearSavedCredentials();
        clearSSOCredentials();
        clearOAuthCredentials();

        saveOAuthCredentials(mCurrentUser.GetOAuthToken());
        // The placeholder saved here is the one getSessionToken reads as the current user; its
        // save also resets KEY_LAST_LOGIN to now.
        saveSSOCredentials(Utilities.getInstance().getLogin(razerUUID,""));

        if(!TextUtils.isEmpty(mCurrentUser.GetId())){
            SynapseSharedPrefHelper.saveData("UUID", mCurrentUser.GetId());
        }

        try {
                // Reads the token just saved, refreshes its access token and merges the result
                // into storage; it returns true or throws.
                boolean updateToken = getAccessToken();

                if(updateToken) {
                    try {
                       // Re-reads the stored user and token, so the refresh above must have been
                       // written first; on success the real session response is saved.
                       return getSessionToken(version);
                    } catch (InvalidAccessTokenException e) {
                        // callAuthenticationFailed always throws, so either token failure ends as
                        // AuthenticationException.
                        callAuthenticationFailed();
                    }
                }
            } catch (InvalidRefreshTokenException e) {
                callAuthenticationFailed();
            }

            return false;

    }

    /**
     * Stores caller-supplied credential strings as they are. They must already be in Encryptor's
     * encrypted form, because getToken and getSSOCredentials decrypt them. Both stores share
     * lastLoginTime. TryAutoLogin then validates and refreshes them; NotLoggedIn and
     * LoginIDNotVerified are only printed, and the result falls back to false.
     */
    public boolean Login(String razerUserUUID, String ssoToken, String oAuthToken, long lastLoginTime){
        if(isLoggedin()){
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }

        SynapseSharedPrefHelper.saveData("UUID", razerUserUUID);

        saveSSOCredentialsDirect(ssoToken, lastLoginTime);
        saveOAuthCredentialsDirect(oAuthToken, lastLoginTime);

        boolean loginResult =false;
        try {
            loginResult =  TryAutoLogin(SynapseSDK.GetInstance().getApiVersion());
        } catch (NotLoggedInException | LoginIDNotVerifiedException e) {
            e.printStackTrace();
        }
       return loginResult;
    }

    /**
     * Legacy path first: if encrypted Username and Password are stored, they are decrypted and
     * replayed through password login. Otherwise the token-based tryAutoLogin runs.
     * LoginIDNotVerifiedException is rethrown; every other exception, including
     * AuthenticationException and IOException, is logged and becomes NotLoggedInException.
     */
    public boolean TryAutoLogin(int version) throws NotLoggedInException, LoginIDNotVerifiedException
    {
        boolean result = false;
        try
        {
            //Get cached credentials and try to log in
            SharedPreferences preferences = SynapseSDK.AppContext.getSharedPreferences("SynapseSDK", Context.MODE_PRIVATE);
            String encryptedUn = preferences.getString("Username", null);
            String encryptedPw =  preferences.getString("Password", null);
            String loginType = preferences.getString("LoginType", null);

            if (!TextUtils.isEmpty(encryptedUn) && !TextUtils.isEmpty(encryptedPw))
            {
                String username = Encryptor.Decrypt(encryptedUn);
                String password = Encryptor.Decrypt(encryptedPw);

                // A missing stored type selects the email overload, which also handles unverified
                // login ids.
                if (loginType == null)
                    result = Login(username, password, true, version);
                else
                    result = Login(username, password, LoginType.valueOf(loginType), true, version);
            }
            else
            {
                result = tryAutoLogin(version);
            }
        }
        catch (LoginIDNotVerifiedException ex)
        {
            Logger.e("Authentication", "Login Id not verified", ex);
            throw ex;
        }
        catch (Exception ex)
        {
            Logger.e("Authentication", "Autologin failed", ex);
            throw new NotLoggedInException();
        }

        return result;
    }

    /**
     * Removes the legacy Username/Password/LoginType keys with a synchronous commit. It runs after
     * every saved refresh token or session response, so a stored password does not outlive a token
     * login.
     */
    public void ClearSavedCredentials()
    {
        Logger.i("Authentication", "Clearing saved login data");

        SharedPreferences preferences = SynapseSDK.AppContext.getSharedPreferences("SynapseSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("Username");
        editor.remove("Password");
        editor.remove("LoginType");
        editor.commit();
    }

    /**
     * Builds the logout request from the stored session and only logs a failure. It then revokes
     * the stored token when one is still within its window. Stored credentials are left in place;
     * callers clear them separately.
     */
    public void Logout()
    {
        //Try to logout
        LogoutRequest request = new LogoutRequest(getSSOCredentials());
        if (!request.Execute()) {
            Logger.d("Authentication", "Logout failed: " + request.GetResponse().GetStatus().Message);
        }

        if(getToken() != null){
            RevokeTokenRequest revokeTokenRequest = new RevokeTokenRequest(getToken());

            if(!revokeTokenRequest.Execute()) {
                Logger.d("Authentication", "Revoke Token failed: " + revokeTokenRequest.toString());

            }
        }

    }

    /**
     * Variant with caller-held credentials: each step is skipped when its argument is null, and
     * failures are only logged.
     */
    public void Logout(IRazerUser razerUser, Token refreshToken)
    {
        //Try to logout
        LogoutRequest request = new LogoutRequest(razerUser);
        if(razerUser !=null ){
            if (!request.Execute()) {
                Logger.d("Authentication", "Logout failed: " + request.GetResponse().GetStatus().Message);
            }
        }
        if(refreshToken !=null){
            RevokeTokenRequest revokeTokenRequest = new RevokeTokenRequest(refreshToken);

            if(!revokeTokenRequest.Execute()) {
                Logger.d("Authentication", "Revoke Token failed: " + revokeTokenRequest.toString());

            }
        }


    }

    /**
     * Decodes the stored session each call; null when nothing is stored or decryption fails.
     */
    public IRazerUser GetCurrentUser()
    {
        return getSSOCredentials();
    }

    /**
     * Rebuilds a login response from the user's id and token and saves it encrypted, which also
     * restarts the one-day session window.
     */
    public void SetCurrentUser(IRazerUser newUser) {
        saveSSOCredentials(Utilities.getInstance().getLogin(newUser.GetId(), newUser.GetToken()));
    }

    /**
     * Overwrites the stored password only when a legacy password is already stored, so token-only
     * sessions never gain a saved password. Errors are logged, not thrown.
     */
    private void UpdatePassword(String newPassword)
    {
        try
        {
            SharedPreferences preferences = SynapseSDK.AppContext.getSharedPreferences("SynapseSDK", Context.MODE_PRIVATE);

            String currentPw =  preferences.getString("Password", null);
            if (currentPw != null)
            {
                Logger.i("Authentication", "Updating encrypted login data");
                currentPw = Encryptor.Encrypt(newPassword);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("Password", currentPw);

                editor.commit();
            }
        }
        catch (Exception ex)
        {
            Logger.e("Authentication", "Failed to save updated password", ex);
        }
    }

    /**
     * Saves the raw login response as the encrypted session first. With no OAuth client id
     * configured that alone is success. Otherwise a refresh token is requested and saved. Token
     * errors are printed and yield false, while IOException propagates.
     */
    private boolean OAuthLogin(String response) throws IOException{
        boolean result = false;
        try {
            saveSSOCredentials(response);
            if(TextUtils.isEmpty(SynapseSDK.GetInstance().GetOAuthClientId())){
                result = true;
            } else {
                result = getRefreshToken(getSSOCredentials());

            }
        } catch (InvalidRefreshTokenException | InvalidTokenException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Token recovery ladder, used only when the stored refresh token is within its 45-day window;
     * otherwise all three stores are cleared and false is returned. Step one fetches a session
     * token with the stored access token. If that access token is rejected, it is refreshed and
     * the ladder restarts. If the refresh token is rejected, a new one is requested with the
     * stored session and the ladder restarts. An AuthenticationException gives false.
     */
    private boolean tryAutoLogin(int version) throws LoginIDNotVerifiedException, IOException {
        boolean result = false;
        // getToken already wipes every store when the stored token is past its window, so an
        // expired token arrives here as null.
        Token token = getToken();
        if(isValidRefreshToken(token)) {
            try
            {
                try
                {
                    result = getSessionToken(version);

                }
                catch (InvalidAccessTokenException e)
                {
                    try {
                        result = getAccessToken();
                        if(result) {
                            result = tryAutoLogin(version);
                        }
                    } catch (InvalidRefreshTokenException e1) {
                        try {
                            result =getRefreshToken(getSSOCredentials());
                            if(result) {
                                result = tryAutoLogin(version);
                            }
                        } catch (InvalidRefreshTokenException | InvalidTokenException e2) {
                            e2.printStackTrace();
                        }

                    }
                }
            }catch (AuthenticationException e) {
                result = false;
                e.printStackTrace();
            }
        } else {
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }
        return result;
    }

    /**
     * Auto-login with caller-held credentials. A null user or token, or a zero timestamp, is
     * rejected at once. A session token is fetched, which saves the session response to
     * preferences. The old refresh token is revoked and a fresh one requested, so the returned
     * AuthData carries a rotated token. An expired window, a failed token exchange or an
     * encryption failure returns null.
     */
    public AuthData TryAutoLogin(IRazerUser razerUser, Token refreshToken, long lastLoginTimeMs, int apiVersion) throws InvalidAccessTokenException, LoginIDNotVerifiedException, AuthenticationException, BadRequestException, ServerErrorException, UnknownException, InvalidTokenException, IOException, InvalidRefreshTokenException {

        if(razerUser == null || refreshToken == null || lastLoginTimeMs == 0){
            CopResponse errorResponse = new CopResponse();
            errorResponse.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to retrieve existing credentials. Please try logging in again."));
            throw new AuthenticationException(errorResponse);
        }
        if(isValidRefreshToken(refreshToken, lastLoginTimeMs)){
            try {
                LoginResponse loginResponse = getSessionToken( razerUser, refreshToken, apiVersion, null);

                String razerId = loginResponse.GetServerId();
                String sessionToken = loginResponse.GetToken();

                RevokeTokenRequest revokeTokenRequest = new RevokeTokenRequest(refreshToken);

                // The revoke result is ignored; the new refresh token is requested whether or not
                // revocation succeeded.
                revokeTokenRequest.Execute();

                Token t = getRefreshToken(razerId, sessionToken);

                return new AuthData( razerId,loginResponse.GetToken(), loginResponse.GetRegistrationKey(), loginResponse.GetRawResponse(),Encryptor.Encrypt(t.getJsonString()), LoginType.OAUTH.name(), System.currentTimeMillis());

            } catch (IOException e) {
                // UnsupportedEncodingException from Encryptor is an IOException, so it is rethrown
                // here, while GeneralSecurityException falls to the next catch and yields null.
                throw e;
            } catch (GeneralSecurityException | InvalidRefreshTokenException e) {
                e.printStackTrace();
            } catch (InvalidAccessTokenException e) {
                Log.e("Authentication","InvalidAccessToken - trying to get new refresh token");

                // If this refresh fails, parseTokenResponseError throws and the exception leaves
                // this method.
                Token newAccessToken = getAccessToken(refreshToken);

                if(newAccessToken != null) {
                    // Mutates the caller's Token object, so the caller's copy also holds the new
                    // access token after this call.
                    refreshToken.accessToken = newAccessToken.accessToken;
                    return RetryAutoLogin(razerUser, refreshToken, lastLoginTimeMs, apiVersion);
                }
            }

        }

        return null;
    }

    /**
     * Same as TryAutoLogin but keeps the old refresh token valid on the first attempt. The
     * access-token retry goes through RetryAutoLogin, which does revoke it.
     */
    public AuthData TryAutoLoginNoRevoke(IRazerUser razerUser, Token refreshToken, long lastLoginTimeMs, int apiVersion) throws InvalidAccessTokenException, LoginIDNotVerifiedException, AuthenticationException, BadRequestException, ServerErrorException, UnknownException, InvalidTokenException, IOException, InvalidRefreshTokenException {

        if(razerUser == null || refreshToken == null || lastLoginTimeMs == 0){
            CopResponse errorResponse = new CopResponse();
            errorResponse.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to retrieve existing credentials. Please try logging in again."));
            throw new AuthenticationException(errorResponse);
        }
        if(isValidRefreshToken(refreshToken, lastLoginTimeMs)){
            try {
                LoginResponse loginResponse = getSessionToken( razerUser, refreshToken, apiVersion, null);

                String razerId = loginResponse.GetServerId();
                String sessionToken = loginResponse.GetToken();

                Token t = getRefreshToken(razerId, sessionToken);

                return new AuthData( razerId,loginResponse.GetToken(), loginResponse.GetRegistrationKey(), loginResponse.GetRawResponse(),Encryptor.Encrypt(t.getJsonString()), LoginType.OAUTH.name(), System.currentTimeMillis());

            } catch (IOException ioe) {
                throw ioe;
            } catch (GeneralSecurityException | InvalidRefreshTokenException e) {
                e.printStackTrace();
            } catch (InvalidAccessTokenException e) {
                Log.e("Authentication","InvalidAccessToken - trying to get new refresh token");

                Token newAccessToken = getAccessToken(refreshToken);

                if(newAccessToken != null) {
                    refreshToken.accessToken = newAccessToken.accessToken;
                    return RetryAutoLogin(razerUser, refreshToken, lastLoginTimeMs, apiVersion);
                }
            }

        }

        return null;

    }

    /**
     * Single retry after an access-token refresh. It follows the same steps, but a second invalid
     * access token is logged and gives null instead of retrying again. Encoding failures here also
     * give null.
     */
    private AuthData RetryAutoLogin(IRazerUser razerUser, Token token, long lastOAuthLoginTime, int version) throws LoginIDNotVerifiedException, AuthenticationException, InvalidTokenException, BadRequestException, ServerErrorException, UnknownException, IOException {
        if(isValidRefreshToken(token, lastOAuthLoginTime)){
            try {
                LoginResponse loginResponse = getSessionToken(razerUser, token, version, null);

                String razerId = loginResponse.GetServerId();
                String sessionToken = loginResponse.GetToken();

                RevokeTokenRequest revokeTokenRequest = new RevokeTokenRequest(token);
                revokeTokenRequest.Execute();

                Token t = getRefreshToken(razerId, sessionToken);

                return new AuthData(razerId,loginResponse.GetToken(), loginResponse.GetRegistrationKey(), loginResponse.GetRawResponse(),Encryptor.Encrypt(t.getJsonString()), LoginType.OAUTH.name(), System.currentTimeMillis());

            } catch (GeneralSecurityException | UnsupportedEncodingException | InvalidRefreshTokenException e) {
                e.printStackTrace();
            } catch (InvalidAccessTokenException e) {
                Log.e("Authentication","InvalidAccessToken - second access token invalid, user must login again.");
            }
        }
        return null;
    }

    /**
     * Reads the raw OAuth credentials, last OAuth login time and UUID that an earlier persisting
     * login left behind. If all are present, it validates them through the SDK and runs the
     * revoking auto-login with a user that carries only the id. Otherwise it returns null.
     */
    public AuthData RetrieveLegacyAccount() throws IOException, InvalidRefreshTokenException, UnknownException, BadRequestException, InvalidTokenException, ServerErrorException, InvalidAccessTokenException, LoginIDNotVerifiedException, AuthenticationException {
        AuthData authData = null;

        String oAuthCred = Authentication.getInstance().getRawOAuthCredentials();
        Long lastOAuthLoginTime =  SynapseSharedPrefHelper.getLongData("KEY_LAST_OAUTH_LOGIN");
        String UUID =  SynapseSharedPrefHelper.getStringData("UUID");
        if(oAuthCred != null && lastOAuthLoginTime != 0 && UUID!= null){
            RazerUser razerUser = new RazerUser(UUID, null,null, null, null);

            Token refreshToken = SynapseSDK.GetInstance().ValidateAndGetRefreshToken(oAuthCred, lastOAuthLoginTime);

            authData = Authentication.getInstance().TryAutoLogin(razerUser, refreshToken, lastOAuthLoginTime, SynapseSDK.GetInstance().getApiVersion());
        }

        return authData;
    }


    /**
     * Exchanges a token for a session under the original service code, then obtains a new refresh
     * token from that session. If the access token is rejected, it is refreshed with the original
     * client id and scope, written into the caller's token, and the exchange is retried once. Null
     * when no session or new access token results.
     */
    Token ConvertOAuthCredentials(IRazerUser razerUser, Token token, String origClientId, String origServiceCode, String origScope) throws InvalidAccessTokenException, LoginIDNotVerifiedException, AuthenticationException, BadRequestException, InvalidRefreshTokenException, ServerErrorException, UnknownException, InvalidTokenException, IOException {

        try {
            LoginResponse loginResponse = getSessionToken( razerUser, token, SynapseSDK.GetInstance().getApiVersion(), origServiceCode);

            if(loginResponse != null) {

                return ConvertOAuthCredentialsInternal(loginResponse);

            }
        } catch (InvalidAccessTokenException e) {
            Log.e("Authentication","InvalidAccessToken during conversion - trying to get new refresh token");

            Token newAccessToken = getAccessToken(token, origClientId, origScope);

            if(newAccessToken != null) {
                token.accessToken = newAccessToken.accessToken;
                return RetryConvertOAuthCredentials(razerUser, token, origServiceCode);
            }
        }

        return null;
    }

    /**
     * Unlike RetryAutoLogin, a second InvalidAccessTokenException is not caught and reaches the
     * caller.
     */
    private Token RetryConvertOAuthCredentials(IRazerUser razerUser, Token newToken, String origServiceCode) throws InvalidAccessTokenException, LoginIDNotVerifiedException, AuthenticationException, InvalidTokenException, BadRequestException, ServerErrorException, UnknownException, InvalidRefreshTokenException, IOException {
        LoginResponse loginResponse = getSessionToken(razerUser, newToken, SynapseSDK.GetInstance().getApiVersion(), origServiceCode);

        if(loginResponse != null) {

            return ConvertOAuthCredentialsInternal(loginResponse);
        }
        return null;
    }

    /**
     * Does not persist the new token; it only returns what the token request issued.
     */
    Token ConvertOAuthCredentialsInternal(LoginResponse loginResponse) throws InvalidTokenException, BadRequestException, ServerErrorException, UnknownException, InvalidRefreshTokenException, IOException {
        String razerId = loginResponse.GetServerId();
        String sessionToken = loginResponse.GetToken();

        Token refreshToken = getRefreshToken(razerId, sessionToken);

        return refreshToken;
    }


    /**
     * Pure delegation; clientSecret may be null.
     */
    public String getThirdPartyTokens(String refreshToken, String clientId, String[] scopes, @Nullable String clientSecret) throws IOException
    {
        return TokenRequest.getThirdPartyTokens(refreshToken, clientId, scopes, clientSecret);
    }


    /**
     * Pure delegation to the third-party client-info lookup.
     */
    public String getThirdPartyClientInfo(String clientId,String[] scopes, String clientSecret) throws IOException
    {
        return IdapThirdParty.getThirdPartyClientInfo(clientId, scopes, clientSecret);
    }

    /**
     * Persisting overload. A null user or any failed request gives InvalidRefreshTokenException
     * with no parsing of the error. Success saves the token, which restamps KEY_LAST_OAUTH_LOGIN
     * and restarts the 45-day window, then drops the legacy password keys.
     */
    private boolean getRefreshToken(IRazerUser razerUser) throws InvalidRefreshTokenException, InvalidTokenException, IOException {
        if (razerUser == null)
            throw new InvalidRefreshTokenException();

        TokenRequest request = new TokenRequest(razerUser.GetId(), razerUser.GetToken(), ServerUtility.getFormHeaders());
        if (!request.Execute())
            throw new InvalidRefreshTokenException();

        Token token = request.GetResponse().GetToken();
        saveOAuthCredentials(token);
        ClearSavedCredentials();

        return true;
    }

    /**
     * Non-persisting overload. On failure with a response, parseTokenResponseError always throws,
     * so null comes back only when a successful response carries no token.
     */
    private Token getRefreshToken(String razerId, String sessionToken) throws InvalidTokenException, BadRequestException, ServerErrorException, UnknownException, InvalidRefreshTokenException, IOException {
        Token token = null;
        TokenRequest request = new TokenRequest(razerId, sessionToken, ServerUtility.getFormHeaders());
        if (!request.Execute()) {
            if(request != null && request.GetResponse() != null) {
                parseTokenResponseError(request.GetResponse());
            } else {
                throw new InvalidRefreshTokenException();
            }
        } else {
            token = request.GetResponse().GetToken();
        }

        return token;


    }

    /**
     * Maps a failed token response to an exception and never returns. Responses with an error
     * field use the numeric code. Codes 0, 2 and 3 give InvalidRefreshToken when the description
     * names an invalid or expired refresh token, else BadRequest; code 1 gives
     * InvalidRefreshToken; codes 6 and 7 give ServerError. Otherwise a status Errno of "401" or
     * "400" gives InvalidRefreshToken or BadRequest. Example: code 2 with "Refresh token has
     * expired" gives InvalidRefreshTokenException.
     */
    private void parseTokenResponseError( TokenResponse response) throws BadRequestException, ServerErrorException, InvalidRefreshTokenException, UnknownException {
        if(response == null) {
            throw new ServerErrorException();
        }
        if(response.GetError() != null && !response.GetError().isEmpty()) {
            switch (response.GetErrorCode()){
                case 0:
                case 2:
                case 3:
                    Log.e("Authentication","GetAccessToken - Client/Request Error");
                    if(response != null && response.GetErrorDescription() != null &&
                            (response.GetErrorDescription().contains("Invalid refresh token") ||
                                    response.GetErrorDescription().contains("Refresh token has expired"))) {
                        throw new InvalidRefreshTokenException();
                    } else {
                        throw new BadRequestException();
                    }
                case 1:
                    throw new InvalidRefreshTokenException();
                case 6:
                case 7:
                    Log.e("Authentication","GetAccessToken - Server Error");
                    throw new ServerErrorException();
            }
        } else if(response.GetCopError() != null && response.GetCopError().GetRequestStatus() != null && response.GetCopError().GetRequestStatus().ErrorCodes.size() > 0) {
            switch(response.GetCopError().GetRequestStatus().Errno){
                case "401":
                    Log.e("Authentication","GetAccessToken - 401 Unauthorized");
                    throw new InvalidRefreshTokenException();
                case "400":
                    Log.e("Authentication","GetAccessToken - 400 Bad Request");
                    throw new BadRequestException();
            }
        }

        // Reached for codes the switches do not list, or when neither error shape is present.
        throw new UnknownException("Unknown error occurred during token request.");
    }

    /**
     * Refreshes the access token with the default client id and scope (both null) and returns it
     * without saving anything.
     */
    private Token getAccessToken(Token token) throws InvalidRefreshTokenException, UnknownException, BadRequestException, ServerErrorException {
        Token newToken = null;
        if (token == null) {
            throw new InvalidRefreshTokenException();
        }
        TokenRefreshRequest request = new TokenRefreshRequest(token.refreshToken, ServerUtility.getFormHeaders(), null, null);

        if (!request.Execute()) {
            parseTokenResponseError(request.GetResponse());
        } else {
            newToken = request.GetResponse().GetToken();
        }

        return newToken;
    }

    /**
     * Same refresh, but under the client id and scope the token was originally issued for.
     */
    private Token getAccessToken(Token token, String clientId, String scope) throws InvalidRefreshTokenException, ServerErrorException, BadRequestException, UnknownException {
        if (token == null)
            throw new InvalidRefreshTokenException();

        Token newToken = null;
        TokenRefreshRequest request = new TokenRefreshRequest(token.refreshToken, ServerUtility.getFormHeaders(), clientId, scope);
        if(request.Execute()) {
            newToken = request.GetResponse().GetToken();

        } else {
            parseTokenResponseError(request.GetResponse());
        }
        return newToken;
    }

    /**
     * Refreshes the stored token. Any failure is InvalidRefreshTokenException without parsing the
     * error. On success the new access token is merged into storage and true is returned.
     */
    private boolean getAccessToken() throws AuthenticationException, InvalidRefreshTokenException {
        Token token = getToken();

        if (token == null)
            throw new InvalidRefreshTokenException();

        TokenRefreshRequest request = new TokenRefreshRequest(token.refreshToken, ServerUtility.getFormHeaders(), null, null);
        if (!request.Execute())
            throw new InvalidRefreshTokenException();

        // KEY_LAST_OAUTH_LOGIN is not touched, so refreshing the access token does not extend the
        // 45-day refresh window.
        updateOAuthCredentials(request.GetResponse().GetToken());
        return true;
    }

    /**
     * True when a session response came back; the response itself is saved by the overload below.
     */
    private boolean getSessionToken(int version) throws AuthenticationException, InvalidAccessTokenException, LoginIDNotVerifiedException, IOException {
        Token token = getToken();
        IRazerUser razerUser = getSSOCredentials();

        return getSessionToken(razerUser, token, version, null) != null;
    }

    /**
     * The access token must be unexpired before any network call, otherwise
     * InvalidAccessTokenException, which callers treat as a cue to refresh it. A null user ends in
     * callAuthenticationFailed. A failed request with a registration key means the id is
     * unverified; any other failure is InvalidAccessTokenException. Success saves the raw response
     * as the session, restarting the one-day window, and drops the legacy keys.
     */
    private LoginResponse getSessionToken(IRazerUser razerUser, Token token, int version, String origServiceCode) throws AuthenticationException, InvalidAccessTokenException, LoginIDNotVerifiedException, IOException {
        if (!isValidAccessToken(token))
            throw new InvalidAccessTokenException();

        LoginResponse response = null;
        if (razerUser != null) {
            SessionTokenRequest request = new SessionTokenRequest(razerUser.GetId(), token.accessToken, version, origServiceCode);

            if (!request.Execute()) {
                if (!TextUtils.isEmpty(request.GetResponse().GetRegistrationKey()))
                    throw new LoginIDNotVerifiedException(request.GetResponse());
                else
                    throw new InvalidAccessTokenException();
            }

            saveSSOCredentials(request.GetRawResponse());
            ClearSavedCredentials();

            response = request.GetResponse();
        } else {
            callAuthenticationFailed();
        }

        return response;
    }

    /**
     * Checks credentials and returns the user from the response without saving anything.
     */
    public IRazerUser VerifyRazerLogin(String loginId, String password) throws AuthenticationException, IOException
    {
        LoginRequest request = new LoginRequest(loginId, password);

        if (request.Execute())
        {
            return new RazerUser(request.GetResponse(), "", null);
        }
        else
        {
            throw new AuthenticationException(request.GetResponse());
        }
    }

    /**
     * Identical request and handling to VerifyRazerLogin.
     */
    public IRazerUser VerifyRazerLoginV5(String loginId, String password) throws AuthenticationException, IOException
    {
        LoginRequest request = new LoginRequest(loginId, password);

        if (request.Execute())
        {
            return new RazerUser(request.GetResponse(), "", null);
        }
        else
        {
            throw new AuthenticationException(request.GetResponse());
        }
    }

    /**
     * Returns false without any request unless a session is valid. On success it is true only when
     * the server id returned equals the merged account's id. A failure with a still-valid token is
     * CopException; otherwise InvalidTokenException.
     */
    public boolean MergeAccount(IRazerUser razerAccountToMerge) throws CopException, InvalidTokenException
    {
        boolean result = false;
        if(isLoggedin()) {
            IRazerUser mCurrentUser = getSSOCredentials();
            AccountMergeRequest request = new AccountMergeRequest(mCurrentUser.GetId(), mCurrentUser.GetToken(), razerAccountToMerge.GetId(), razerAccountToMerge.GetToken());
            if (request.Execute()) {
                result = TextUtils.equals(request.GetResponse().GetServerId(), razerAccountToMerge.GetId());
            } else {
                if (request.GetResponse().IsTokenValid())
                    throw new CopException(request.GetResponse());
                else
                    throw new InvalidTokenException();
            }
        }

        return result;
    }

    /**
     * On success the stored legacy password, if any, is replaced so password auto-login keeps
     * working.
     */
    void ChangePassword(IRazerUser razerUser, String oldPassword, String newPassword, String confirmPassword) throws CopException, InvalidTokenException
    {
        ChangePasswordRequest request = new ChangePasswordRequest(razerUser.GetId(), razerUser.GetToken(), oldPassword, newPassword, confirmPassword);

        if(request.Execute())
            getInstance().UpdatePassword(newPassword);
        else
        {
            if (request.GetResponse().IsTokenValid())
                throw new CopException(request.GetResponse());
            else
                throw new InvalidTokenException();
        }
    }

    /**
     * A non-null registration key, such as one from registration or an unverified login, is used
     * instead of the user, so verification can be requested before any session exists.
     */
    public void RequestVerification(IRazerUser user, String login, LoginType type, String registrationKey) throws CopException, InvalidTokenException, IOException {

        RequestVerificationRequest request =null;
        if(null != registrationKey){
            request = new RequestVerificationRequest(registrationKey, login, type);
        }else{
            request = new RequestVerificationRequest(user, login, type);
        }

        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid())
                throw new CopException(request.GetResponse());
            else
                throw new InvalidTokenException();
        }
    }

    /**
     * Uses the stored session as the acting user. A rejection with a valid token is CopException;
     * otherwise InvalidTokenException.
     */
    public void AddLoginId(String loginId, LoginType type) throws CopException, NotLoggedInException, InvalidTokenException
    {
        UpdateLoginRequest request = new UpdateLoginRequest(GetCurrentUser(), loginId, type, UpdateLoginRequest.UpdateType.Add);

        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid())
                throw new CopException(request.GetResponse());
            else
                throw new InvalidTokenException();
        }
    }

    /**
     * Same handling as AddLoginId, with the Remove update type.
     */
    public void RemoveLoginId(String loginId, LoginType type) throws CopException, InvalidTokenException, NotLoggedInException
    {
        UpdateLoginRequest request = new UpdateLoginRequest(GetCurrentUser(), loginId, type, UpdateLoginRequest.UpdateType.Remove);

        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid())
                throw new CopException(request.GetResponse());
            else
                throw new InvalidTokenException();
        }
    }

    /**
     * Any failure is a CopException; there is no token-validity distinction because no session is
     * used.
     */
    public void SendVerification(String login, LoginType type, String verificationKey) throws CopException {
        SendVerificationRequest request = new SendVerificationRequest(verificationKey, login, type);

        if (!request.Execute()) {
                throw new CopException(request.GetResponse());
        }

    }

    /**
     * Variant that also sends the current and new password with the added login id; failures are
     * handled as in AddLoginId.
     */
    void AddLoginId(String loginId, String currentPassword, String newPassword, LoginType type) throws CopException, InvalidTokenException, NotLoggedInException
    {
        UpdateLoginRequest request = new UpdateLoginRequest(GetCurrentUser(), loginId, currentPassword, newPassword, type, UpdateLoginRequest.UpdateType.Add);

        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid())
                throw new CopException(request.GetResponse());
            else
                throw new InvalidTokenException();
        }
    }

    /**
     * Encrypts the whole login response and stamps KEY_LAST_LOGIN with the current time, which
     * starts the one-day session window. The old value is deleted before encryption, so if Encrypt
     * throws, nothing is left stored; the exception is only logged.
     */
    private void saveSSOCredentials(String xml)
    {
        try
        {
            Logger.i("Authentication", "Saving encrypted sso login data");
            SynapseSharedPrefHelper.deleteData("KEY_SSO_CREDENTIALS");

            String value = Encryptor.Encrypt(xml);
            SynapseSharedPrefHelper.saveData("KEY_SSO_CREDENTIALS", value);
            SynapseSharedPrefHelper.saveData("KEY_LAST_LOGIN", System.currentTimeMillis());
        }
        catch (Exception ex)
        {
            Logger.e("Authentication", "Failed to save credentials", ex);
        }
    }

    /**
     * Stores the string without encrypting it and uses the caller's time instead of now.
     */
    private void saveSSOCredentialsDirect(String credentials, long lastLoginTime){
        try {
            Logger.i("Authentication", "Saving encrypted SSO login data");
            SynapseSharedPrefHelper.deleteData("KEY_SSO_CREDENTIALS");

            SynapseSharedPrefHelper.saveData("KEY_SSO_CREDENTIALS", credentials);
            SynapseSharedPrefHelper.saveData("KEY_LAST_LOGIN", lastLoginTime);
        }
        catch (Exception ex)
        {
            Logger.e("Authentication", "Failed to save credentials", ex);
        }
    }

    /**
     * Removing KEY_LAST_LOGIN as well makes isValidSessionToken false even if another value were
     * written later without a time.
     */
    void clearSSOCredentials() {
        try {
            Logger.i("Authentication", "Clearing encrypted sso login data");
            SynapseSharedPrefHelper.deleteData("KEY_SSO_CREDENTIALS");
            SynapseSharedPrefHelper.deleteData("KEY_LAST_LOGIN");
        } catch (Exception ex) {
            Logger.e("Authentication", "Failed to save credentials", ex);
        }

    }

    /**
     * Encrypts first and deletes afterwards, so an encryption failure leaves the previous token in
     * place. Also marks the login type as OAUTH and restarts the 45-day window.
     */
    private void saveOAuthCredentials(Token token)
    {
        try
        {
            Logger.i("Authentication", "Saving encrypted oauth login data");
            String value = Encryptor.Encrypt(token.getJsonString());
            SynapseSharedPrefHelper.deleteData("OAUTH_CREDENTIALS");
            SynapseSharedPrefHelper.saveData("OAUTH_CREDENTIALS", value);
            SynapseSharedPrefHelper.saveData("LoginType", LoginType.OAUTH.name());
            SynapseSharedPrefHelper.saveData("KEY_LAST_OAUTH_LOGIN", System.currentTimeMillis());
        }
        catch (Exception ex)
        {
            Logger.e("Authentication", "Failed to save credentials", ex);
        }
    }

    /**
     * Stores the caller's already-encoded string unchanged, with the caller's time as the OAuth
     * login time.
     */
    private void saveOAuthCredentialsDirect(String credentials, long lastLoginTime){
        try {
            Logger.i("Authentication", "Saving encrypted oauth login data");
            SynapseSharedPrefHelper.deleteData("OAUTH_CREDENTIALS");
            SynapseSharedPrefHelper.saveData("OAUTH_CREDENTIALS", credentials);
            SynapseSharedPrefHelper.saveData("LoginType", LoginType.OAUTH.name());
            SynapseSharedPrefHelper.saveData("KEY_LAST_OAUTH_LOGIN", lastLoginTime);
        }
        catch (Exception ex)
        {
            Logger.e("Authentication", "Failed to save credentials", ex);
        }
    }

    /**
     * Merges the access token, expiry and scope into the stored token but keeps its refresh token.
     * It does nothing when no token is stored and leaves the OAuth login time unchanged.
     */
    private void updateOAuthCredentials(Token token)
    {
        try
        {
            Logger.i("Authentication", "Updating encrypted oauth login data");

            String value = SynapseSharedPrefHelper.getStringData("OAUTH_CREDENTIALS");

            Token t;
            if(!TextUtils.isEmpty(value)) {
                t = new Token(Encryptor.Decrypt(value));

                t.accessToken = token.accessToken;
                t.expiry = token.expiry;
                t.scope = token.scope;

                value = Encryptor.Encrypt(t.getJsonString());

                SynapseSharedPrefHelper.saveData("OAUTH_CREDENTIALS", value);
            }
        }
        catch (Exception ex)
        {
            Logger.e("Authentication", "Failed to save credentials", ex);
        }
    }

    /**
     * Clears the token, its login type and its timestamp; any of them alone would make
     * isValidRefreshToken false.
     */
    void clearOAuthCredentials() {
        try
        {
            Logger.i("Authentication", "Clearing encrypted oauth login data");
            SynapseSharedPrefHelper.deleteData("OAUTH_CREDENTIALS");
            SynapseSharedPrefHelper.deleteData("LoginType");
            SynapseSharedPrefHelper.deleteData("KEY_LAST_OAUTH_LOGIN");
        }
        catch (Exception ex)
        {
            Logger.e("Authentication", "Failed to Clearing OAuth credentials", ex);
        }
    }

    /**
     * Decrypts and parses the stored token. A token past its 45-day window wipes all three stores
     * as a side effect of this read, so every caller, including getSSOCredentials and isLoggedin,
     * can clear state. It returns null when nothing is stored, or when decryption or parsing
     * fails.
     */
    protected Token getToken() {
        try {
            String value = SynapseSharedPrefHelper.getStringData("OAUTH_CREDENTIALS");
            Token token;
            if(!TextUtils.isEmpty(value)) {

                try {
                    token = new Token(Encryptor.Decrypt(value));
                    if(isValidRefreshToken(token)){
                        return token;
                    } else {
                        clearOAuthCredentials();
                        clearSSOCredentials();
                        ClearSavedCredentials();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException |GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to "0" when no id is stored or the lookup throws, so callers always get a
     * non-null string.
     */
    public String cachedRazerId(){
        String razerId = "0";
        try {
            razerId = SynapseSharedPrefHelper.getStringData("UUID");
            if(TextUtils.isEmpty(razerId)){
                razerId = "0";
            }
        } catch (Exception e) {
            razerId = "0";
        }
        return razerId;
    }


    /**
     * Rebuilds the user from the stored response and attaches the stored token; the getToken call
     * here can clear all stores, after which the user is still returned with a null token.
     */
    private IRazerUser getSSOCredentials(){
        try {
            String value = SynapseSharedPrefHelper.getStringData("KEY_SSO_CREDENTIALS");
            IRazerUser razerUser = null;
            if(!TextUtils.isEmpty(value)) {
                LoginResponse loginResponse = new LoginResponse();
                loginResponse.Parse(Encryptor.Decrypt(value));

                razerUser = new RazerUser(loginResponse, "", getToken());

            }
            return razerUser;
        } catch (UnsupportedEncodingException | GeneralSecurityException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the stored string as saved, without decrypting it.
     */
    public String getRawSSOCredentials(){
        return SynapseSharedPrefHelper.getStringData("KEY_SSO_CREDENTIALS");
    }

    /**
     * Returns the stored string as saved; RetrieveLegacyAccount validates it through the SDK.
     */
    public String getRawOAuthCredentials(){
        return SynapseSharedPrefHelper.getStringData("OAUTH_CREDENTIALS");
    }

    /**
     * Uses the stored OAuth login time, so the window counts from the last saved refresh token.
     */
    public boolean isValidRefreshToken(Token token){
        long lastOAuthLoginTime = SynapseSharedPrefHelper.getLongData("KEY_LAST_OAUTH_LOGIN");
            return isValidRefreshToken(token, lastOAuthLoginTime);

    }

    /**
     * Requires a refresh token and a non-zero login time. The window is 45 days = 3,888,000,000
     * ms, measured from the login time plus the offset. Example: a login 45 days minus 500 ms ago
     * gives an interval 1500 ms under the limit, so it is valid; exactly 45 days ago gives 1000 ms
     * under, which is still valid.
     */
    public boolean isValidRefreshToken(Token token, long lastOAuthLoginTime){
        if(token == null ||
                TextUtils.isEmpty(token.refreshToken) ||
                lastOAuthLoginTime == 0 ){
            return false;
        }
        long loginIntervalMillisecond = (System.currentTimeMillis() - (offset+lastOAuthLoginTime)) ;
        // refresh token valid upto 45 days.
        if(loginIntervalMillisecond < (45L*dayInMills)) {
            return  true;
        }
        return false;
    }

    /**
     * expiry is compared to currentTimeMillis, so it must be an absolute epoch time in
     * milliseconds. Example: expiry = now + 60,000 is valid for one more minute.
     */
    private boolean isValidAccessToken(Token token){

        return token != null &&
                token.expiry > System.currentTimeMillis() ;

    }

    /**
     * The stored session needs both an id and a token, and KEY_LAST_LOGIN must be under one day
     * old (86,400,000 ms, plus the one-second offset).
     */
    private boolean isValidSessionToken(){
        IRazerUser razerUser = getSSOCredentials();
        if(razerUser == null ||
                TextUtils.isEmpty(razerUser.GetId()) ||
                TextUtils.isEmpty(razerUser.GetToken()) ){
            return false;
        }

        long lastLoginTime = SynapseSharedPrefHelper.getLongData("KEY_LAST_LOGIN");
        if(lastLoginTime == 0 ){
            return false;
        }
        long loginIntervalMillisecond = (System.currentTimeMillis() - (offset+lastLoginTime)) ;
        if(loginIntervalMillisecond < dayInMills) {
            return  true;
        }
        return false;
    }

    /**
     * With an OAuth client id configured, a valid refresh token is required first; getToken may
     * wipe the stores here. The session must then also be under one day old.
     */
    private boolean isLoggedin(){
        if((!TextUtils.isEmpty(SynapseSDK.GetInstance().GetOAuthClientId()) && !isValidRefreshToken(getToken()))) {
            return false;
        }
        return isValidSessionToken();
    }
}
