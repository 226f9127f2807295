/*
 * Serves as the host app's single entry point for sign-in, account, profile, settings, license and
 * feedback calls, and hands most of the work to singleton helpers such as Authentication,
 * UserProfileProcessor, Storage, SocialSearch and LicenseProcessor. One instance is kept in a
 * static field. It is built either by createInstance, which also sets the endpoint addresses, user
 * agent, OAuth client data and API version, or by the older lazy GetInstance. Endpoint URLs and
 * the user agent are static fields of the request classes, so the setters here change them for
 * every caller in the process. Calls that need a signed-in user first run isValidSessionToken,
 * which can fall back to automatic login. If such a call throws InvalidTokenException, it tries
 * automatic login once and repeats the call.
 */
package com.tallavik.android.synapsesdk;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tallavik.android.synapsesdk.cop.CheckRazerIdRequest;
import com.tallavik.android.synapsesdk.cop.CopRequest;
import com.tallavik.android.synapsesdk.cop.OAuthRequest;
import com.tallavik.android.synapsesdk.cop.SSILoginResponse;
import com.tallavik.android.synapsesdk.cop.Token;
import com.tallavik.android.synapsesdk.models.AuthData;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SynapseSDK {

    /**
     * Written to the log at session start so log output shows which SDK build produced it.
     */
    public final static String SDK_VERSION = "0.9.1.3";
    public final static String TAG = "SynapseSDK";

    // User defined
    public static Context AppContext = null;
    public static String AUTHENTICATOR_VERSION = null;

    /**
     * Can be null. Every use below is guarded by HasAuthenticator, which checks for null and also
     * asks the authenticator whether it is available.
     */
    IAuthenticator authenticator = null;

    private int m_serviceCode = 0;
    private String m_projectName = null;

    /**
     * Starts at V5 unless setApiVersion or createInstance changes it. This value is passed to the
     * Authentication login and auto-login calls.
     */
    private int apiVersion = API_VERSION_V5;

    public final static int API_VERSION_V5 = 5;
    public final static int API_VERSION_V7 = 7;

    private String m_clientId  = null;
    /**
     * Kept as separate entries and joined with spaces only when GetScope is called.
     */
    private String[] m_scopes = null;

    /**
     * The field is volatile so the double-checked locking in the deprecated GetInstance publishes
     * a fully built object to other threads.
     */
    private static volatile SynapseSDK instance = null;

    /**
     * Private, so instances come only from createInstance or the deprecated GetInstance. The
     * constructor logs the session banner after the authenticator is set up.
     */
    private SynapseSDK(Context context, int serviceCode, String projectName, AuthenticatorType authType) {
        // The static AppContext is overwritten by every construction. TryAutoLogin(Activity) later
        // reads it for its connectivity check.
        AppContext = context;
        m_serviceCode = serviceCode;
        m_projectName = projectName;

        // The factory picks the authenticator from the requested type. The version query on the
        // next line runs only if that authenticator reports itself available.
        authenticator = AuthenticatorFactory.getInstance(context, serviceCode, authType);
        GetAuthenticatorVersion();

        // Stays "unknown" when the package lookup throws. The value is used only in the log banner
        // below.
        String versionName = "unknown";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        }
        catch (PackageManager.NameNotFoundException nnfe) {
            Logger.e(TAG, "Failed to retrieve package version", nnfe);
        }
        Logger.i(TAG, "*** Session Start ***");
        Logger.i(TAG, "* Service Code: " + String.valueOf(serviceCode));
        Logger.i(TAG, "* Project:      " + projectName);
        Logger.i(TAG, "* Version:      " + versionName);
        Logger.i(TAG, "* SDK Version:  " + SDK_VERSION);
    }

    /**
     * Lazy creation with double-checked locking. Only the first call's arguments take effect,
     * later arguments are ignored, and the type is always COMMS. Unlike createInstance it sets no
     * endpoint, user agent or OAuth data, so those setters must be called separately.
     */
    @Deprecated
    public static SynapseSDK GetInstance(Context context, int serviceCode, String projectName) {
        if (instance == null) {
            synchronized (SynapseSDK.class) {
                if (instance == null) {
                    instance = new SynapseSDK(context, serviceCode, projectName, AuthenticatorType.COMMS);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a new instance on every call and replaces any existing one. Construction runs first,
     * then the endpoint, user agent, OAuth client data and API version are written, so they are
     * ready before the instance is returned.
     */
    public static SynapseSDK createInstance(Context context, int serviceCode, String projectName,
                                            String endPointUrl, String oAuthEndPointUrl, String userAgent,
                                            String clientId, String[] scopes, AuthenticatorType authenticatorType, int authApiVersion) {
        instance = new SynapseSDK(context, serviceCode, projectName, authenticatorType);
        instance.SetServerAddress(endPointUrl);
        instance.SetUserAgent(userAgent);
        instance.SetOAuthInfo(clientId, scopes);
        instance.SetoAuthAddress(oAuthEndPointUrl);
        instance.setApiVersion(authApiVersion);
        return instance;
    }

    /**
     * Returns null until one of the factory methods has run. LoginSSO, LoginSSONoRevoke and the
     * no-argument TryAutoLogin read the API version through this getter.
     */
    public static SynapseSDK GetInstance() {
        return instance;
    }

    public void setUtilsURL(String URL) {
        // A static field, so it affects every user of UtilsRequest. getRemoteConfiguration builds
        // its URL from it.
        UtilsRequest.URL = URL;
    }

    public int getApiVersion(){
        return apiVersion;
    }

    public void setApiVersion(int version){
        this.apiVersion = version;
    }

    /***************
     *
     * Common
     *
     **************/

    /**
     * Set API endpoint address
     *
     * @param addr
     */
    public void SetServerAddress(String addr) {
        // A static assignment, so the new address applies to all CopRequest users.
        // GetPasswordResetUrl also reads it.
        CopRequest.URL = addr;
    }

    /**
     * Get API endpoint address
     *
     * @return
     */
    public String GetServerAddress() {
        return CopRequest.URL;
    }

    public void SetoAuthAddress(String addr) {
        // A static field shared by all OAuthRequest users.
        OAuthRequest.URL = addr;
    }

    public String GetoAuthAddress() {
        return OAuthRequest.URL;
    }

    public void SetUserAgent(String userAgent) {
        // A static field, so all CopRequest users send this user agent.
        CopRequest.USER_AGENT = userAgent;
    }

    public String GetUserAgent() {
        return CopRequest.USER_AGENT;
    }


    public int GetServiceCode() {
        return m_serviceCode;
    }

    public String GetProjectName() {
        return m_projectName;
    }

    public boolean HasAuthenticator() {
        // Returns false when no authenticator was created, so callers never reach a null
        // authenticator.
        return (authenticator == null) ? false : authenticator.HasAuthenticator();
    }

    public void SetAuthenticatorIcon(int resourceId) {
        if (HasAuthenticator()) {
            authenticator.SetAuthenticatorIcon(resourceId);
        }
    }

    public void SetAuthenticatorIcon(Bitmap icon) {
        if (HasAuthenticator()) {
            authenticator.SetAuthenticatorIcon(icon);
        }
    }

    public Account[] GetAccounts() {
        // Returns null, not an empty array, when there is no authenticator. Callers can tell "no
        // authenticator" apart from "no accounts".
        return (!HasAuthenticator()) ? null : authenticator.GetAccounts();
    }

    public void AddAccount(Activity activity) throws OperationCanceledException, AuthenticatorException, IOException {
        // Does nothing when there is no authenticator; no exception is thrown for that case.
        if (HasAuthenticator()) {
            authenticator.AddAccount(activity);
        }
    }

    public boolean Login(Account account, Activity activity) throws OperationCanceledException, AuthenticatorException, IOException {
        // Returns false without contacting anything when no authenticator is available.
        return (!HasAuthenticator()) ? false : authenticator.Login(account, activity);
    }

    /**
     * Checks the availability of the given Razer ID
     *
     * @return Whether the Razer ID is available
     */
    public boolean RazerIdAvailable(String razerId) {
        // Sends the ID to the CheckRazerIdRequest singleton and returns its answer unchanged.
        return CheckRazerIdRequest.getInstance().CheckRazerId(razerId);
    }

    /**
     * Registers an account with the given details.
     *
     * @param email
     * @param password
     * @param newsletterSignup
     * @param username Can be null
     * @param nickname Can be null
     * @throws AuthenticationException if registration failed
     * @return the registration response data
     */
    public String Register(String email, String password, boolean newsletterSignup, @Nullable String username, @Nullable String nickname, String readToken, String finalToken)
            throws AuthenticationException {

        // Passes both terms tokens along with the details. No session check is done, because
        // registration does not need a signed-in user.
        return Authentication.getInstance().Register(email, password, newsletterSignup, username, nickname, readToken, finalToken);
    }

    public void resetPassword(String email) throws CopException{

        Authentication.getInstance().resetPassword(email);
    }

    /**
     * Registers an account with the given details.
     *
     * @param username
     * @param razerId
     * @param nickname
     * @param password1
     * @param password2
     * @throws AuthenticationException if registration failed
     */
    public void Register(String username, String razerId, String nickname, String password1, String password2) throws AuthenticationException {
        // Forwards both password fields. Any check that they match happens inside Authentication,
        // not here.
        Authentication.getInstance().Register(username, razerId, nickname, password1, password2);
    }

    /**
     * Registers an account with the given request.
     *
     * @throws AuthenticationException if registration failed
     * @return the registration response data
     *
     */

    public String Register(SignupRequest signUpRequest) throws AuthenticationException {

        return Authentication.getInstance().Register(signUpRequest);

    }


    /**
     * Login with the given credentials.
     *
     * @param username
     * @param password
     * @throws LoginIDNotVerifiedException
     * @throws AuthenticationException     if authentication failed
     */
    public void Login(String username, String password, boolean remember) throws AuthenticationException, LoginIDNotVerifiedException, IOException {

        // Adds this instance's current API version to the forwarded credentials.
        Authentication.getInstance().Login(username, password, remember, apiVersion);
    }

    /**
     * Login with the given credentials.
     *
     * Overload method created so host apps can use it with tos params
     *
     * @param username
     * @param password
     * @throws AuthenticationException if authentication failed
     * @throws LoginIDNotVerifiedException if the login id has not been verified
     * @throws ServerErrorException
     * @throws UnknownException
     * @throws BadRequestException
     * @throws InvalidTokenException
     */

    public AuthData Login(String username, String password, String machineId, String tosReadToken, String tosFullToken) throws BadRequestException, InvalidTokenException, AuthenticationException, ServerErrorException, UnknownException, LoginIDNotVerifiedException, Requires2FaException, IOException, RequiresTOSException {
        // Returns the AuthData from Authentication. Needing two-factor or terms acceptance is
        // reported by exception, not by the return value.
        return Authentication.getInstance().Login(username, password, apiVersion, machineId, tosReadToken, tosFullToken);
    }


    public AuthData Login(String username, String password) throws BadRequestException, InvalidTokenException, AuthenticationException, ServerErrorException, UnknownException, LoginIDNotVerifiedException, Requires2FaException, IOException, RequiresTOSException {
        // Delegates with an empty machine ID and null terms tokens.
        return Login(username,password,"", null,null);
    }

    public SSILoginResponse loginWithThirdPartyResume(String ssit, String readToken,String tosToken) throws Requires2FaException, GeneralSecurityException, InvalidAccessTokenException, IOException, RequiresTOSException, SSIConflictException, UnableToExtactEmail {

        // Resumes a paused third-party sign-in using the resume token and the terms tokens.
        return Authentication.getInstance().loginWithThirdPartyResume(ssit,readToken,tosToken);

    }

    public SSILoginResponse loginWithThirdParty(String accessToken, String provider, String clientId, @Nullable String machineId) throws Requires2FaException, GeneralSecurityException, InvalidAccessTokenException, IOException, RequiresTOSException, SSIConflictException, UnableToExtactEmail {
        // The machine ID may be null. The provider access token and client ID go straight to
        // Authentication.
        return Authentication.getInstance().loginWithThirdParty(accessToken,provider,clientId,machineId);
    }

    /**
     * SSI Link Account
     */

    public SSILoginResponse linkAccount(String linkKey,String token,String uuid,String clientId,String totp) throws Exception {

        // Declared to throw any Exception, so callers must handle a general failure from
        // Authentication.
        return Authentication.getInstance().linkAccount(linkKey,token,uuid,clientId,totp);

    }


    /**
     * Sends a recovery email to the specified email
     * @param email The email to send the recovery email to
     * @return true if the recovery email sent successfully, false otherwise
     */
    public boolean sendRecoveryEmail(String email) throws  Exception {
        // Delegates. Its success result or thrown failure comes straight from Authentication.
        return Authentication.getInstance().sendRecoveryEmail(email);
    }

    /**
     * Resend 2 factor code
     * @param transactionId
     * @param purpose
     * @return
     */

    public String resend2FA(String transactionId, String purpose) throws Exception {

        // Returns whatever string Authentication produces for the resend.
        return Authentication.getInstance().resend2FA(transactionId,purpose);

    }

    /**
     * Login the 2 factor SMS flow
     * @param magicCode
     * @param code the code from SMS
     * @param transactionId
     * @param fingerPrint
     * @param alternateSessionId Can be null
     * @throws UnknownException
     * @throws BadRequestException
     * @throws InvalidTokenException
     * @throws ServerErrorException
     * @throws LoginIDNotVerifiedException
     * @throws AuthenticationException
     * @throws Requires2FaException
     */

    public AuthData Login2FASMS(boolean magicCode, String code, String transactionId, String fingerPrint,@Nullable String alternateSessionId) throws UnknownException, BadRequestException, InvalidTokenException, ServerErrorException, LoginIDNotVerifiedException, AuthenticationException, Requires2FaException, IOException {

        // Passes the magic-code flag, SMS code, transaction ID, fingerprint and optional alternate
        // session ID through unchanged.
        return Authentication.getInstance().Login2FASMS(magicCode,code,transactionId,fingerPrint,alternateSessionId);

    }

    /**
     *
     * Remove Trusted Device
     *
     * @param razerId
     * @param token
     * @param fingerPrint
     * @return
     * @throws IOException
     */

    public boolean removeTrustedDevice(String razerId, String token,String fingerPrint) throws IOException {

        // Needs no local session check; the caller supplies the ID and token directly.
        return Authentication.getInstance().removeTrustedDevice(razerId,token,fingerPrint);

    }

    /***
     *
     * 2FA Authenticator Call
     *
     * @param magicCode
     * @param code
     * @param authId
     * @param fingerPrint
     * @param alternateSessionId
     * @return
     * @throws UnknownException
     * @throws BadRequestException
     * @throws InvalidTokenException
     * @throws ServerErrorException
     * @throws LoginIDNotVerifiedException
     * @throws AuthenticationException
     * @throws Requires2FaException
     */

    public AuthData Login2FAAuthenticator(boolean magicCode, String code, String authId, String fingerPrint,@Nullable String alternateSessionId) throws UnknownException, BadRequestException, InvalidTokenException, ServerErrorException, LoginIDNotVerifiedException, AuthenticationException, Requires2FaException, IOException {

        // Calls Authentication.Login2FAAuthenticatore; the names of the two methods differ.
        return Authentication.getInstance().Login2FAAuthenticatore(magicCode,code,authId,fingerPrint,alternateSessionId);

    }


    /***
     *
     * Generate 2FA Backup Codes
     *
     * @param uuid
     * @param token
     * @param totp
     * @return
     * @throws IOException
     * @throws AuthenticationException
     * @throws WSException
     */

    public List<String> generateBackupCodes(String uuid,String token, String totp) throws IOException, AuthenticationException, WSException {

        // Needs a current one-time code (totp) together with the user UUID and token.
        return Authentication.getInstance().generateBackupCodes(uuid,token,totp);

    }

    public String getUserSessionCookie(String accessToken,String clientID,String uuid) throws UsageException,UnauthorizedException,IOException,Requires2FaException,InvalidAccessTokenException,WSException {

        // Calls Authentication.getUserBrowserCookie; the name here differs from the method it
        // calls.
        return Authentication.getInstance().getUserBrowserCookie(accessToken,clientID,uuid);
    }

    /**
     * Login with the given credentials.
     *
     * @param loginId
     * @param password
     * @param loginType
     * @param remember
     * @throws AuthenticationException if authentication failed
     */

    public void Login(String loginId, String password, LoginType loginType, boolean remember) throws AuthenticationException, IOException {

        // Uses the current API version like the other credential logins.
        Authentication.getInstance().Login(loginId, password, loginType, remember, apiVersion);
    }

    public void Login(String razerId, String ssoToken, Token oAuthToken) throws AuthenticationException, NotLoggedInException, LoginIDNotVerifiedException, IOException {
        // Builds the login from an existing SSO token and OAuth token, with the current API
        // version.
        Authentication.getInstance().Login(razerId, ssoToken, oAuthToken, apiVersion);
    }

    public void Login(String razerUserUUID, String ssoToken, String oAuthToken, long lastLoginTime) throws InvalidRefreshTokenException{
        // Uses the last login time to judge whether the saved refresh token is still usable. It
        // can throw InvalidRefreshTokenException.
        Authentication.getInstance().Login(razerUserUUID,ssoToken,oAuthToken,lastLoginTime);
    }

    public AuthData LoginSSO(IRazerUser iRazerUser, Token token, long tokenSavedTimeMs) throws AuthenticationException, LoginIDNotVerifiedException, InvalidAccessTokenException, BadRequestException, ServerErrorException, InvalidTokenException, UnknownException, IOException, InvalidRefreshTokenException {
        // Reads the API version through the static singleton, not through this object's field. The
        // two match only when this object is the singleton.
        return Authentication.getInstance().TryAutoLogin(iRazerUser, token, tokenSavedTimeMs, SynapseSDK.GetInstance().getApiVersion());
    }

    public AuthData LoginSSONoRevoke(IRazerUser iRazerUser, Token token, long tokenSavedTimeMs) throws AuthenticationException, LoginIDNotVerifiedException, InvalidAccessTokenException, BadRequestException, ServerErrorException, InvalidTokenException, UnknownException, IOException, InvalidRefreshTokenException {
        // Same as LoginSSO, but calls the Authentication variant that does not revoke.
        return Authentication.getInstance().TryAutoLoginNoRevoke(iRazerUser, token, tokenSavedTimeMs, SynapseSDK.GetInstance().getApiVersion());
    }

    /**
     * Logouts the user and clears the local saved credentials.
     */

    public void Logout() {
        // Calls the server logout only when a valid session exists or automatic login succeeds.
        // Any exception is ignored, so clearing local credentials always runs afterwards.
        try {
            if (isValidSessionToken()) {
                Authentication.getInstance().Logout();
            }
        } catch (Exception e) {
        }

        ClearSavedCredentials();
    }

    /**
     * Logs out the specified user
     */
    public void Logout(IRazerUser iRazerUser, Token token) {
        // Logs out the given user with its token. Unlike Logout(), it does not call
        // ClearSavedCredentials.
        Authentication.getInstance().Logout(iRazerUser, token);
    }

    /***
     * Tries to log in automatically, through the authenticator when available
     * @return
     * @throws LoginIDNotVerifiedException
     */
    public boolean TryAutoLogin(Activity context) throws LoginIDNotVerifiedException {

        // Stays false, with no attempt made, when the device is offline according to the static
        // AppContext.
        boolean isLoggedIn = false;

        if (Utility.isConnected(AppContext)) {

            // Without an activity the authenticator cannot show UI, so this falls back to the
            // saved-credentials path. It does the same when no authenticator is available.
            if (context == null || !HasAuthenticator()) {
                isLoggedIn = TryAutoLogin();
            } else {
                isLoggedIn = authenticator.TryAutoLogin(context);
            }

        }

        return isLoggedIn;
    }

    /**
     * Tries to use saved credentials to login automatically
     *
     * @throws LoginIDNotVerifiedException
     */

    public boolean TryAutoLogin() throws LoginIDNotVerifiedException {

        boolean isLoggedIn = false;

        try {

            // Uses the singleton's API version. A NotLoggedInException is printed and leaves the
            // result false, while LoginIDNotVerifiedException still reaches the caller.
            isLoggedIn = Authentication.getInstance().TryAutoLogin(SynapseSDK.GetInstance().getApiVersion());

        } catch (NotLoggedInException e) {
            e.printStackTrace();
        }

        return isLoggedIn;
    }

    /**
     * Delete the locally saved credentials.
     * <br/>
     * Also clears the saved credentials from the authenticator, if there is one.
     */
    public void ClearSavedCredentials() {

        // Clears the plain saved credentials first, then the SSO and OAuth copies, and finally the
        // authenticator's copy if one is available.
        Authentication.getInstance().ClearSavedCredentials();

        Authentication.getInstance().clearSSOCredentials();
        Authentication.getInstance().clearOAuthCredentials();

        if (HasAuthenticator()) {

            authenticator.ClearSavedCredentials();

        }
    }

    /**
     * Get the password reset URL, using the current locale setting
     *
     * @return
     */
    public String GetPasswordResetUrl() {

        // Example: if the server address is B, the locale string is en and the service code is 7,
        // the result is B/requestreset?l=en&s=7.
        StringBuilder sb = new StringBuilder();

        // CopRequest.URL must be set before this call, because concat is invoked on it.
        sb.append(CopRequest.URL.concat("/requestreset"));
        sb.append("?l=").append(Utilities.GetLocaleString());
        sb.append("&s=").append(m_serviceCode);

        return sb.toString();
    }

    /**
     * Changes the user current password to a new one
     *
     * @param oldPassword           The old password
     * @param newPassword           The new password
     * @param newPasswordConfirm    The new password confirmation
     * @throws NotLoggedInException
     * @throws CopException
     * @throws InvalidTokenException
     */

    public void ChangePassword(String oldPassword, String newPassword, String newPasswordConfirm) throws NotLoggedInException, CopException, InvalidTokenException {

        // Does nothing when there is no session and automatic login fails. The caller gets no
        // signal in that case.
        if (isValidSessionToken()) {
            try {
                Authentication.getInstance().ChangePassword(GetCurrentUser(), oldPassword, newPassword, newPasswordConfirm);
            } catch (InvalidTokenException e) {
                // Retries once only if automatic login succeeded. An InvalidTokenException from
                // the retry reaches the caller.
                if (TryAutoLogin()) {
                    Authentication.getInstance().ChangePassword(GetCurrentUser(), oldPassword, newPassword, newPasswordConfirm);
                }
            }
        }
    }

    /**
     * Adds a login ID to the current user account.
     *
     * @param loginId The new login ID
     * @param loginType The type of the new login ID
     * @throws NotLoggedInException
     */
    public void AddLoginId(String loginId, LoginType loginType) throws CopException, NotLoggedInException, InvalidTokenException {

        // Same pattern as ChangePassword: check the session, try once, and on an invalid token log
        // in again and retry once.
        if (isValidSessionToken()) {
            try {
                Authentication.getInstance().AddLoginId(loginId, loginType);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin()) {
                    Authentication.getInstance().AddLoginId(loginId, loginType);
                }
            }
        }
    }

    /**
     * Removes a login ID from the current user account.
     *
     * @param loginId The login ID
     * @param loginType The type of the login ID
     * @throws NotLoggedInException
     * @throws CopException
     * @throws InvalidTokenException
     */
    public void RemoveLoginId(String loginId, LoginType loginType) throws CopException, NotLoggedInException, InvalidTokenException {

        // Same pattern. The login ID is removed only after a session is confirmed or restored.
        if (isValidSessionToken()) {

            try {
                Authentication.getInstance().RemoveLoginId(loginId, loginType);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin()) {
                    Authentication.getInstance().RemoveLoginId(loginId, loginType);
                }
            }
        }
    }

    /**
     * Returns the raw saved SSO credentials.
     * @return
     */

    public String getSSOCredentials(){
        // Returns the stored string as Authentication keeps it, with no decryption.
        // decryptOauthString and ValidateAndGetRefreshToken accept the OAuth form.
        return Authentication.getInstance().getRawSSOCredentials();
    }

    public String getOAuthCredentials(){
        return Authentication.getInstance().getRawOAuthCredentials();
    }

    /**
     * Gets the logged in user's account info
     *
     * @return
     */
    public RazerUser GetCurrentUser() {
        // Casts the IRazerUser from Authentication to RazerUser. The result is null when nobody is
        // signed in, and many calls below pass it on as is.
        return (RazerUser) Authentication.getInstance().GetCurrentUser();
    }

    /**
     * Returns true if GetCurrentUser() is not null and the refresh token is valid
     *
     * @return
     */
    public boolean IsLoggedin() {
        // A user object alone is not enough; the stored refresh token must also pass
        // Authentication's validity check.
        return GetCurrentUser() != null && isValidRefreshToken();
    }

    /**
     * Tells if the current refresh token is valid or not
     */
    private boolean isValidRefreshToken() {
        // Checks the token Authentication currently holds, not a caller-supplied one.
        return Authentication.getInstance().isValidRefreshToken(Authentication.getInstance().getToken());
    }

    public boolean IsValidRefreshToken(Token refreshToken) {
        // Checks a token supplied by the caller, with no saved login time.
        return Authentication.getInstance().isValidRefreshToken(refreshToken);
    }

    /**
     * Decrypts an oAuth credential string into a token
     * @param encryptedString
     * @return
     */

    public Token decryptOauthString(String encryptedString){

        try {

            // Decrypts the string, then parses the plain text into a Token. A JSON error, crypto
            // error or encoding error is printed, and the method returns null.
            return new Token(Encryptor.Decrypt(encryptedString));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Checks if the encrypted refresh token is valid or not
     * @param oAuthCredentialString
     * @param lastLoginMs
     * @return the decrypted token if valid, null otherwise
     */
    public Token ValidateAndGetRefreshToken(String oAuthCredentialString,long lastLoginMs){
        // A null string returns null without any attempt to decrypt it.
        if(oAuthCredentialString != null) {
            try {
                Token rToken = new Token(Encryptor.Decrypt(oAuthCredentialString));

                // Returns the token only when Authentication accepts it for the given last-login
                // time. A token that fails the check, or a decrypt or parse error, gives null.
                if (Authentication.getInstance().isValidRefreshToken(rToken, lastLoginMs)) {
                    return rToken;
                }
            } catch (GeneralSecurityException | UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean IsValidRefreshToken(String oAuthCredentialString,long lastLoginMs){
        // Decrypts and validates in the same way, keeping only whether a token came back.
        return (ValidateAndGetRefreshToken(oAuthCredentialString, lastLoginMs) != null);
    }


    /**
     * Refreshes the token through the authenticator
     * @return RefreshTokenResponse.FAILED if there is no authenticator
     */

    public RefreshTokenResponse RefreshToken(Activity context) {
        // Delegates to the no-argument RefreshToken.
        return RefreshToken();
    }

    public RefreshTokenResponse RefreshToken() {
        // Reports FAILED when no authenticator is available; otherwise returns the authenticator's
        // own result.
        return (!HasAuthenticator()) ? RefreshTokenResponse.FAILED : authenticator.RefreshToken();
    }



    /***
     *
     * Confirm Password with Authenticator
     *
     */

    public boolean ConfirmCredentials(Activity context, String password) {
        // Returns false when no authenticator is available. Otherwise the authenticator checks the
        // password in the context of the given activity.
        return (!HasAuthenticator()) ? false : authenticator.ConfirmCredentials(context, password);
    }

    public void ChangePassword(Activity currentActivity) throws NotLoggedInException, OperationCanceledException, AuthenticatorException, IOException {
        if (HasAuthenticator()) {
            // Hands the current user, possibly null, to the authenticator's password-change flow.
            // Does nothing when no authenticator is available.
            authenticator.ChangePassword(currentActivity,GetCurrentUser());
        }
    }

    /********************
     *
     * User Profile
     *
     ********************/

    public UserProfile GetUserProfile() throws NotLoggedInException, CopException, InvalidTokenException, IOException {
        // Returns null when there is no session after the auto-login attempt, or when no current
        // user exists.
        if (isValidSessionToken()) {
            if (GetCurrentUser() != null){

                try {
                    return UserProfileProcessor.getInstance().GetUserProfile(GetCurrentUser());
                } catch (InvalidTokenException e) {
                    // The retry reads the current user again, so it uses the user restored by
                    // automatic login.
                    if (TryAutoLogin())
                        return UserProfileProcessor.getInstance().GetUserProfile(GetCurrentUser());
                }
            }
        }

        return null;
    }

    /**
     * Get user profile of an arbitrary logged in user
     * @param iRazerUser
     * @return
     * @throws NotLoggedInException
     * @throws CopException
     * @throws InvalidTokenException
     * @throws IOException
     */
    public UserProfile GetUserProfile(IRazerUser iRazerUser) throws NotLoggedInException, CopException, InvalidTokenException, IOException {
        // Runs no session check. A null user gives null without contacting the processor.
        UserProfile profile = null;
        if (iRazerUser!=null)
            profile = UserProfileProcessor.getInstance().GetUserProfile(iRazerUser);
        return profile;
    }

    public UserData GetUserData() throws CopException, NotLoggedInException, InvalidTokenException, IOException {

        // Passes the current user, which can be null, to the user-specific overload. That overload
        // does the session check.
        return GetUserData(GetCurrentUser());

    }

    public UserDataV7 GetUserDataV7() throws CopException, NotLoggedInException, InvalidTokenException, IOException {

        // Same delegation for the V7 data form.
        return GetUserDataV7(GetCurrentUser());

    }

    public void DeleteUserProfile(String serviceProfileName) throws NotLoggedInException, CopException, InvalidTokenException, IOException {

        // Same pattern as the profile calls: check the session, then on an invalid token log in
        // again and retry once.
        if (isValidSessionToken()) {
            try {
                UserProfileProcessor.getInstance().DeleteUserProfile(GetCurrentUser(), serviceProfileName);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    UserProfileProcessor.getInstance().DeleteUserProfile(GetCurrentUser(), serviceProfileName);
            }
        }
    }

    public void PutUserProfile(UserProfile userProfile) throws NotLoggedInException, CopException, InvalidTokenException, IOException {

        // Writes the profile for the current user. Does nothing without a session.
        if (isValidSessionToken()) {
            try {
                UserProfileProcessor.getInstance().PutUserProfile(GetCurrentUser(), userProfile);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    UserProfileProcessor.getInstance().PutUserProfile(GetCurrentUser(), userProfile);
            }
        }
    }

    public void PutUserData(UserData userData) throws NotLoggedInException, CopException, InvalidTokenException, IOException {

        // Writes the data with the same session check and single retry.
        if (isValidSessionToken()) {
            try {
                UserProfileProcessor.getInstance().PutUserData(GetCurrentUser(), userData);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    UserProfileProcessor.getInstance().PutUserData(GetCurrentUser(), userData);
            }
        }
    }

    public void PutUserDataV7(String currentPassword,String newPassword, UserDataV7 userData) throws NotLoggedInException, CopException, InvalidTokenException, IOException {

        // The password arguments are passed unchanged with the data. Nothing is returned, unlike
        // the overload that takes a user.
        if (isValidSessionToken()) {
            try {
                UserProfileProcessor.getInstance().PutUserDataV7(GetCurrentUser(),currentPassword,newPassword,userData);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    UserProfileProcessor.getInstance().PutUserDataV7(GetCurrentUser(),currentPassword,newPassword,userData);
            }
        }

    }

    public boolean PutUserDataV7(IRazerUser iRazerUser,String currentPassword,String newPassword, UserDataV7 userData) throws NotLoggedInException, CopException, InvalidTokenException, IOException {
        boolean success = false;

        // Returns false without contacting the server when the user or the data is null. No
        // session check or retry happens here.
        if (iRazerUser!=null
                && userData!=null) {
            success = UserProfileProcessor.getInstance().PutUserDataV7(iRazerUser,currentPassword,newPassword,userData);
        }
        return success;
    }

    /**
     * AddEmail/RemoveEmail
     */

    public String postEmailChange(IRazerUser iRazerUser,String email) throws WSException, UsageException, UnauthorizedException, IOException {
        // Delegates with the explicit user. No session check is made.
        return UserProfileProcessor.getInstance().postEmailChange(iRazerUser,email);
    }

    public String postRemoveEmail(IRazerUser iRazerUser,String email) throws WSException, UsageException, UnauthorizedException, IOException {
        // Removes the email for the given user through the processor.
        return UserProfileProcessor.getInstance().postRemoveEmail(iRazerUser,email);
    }

    /***********
     *
     * User Setting
     *
     ***********/

    public void SetSetting(String path, String key, String value) throws CopException, NotLoggedInException, InvalidTokenException {

        // Each settings call follows the same rule: it runs only with a valid or restored session,
        // and it retries once after an invalid-token error.
        if (isValidSessionToken()) {
            try {
                Storage.SetSetting(path, key, value);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    Storage.SetSetting(path, key, value);
            }
        }
    }

    public void SetSetting(String path, String key, byte[] bytes) throws CopException, NotLoggedInException, InvalidTokenException {

        // Same as the string overload, for raw bytes.
        if (isValidSessionToken()) {
            try {
                Storage.SetSetting(path, key, bytes);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    Storage.SetSetting(path, key, bytes);
            }
        }

    }

    public void SetSetting(String path, String key, int value) throws CopException, NotLoggedInException, InvalidTokenException {

        // Same as the string overload, for an int value.
        if (isValidSessionToken()) {
            try {
                Storage.SetSetting(path, key, value);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    Storage.SetSetting(path, key, value);
            }
        }
    }

    public void DeleteSetting(String path, String key) throws NotLoggedInException, CopException, InvalidTokenException {

        // Deletes only with a valid or restored session. Otherwise it does nothing.
        if (isValidSessionToken()) {
            try {
                Storage.DeleteSetting(path, key);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    Storage.DeleteSetting(path, key);
            }
        }
    }

    /**
     * Get setting value as a string
     *
     * @param path
     * @param key
     * @return the setting value as a string, or null if it could not be read
     * @throws NotLoggedInException
     * @throws CopException
     */

    public String GetSettingAsString(String path, String key) throws CopException, NotLoggedInException, InvalidTokenException {

        // Returns null both when there is no session and when Storage itself yields null.
        if (isValidSessionToken()) {
            try {
                return Storage.GetSettingAsString(path, key);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    return Storage.GetSettingAsString(path, key);
            }
        }
        return null;

    }

    public byte[] GetSettingAsBytes(String path, String key) throws CopException, NotLoggedInException, InvalidTokenException {

        if (isValidSessionToken()) {
            try {
                // Returns null when there is no session or the automatic login for the retry
                // fails.
                return Storage.GetSettingAsBytes(path, key);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    return Storage.GetSettingAsBytes(path, key);
            }
        }
        return null;

    }

    public int GetSettingAsInt(String path, String key) throws CopException, NotLoggedInException, InvalidTokenException {

        if (isValidSessionToken()) {
            try {
                // Falls back to 0 when there is no session, so callers cannot tell a stored 0 from
                // a failed read.
                return Storage.GetSettingAsInt(path, key);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    return Storage.GetSettingAsInt(path, key);
            }
        }
        return 0;
    }

    public SettingData GetSetting(String path, String key) throws NotLoggedInException, InvalidTokenException, LoginIDNotVerifiedException {

        if (isValidSessionToken()) {
            try {
                // Uses Storage.GetSettingNew. It declares LoginIDNotVerifiedException but not
                // CopException, unlike the other getters.
                return Storage.GetSettingNew(path, key);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    return Storage.GetSettingNew(path, key);
            }
        }
        return null;
    }

    public String SubmitFeedback(Feedback.Category category, String title, String description, boolean includeLogs) throws IOException {
        // Delegates with no supplemental text and no files.
        return SynapseSDK.this.SubmitFeedback(category, title, description, includeLogs, null, null);
    }

    public String SubmitFeedback(Feedback.Category category, String title, String description, boolean includeLogs, String supplemental) throws IOException {
        // Delegates with the supplemental text and no files.
        return SynapseSDK.this.SubmitFeedback(category, title, description, includeLogs, supplemental, null);
    }

    public String SubmitFeedback(Feedback.Category category, String title, String description, boolean includeLogs, String supplemental, List<File> supplementalFiles) throws IOException {
        Feedback fb = new Feedback();

        fb.FeedbackCategory = category;
        fb.Title = title;
        fb.Description = description;
        // A null supplemental string leaves the Feedback field at its own default.
        if (supplemental != null)
            fb.SupplementalData = supplemental;
        fb.IncludeLogs = includeLogs;
        // The file list is assigned even when null.
        fb.SupplementalFiles = supplementalFiles;

        // Returns whatever string Feedback.Submit gives back.
        return fb.Submit();
    }

    public List<Setting> GetSettingList(String path, String key) throws CopException, NotLoggedInException, InvalidTokenException {

        if (isValidSessionToken()) {
            try {
                // Returns null when there is no session, or after an invalid token when automatic
                // login fails.
                return Storage.GetSettingList(path, key);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    return Storage.GetSettingList(path, key);
            }
        }
        return null;
    }

    public void SearchPut(SocialProvider socialProvider, String id) throws CopException, NotLoggedInException, InvalidTokenException {

        if (isValidSessionToken()) {
            try {
                // Registers the ID for the social provider. Runs only with a valid or restored
                // session.
                SocialSearch.Put(socialProvider, id);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    SocialSearch.Put(socialProvider, id);
            }
        }
    }

    public Map<String, String> SearchGet(SocialProvider socialProvider, List<String> idList) throws CopException, NotLoggedInException, InvalidTokenException {

        if (isValidSessionToken()) {
            try {
                // Returns null on the same no-session and failed-retry paths.
                return SocialSearch.Get(socialProvider, idList);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    return SocialSearch.Get(socialProvider, idList);
            }
        }
        return null;

    }

    /**
     * Request a verification code for the given login id. The code is then sent
     * using {@link #SendVerification(String, LoginType, String)}.
     *
     * @param login The login id to request.
     * @param type
     * @param service_launch_code
     * @throws CopException
     * @returns void
     */
    public void RequestVerification(String login, LoginType type, String service_launch_code)  throws CopException, InvalidTokenException, IOException {
        // Runs no session check. The current user is passed as is, possibly null.
        Authentication.getInstance().RequestVerification(GetCurrentUser(), login, type,service_launch_code);
    }

    /**
     * @param iRazerUser
     * @param login The login id to request.
     * @param type
     * @throws CopException
     * @returns void
     */
    public void RequestVerification(IRazerUser iRazerUser,String login, LoginType type) throws CopException, InvalidTokenException, IOException {
        // The caller supplies the user, and the launch code is always null here.
        Authentication.getInstance().RequestVerification(iRazerUser,login, type,null);
    }


    /**
     * Send the received verification code to verify
     * the ownership of the login id.
     *
     * @param verificationKey The received verification code
     * @returns void
     * @throws CopException
     */
    public void SendVerification(String login, LoginType type, String verificationKey) throws CopException {
        // Needs no current user; only the login ID, its type and the code are sent.
        Authentication.getInstance().SendVerification(login, type, verificationKey);
    }




    // Helpers
    public void SetOAuthInfo(String clientId, String[] scopes) {
        // Stored as given. The scopes array is not copied, so later changes to it by the caller
        // show up in GetScope.
        m_clientId = clientId;
        m_scopes = scopes;
    }

    public String GetOAuthClientId() {
        return m_clientId;
    }

    public String GetScope() {
        // Null scopes give an empty string, and one scope is returned as is. For example, {"a",
        // "b"} becomes "a b".
        return (m_scopes == null ? "" : (m_scopes.length == 1 ? m_scopes[0] : TextUtils.join(" ", m_scopes)));
    }

    /**
     * Validates the given credentials.
     *
     * @param loginId
     * @param password
     * @return
     * @throws AuthenticationException
     * @throws IOException
     */
    public RazerUser VerifyRazerLogin(String loginId, String password) throws AuthenticationException, IOException{
        // Checks the credentials and returns the user cast to RazerUser, with no session check.
        return (RazerUser) Authentication.getInstance().VerifyRazerLogin(loginId, password);
    }

    public RazerUser VerifyRazerLoginV5(String loginId, String password) throws AuthenticationException, IOException{
        // Calls Authentication's V5 variant of the same check.
        return (RazerUser) Authentication.getInstance().VerifyRazerLoginV5(loginId, password);
    }

    public boolean MergeAccount(IRazerUser razerUser) throws CopException, NotLoggedInException, InvalidTokenException {

        boolean success = false;

        // Returns false when there is no session or automatic login fails. After a retry it
        // reflects the retried call.
        if (isValidSessionToken()) {

            try {
                success = Authentication.getInstance().MergeAccount(razerUser);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    success = Authentication.getInstance().MergeAccount(razerUser);
            }

        }
        return success;
    }

    /**
     * Adds a login ID to the current user account.
     *
     * @param loginId The new login ID
     * @param password
     * @param loginType The type of the new login ID
     * @throws NotLoggedInException
     */

    public void AddLoginId(String loginId,String password, String newPassword, LoginType loginType) throws CopException, NotLoggedInException, InvalidTokenException {

        if (isValidSessionToken()) {
            try {
                // Same single-retry rule as the two-argument AddLoginId.
                Authentication.getInstance().AddLoginId(loginId,password,newPassword,loginType);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin()) {
                    Authentication.getInstance().AddLoginId(loginId, password, newPassword, loginType);
                }
            }
        }
    }

    /**
     * Get User Data from arbitrary IRazerUser
     * @param iRazerUser
     * @return
     * @throws CopException
     * @throws InvalidTokenException
     * @throws NotLoggedInException
     * @throws IOException
     */
    public UserData GetUserData(IRazerUser iRazerUser) throws CopException, InvalidTokenException, NotLoggedInException, IOException {
        // Checks the session of the current sign-in, but reads data for the user passed in.
        if (isValidSessionToken()) {
            try {
                return UserProfileProcessor.getInstance().GetUserData(iRazerUser);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin()) {
                    return UserProfileProcessor.getInstance().GetUserData(iRazerUser);
                }
            }
        }
        return null;
    }

    public UserDataV7 GetUserDataV7(IRazerUser iRazerUser) throws CopException, InvalidTokenException, NotLoggedInException, IOException {

        if (isValidSessionToken()) {
            try {
                // Same as GetUserData(IRazerUser), for the V7 data form.
                return UserProfileProcessor.getInstance().GetUserDataV7(iRazerUser);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin()) {
                    return UserProfileProcessor.getInstance().GetUserDataV7(iRazerUser);
                }
            }
        }
        return null;
    }

    public boolean deleteAccount(String password)  throws InvalidTokenException, IOException, CopException {
        // Runs no session check or retry, and passes the current user as is.
        return UserProfileProcessor.getInstance().deleteAccount(GetCurrentUser(),password);
    }

    public UserDataV7 GetUserDataV7(String razerId,String sessionToken) throws CopException, InvalidTokenException, IOException {

        // Uses the given ID and session token directly, with no session check.
        return UserProfileProcessor.getInstance().GetUserDataV7(razerId,sessionToken);

    }

    public UserDataV7 GetUserDataV7FromString(String userData){

        // Parses the string locally; no session is involved.
        return UserProfileProcessor.getInstance().GetUserDataV7FromString(userData);

    }


    public List<App> GetLicense(String launch_code) throws CopException, NotLoggedInException, InvalidTokenException {
        List<App> apps = null;
        if (isValidSessionToken()) {

            try {
                // The app list stays null when there is no session or the retry's automatic login
                // fails.
                apps = LicenseProcessor.getInstance().GetLicense(GetCurrentUser(), launch_code);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin())
                    apps = LicenseProcessor.getInstance().GetLicense(GetCurrentUser(), launch_code);
            }

        }
        return apps;
    }


    public List<App> PutLicense(String launch_code, String license_code) throws CopException, NotLoggedInException, InvalidTokenException {
        List<App> apps = null;
        if (isValidSessionToken()) {
                try {
                    // Same session check and single retry as GetLicense.
                    apps = LicenseProcessor.getInstance().PutLicense(GetCurrentUser(),  launch_code,license_code);
                } catch (InvalidTokenException e) {
                    if (TryAutoLogin())
                        apps = LicenseProcessor.getInstance().PutLicense(GetCurrentUser(), launch_code,license_code);
                }

        }
        return apps;
    }

    /**
     * Redeem software in user account.
     *
     * @param appId Application id the license belongs to.
     * @param serialNumber Serial number of software to be redeemed.
     */
    public List<App> PostLicense(String appId, String serialNumber,boolean validation) throws CopException, InvalidTokenException, NotLoggedInException {
        // Fills language, product code, edition and layout with empty strings.
        return PostLicense(appId,"", serialNumber,"","","",validation);
    }

    public List<App> PostLicense(String appId, String serialNumber, String productCode, boolean validation) throws CopException, InvalidTokenException, NotLoggedInException {
        // Like the overload above, but passes the product code.
        return PostLicense(appId, "", serialNumber, productCode, "", "", validation);
    }

    /**
     * Redeem software in user account.
     *
     * @param appId Application id the license belongs to.
     * @param language The language code
     * @param serialNumber Serial number of software to be redeemed.
     * @param productCode
     * @param edition
     * @param layout
     */
    public List<App> PostLicense(String appId,String language, String serialNumber,String productCode, String edition, String layout, boolean validation) throws CopException, NotLoggedInException, InvalidTokenException {
        List<App> apps = null;
        if (isValidSessionToken()) {

            try {
                // Redeems for the current user. A retry after an invalid token uses the user
                // restored by automatic login.
                apps = LicenseProcessor.getInstance().PostLicense(GetCurrentUser(), appId,language, serialNumber,productCode,edition,layout,validation);
            } catch (InvalidTokenException e) {
                if (TryAutoLogin()) {
                    apps = LicenseProcessor.getInstance().PostLicense(GetCurrentUser(), appId, language, serialNumber, productCode, edition, layout, validation);
                }
            }
        }
        return apps;
    }


    /**
     * CHECK CONNECTION
     */

    public boolean isConnected(Context ctx){
        // Also replaces the static AppContext, which later connectivity checks in
        // TryAutoLogin(Activity) use.
        AppContext = ctx;
        return  Utility.isConnected(ctx);
    }

    /**
     * Enable Generic Logs
     *
     */

    public void enableLog(boolean enableLog){

        // A static flag read by Logger, so it affects logging across the whole process.
        Logger.enableLOG = enableLog;

    }

    public String getRefreshToken() {
        Token token = Authentication.getInstance().getToken();
        // Returns an empty string, not null, when Authentication holds no token.
        String refreshToken = (token != null) ? token.refreshToken : "";
        return refreshToken;
    }

    public void SetNickname(IRazerUser razerUser, String token, long timestamp, String nickname) throws CopException, InvalidTokenException, NotLoggedInException, IOException {
        // The token here is the encrypted OAuth credential string. It must decrypt and validate
        // for the timestamp, and the user must be non-null.
        if ((razerUser != null) && IsValidRefreshToken(token, timestamp))  {
            // Sends a V7 data object with only the nickname set, and null current and new
            // passwords.
            UserDataV7 data = new UserDataV7();
            data.SetNickname(nickname);
            UserProfileProcessor.getInstance().PutUserDataV7(razerUser,null,null,data);
        } else {
            // Thrown both for a null user and for a token that fails validation.
            throw new InvalidTokenException();
        }
    }

    public AuthData RetrieveLegacyAccountData() throws IOException, AuthenticationException, InvalidRefreshTokenException, BadRequestException, InvalidTokenException, UnknownException, InvalidAccessTokenException, ServerErrorException, LoginIDNotVerifiedException {
        return Authentication.getInstance().RetrieveLegacyAccount();
    }

    public Token ConvertOAuthCredentials(IRazerUser user, Token refreshToken,String origClientId , String origServiceCode, String origScope) throws InvalidRefreshTokenException, BadRequestException, InvalidTokenException, UnknownException, ServerErrorException, InvalidAccessTokenException, LoginIDNotVerifiedException, AuthenticationException, IOException {
        return Authentication.getInstance().ConvertOAuthCredentials(user,refreshToken,origClientId,origServiceCode,origScope);
    }

    public String getThirdPartyTokens(String refreshToken, String clientId,String[] scopes,@Nullable String clientSecret) throws IOException {
        return Authentication.getInstance().getThirdPartyTokens(refreshToken,clientId,scopes,clientSecret);
    }

    public String getThirdPartyClientInfo(String cid, String[] scopes, String client_secret) throws IOException {
        return Authentication.getInstance().getThirdPartyClientInfo(cid,scopes,client_secret);
    }

    public void setAccount(Account account, String razerId, String token) {
        Authentication.getInstance().SetCurrentUser(new RazerUser(token, razerId, account));
    }

    public String getRemoteConfiguration() throws WSException, UsageException, UnauthorizedException, IOException {
        // Example: utils URL U and client ID c give U/c.json. If no client ID was set, Java string
        // concatenation inserts "null".
        return ApiRequestHelper.rawGet(UtilsRequest.URL + "/" + m_clientId + ".json",200,null,null);
    }


    private void GetAuthenticatorVersion() {
        if (HasAuthenticator()) {
            // Runs from the constructor. Skipped when no authenticator is available.
            authenticator.GetAuthenticatorVersion();
        }
    }

    private boolean isValidSessionToken() throws NotLoggedInException, LoginIDNotVerifiedException {
        // Signed in with a valid refresh token counts as a session. Otherwise automatic login
        // decides, which may contact the server.
        return IsLoggedin() ? true : TryAutoLogin();
    }
}
