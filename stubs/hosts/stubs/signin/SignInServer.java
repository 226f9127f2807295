/*
 * Starts an HTTP server on a loopback port chosen by the system and routes each path prefix to a
 * handler; the handlers and the public setup and query methods are synchronized on the instance,
 * so requests and test calls reach the shared in-memory maps of accounts, grants, pending
 * transactions and issued tokens one at a time. Time comes from now(), the system clock plus
 * whatever passTime has added, and a grant's expiry is checked against it only when valid looks
 * the grant up. A correct password on /cop gives a session token; if the account has a phone and
 * the request's machine fingerprint is not yet trusted, it gives a transaction instead, and the
 * code sent for it must come back through token(), which then also issues a one-use OTP token that
 * backupCodes demands. The JSON /oauth service turns a live session or access token into refresh
 * and access grants. Consent and read tokens handed out by /tos are used up when a later login or
 * registration presents them as a matching pair.
 */
package stubs.signin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the account SDK's sign-in servers, not those servers: a plain HTTP server on
 * 127.0.0.1 that speaks the formats the SDK's own request and response classes write and read.
 * Paths: /cop (the XML account service and its ID check, CopRequest.URL), /oauth (the JSON token service,
 * OAuthRequest.URL, also handing the user's tokens to other apps registered with addClient, and signing in
 * with social providers' tokens, linking them to accounts here), /fs (remote
 * configuration, UtilsRequest.URL), /feedback (Feedback.URL), and the
 * account screens' terms (/tos) and e-mail preference (/emailpref) services.
 * It keeps accounts, passwords, sessions, tokens, user data and pending two-factor sign-ins in
 * memory and computes every answer from them. An account may be set to ask for a second factor;
 * its codes go to an outbox that stands for the user's phone; verification e-mails go to a mailbox
 * whose links the user opens with openVerificationLink.
 */
public class SignInServer {
    static final long SESSION_SECONDS = 24 * 3600;
    static final long ACCESS_SECONDS = 3600;
    static final long REFRESH_SECONDS = 45L * 24 * 3600;
    static final int AUTHENTICATION_FAILED = 4114;

    static class Email {
        String address;
        boolean verified;
        boolean primary;
        long created;
    }

    static class Account {
        String uuid;
        String password;
        String registrationKey;
        long registered;
        String phone;
        final List<Email> emails = new ArrayList<>();
        final Map<String, String> fields = new LinkedHashMap<>();
        final Set<String> trustedMachines = new HashSet<>();
        byte[] avatar;
        boolean termsConsent;
        boolean termsRequired;
        final Set<String> backupCodes = new HashSet<>();
        final Map<String, Boolean> newsletters = new LinkedHashMap<>();
        boolean newslettersAnswered;
    }

    /** A session, access or refresh token: whose, for which client, until when. */
    static class Grant {
        final String uuid;
        final String clientId;
        final String scope;
        final long expires;

        Grant(String uuid, String clientId, String scope, long expires) {
            this.uuid = uuid;
            this.clientId = clientId;
            this.scope = scope;
            this.expires = expires;
        }
    }

    /** A sign-in waiting for the code sent to the phone. */
    static class Pending {
        final String uuid;
        final String code;

        Pending(String uuid, String code) {
            this.uuid = uuid;
            this.code = code;
        }
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Grant> sessions = new HashMap<>();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, Grant> refreshTokens = new HashMap<>();
    private final Map<String, Pending> transactions = new HashMap<>();
    private final Map<String, String> otpTokens = new HashMap<>();
    private final Map<String, String> phoneOutbox = new HashMap<>();
    private final Set<String> verificationMails = new HashSet<>();
    private final Map<String, JsonObject> clients = new HashMap<>();
    private final Map<String, JsonObject> remoteConfig = new HashMap<>();
    private final List<Map<String, String>> feedbackReports = new ArrayList<>();
    private final Map<String, String> termsConsents = new HashMap<>();
    private final Map<String, String> socialLinks = new HashMap<>();
    private final Map<String, String> socialEmails = new HashMap<>();
    private final Map<String, String> linkKeys = new HashMap<>();
    private final JsonArray newsletterItems = new JsonArray();
    private long clockOffset;

    public SignInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/cop/avatar/", this::avatar);
        http.createContext("/cop/", exchange -> answer(exchange, "text/xml", cop(exchange)));
        http.createContext("/oauth/", this::oauth);
        http.createContext("/fs/", this::remoteConfig);
        http.createContext("/feedback/", exchange -> answer(exchange, "application/json", feedback(exchange)));
        http.createContext("/tos/", this::terms);
        http.createContext("/emailpref/", this::emailPreferences);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String url(String service) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + service;
    }

    public String copUrl() {
        return url("cop");
    }

    public String oauthUrl() {
        return url("oauth");
    }

    public String utilsUrl() {
        return url("fs");
    }

    public String feedbackUrl() {
        return url("feedback");
    }

    /** Makes the account ask for a code sent to this phone on each sign-in from an unknown machine. */
    public synchronized void requireTwoFactor(String email, String phone) {
        findByEmail(email).phone = phone;
    }

    /** Makes the account's next sign-in ask for the terms to be accepted first (error 4598). */
    public synchronized void requireTerms(String email) {
        Account account = findByEmail(email);
        account.termsRequired = true;
        account.termsConsent = false;
    }

    /**
     * Links a social provider's account to an account here: the token stands for what that provider's SDK hands
     * the app once its user has signed in there.
     */
    public synchronized void linkSocial(String provider, String providerToken, String email) {
        socialLinks.put(provider + " " + providerToken, findByEmail(email).uuid);
    }

    /**
     * A social provider's account whose user has this e-mail, not linked to an account here: signing in with it
     * asks to link it to the account of that e-mail, by that account's password.
     */
    public synchronized void addSocialAccount(String provider, String providerToken, String email) {
        socialEmails.put(provider + " " + providerToken, email);
    }

    /** The last code sent to this phone, or null. */
    public synchronized String lastCodeSentTo(String phone) {
        return phoneOutbox.get(phone);
    }

    /** Registers another app that may ask for the user's tokens (a null secret: it needs none). */
    public synchronized void addClient(String clientId, String secret, String name, String logo) {
        JsonObject client = new JsonObject();
        client.addProperty("client_secret", secret);
        client.addProperty("client_name", name);
        client.addProperty("client_logo", logo);
        clients.put(clientId, client);
    }

    /** The first e-mail of the account a live access token was issued to, and the client it was issued for; or null. */
    public synchronized String[] accessTokenHolder(String accessToken) {
        Grant grant = valid(accessTokens, accessToken);
        return grant == null ? null : new String[] {accounts.get(grant.uuid).emails.get(0).address, grant.clientId};
    }

    /** The user opens the link of the last verification e-mail sent to this address; false when none was sent. */
    public synchronized boolean openVerificationLink(String address) {
        if (!verificationMails.remove(address.toLowerCase(Locale.ROOT))) {
            return false;
        }
        for (Email e : findByEmail(address).emails) {
            e.verified |= e.address.equalsIgnoreCase(address);
        }
        return true;
    }

    /** Moves the server's clock on, so that sessions and tokens age. */
    public synchronized void passTime(long seconds) {
        clockOffset += seconds * 1000;
    }

    public synchronized void putRemoteConfig(String clientId, JsonObject config) {
        remoteConfig.put(clientId, config);
    }

    /** Adds a newsletter that the e-mail preference service offers. */
    public synchronized void addNewsletter(String name, String description, boolean checkedByDefault) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("description", description);
        item.addProperty("addition_description", "");
        item.addProperty("order", newsletterItems.size() + 1);
        item.addProperty("default_checked", checkedByDefault ? 1 : 0);
        newsletterItems.add(item);
    }

    /** The newsletters the account's user chose (true) or left out (false); null before the user answered. */
    public synchronized Map<String, Boolean> newsletterChoices(String email) {
        Account account = findByEmail(email);
        return account.newslettersAnswered ? new LinkedHashMap<>(account.newsletters) : null;
    }

    /** The text fields of each feedback report received, oldest first. */
    public synchronized List<Map<String, String>> feedbackReports() {
        return new ArrayList<>(feedbackReports);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String newToken() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private String newCode() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    private Account findByEmail(String email) {
        for (Account account : accounts.values()) {
            for (Email e : account.emails) {
                if (e.address.equalsIgnoreCase(email)) {
                    return account;
                }
            }
        }
        return null;
    }

    private Grant valid(Map<String, Grant> grants, String token) {
        Grant grant = token == null ? null : grants.get(token);
        return grant != null && grant.expires > now() ? grant : null;
    }

    // ---------------------------------------------------------------- XML account service

    private synchronized String cop(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/cop".length());
        if (path.equals("/check")) {
            return idTaken(parseQuery(exchange.getRequestURI().getRawQuery()).get("rzrid"), null) ? "0" : "1";
        }
        Element root;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(readAll(exchange.getRequestBody())));
            root = document.getDocumentElement();
        } catch (Exception ex) {
            return fail(422, "Malformed request", "");
        }
        switch (path) {
            case "/7/login/get":
                return login(root);
            case "/7/token/get":
                return token(root);
            case "/7/totp/get":
                return resendCode(root);
            case "/7/securitycode/put":
                return backupCodes(root);
            case "/7/user/get":
                return userGet(root);
            case "/7/user/post":
                return userPost(root);
            case "/7/user/put":
                return register(root);
            case "/5/loginverification/put":
                return sendVerificationMail(root);
            case "/7/recovery/get":
                return findByEmail(text(root, "recovery/email")) == null ? fail(4404, "User Not Found", "") : ok("");
            default:
                return fail(404, "Unknown request " + path, "");
        }
    }

    /** The uploaded avatar picture of an account. */
    private synchronized void avatar(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/cop/avatar/".length());
        Account account = accounts.get(file.replace(".png", ""));
        byte[] picture = account == null || account.avatar == null ? new byte[0] : account.avatar;
        answer(exchange, picture.length == 0 ? 404 : 200, "image/png", picture);
    }

    private String login(Element root) {
        String email = text(root, "User/email");
        Account account = email == null ? null : findByEmail(email);
        if (account == null || !account.password.equals(text(root, "User/password"))) {
            return fail(4111, "Invalid login, please check login ID and password", "");
        }
        acceptTerms(account, root);
        if (account.termsRequired && !account.termsConsent) {
            return fail(4598, "Terms of service must be accepted", "");
        }
        String machine = text(root, "auth-opts/machine/fingerprint");
        if (account.phone != null && (machine == null || !account.trustedMachines.contains(machine))) {
            return ok("Two-factor verification required: a code was sent by SMS", twoFactor(account));
        }
        return signedIn(account, "");
    }

    /** Sends a new code to the account's phone and answers the transaction it belongs to. */
    private String twoFactor(Account account) {
        String transaction = newToken();
        String code = newCode();
        transactions.put(transaction, new Pending(account.uuid, code));
        phoneOutbox.put(account.phone, code);
        return authOptions(account, transaction);
    }

    private String authOptions(Account account, String transaction) {
        String shown = "*******" + account.phone.substring(Math.max(0, account.phone.length() - 4));
        return "<auth-opts><transaction><id>" + transaction + "</id></transaction><tfa><method><phone>" + escape(shown)
                + "</phone></method></tfa><tfa-methods><method><type>phone</type><id>phone-" + account.uuid
                + "</id><alias>" + escape(shown) + "</alias></method></tfa-methods></auth-opts>";
    }

    private String signedIn(Account account, String extra) {
        String session = newToken();
        sessions.put(session, new Grant(account.uuid, null, null, now() + SESSION_SECONDS * 1000));
        return ok("<User><ID>" + account.uuid + "</ID><Token>" + session + "</Token>" + extra + "</User>");
    }

    private String token(Element root) {
        String accessToken = text(root, "User/access-token");
        if (accessToken != null) {
            Grant grant = valid(accessTokens, accessToken);
            if (grant == null || !grant.uuid.equals(text(root, "User/ID"))) {
                return fail(AUTHENTICATION_FAILED, "Invalid access token", "");
            }
            return signedIn(accounts.get(grant.uuid), "");
        }
        String transaction = text(root, "auth-opts/transaction/id");
        Pending pending = transaction == null ? null : transactions.get(transaction);
        if (pending == null) {
            return fail(4600, "Unknown transaction", "");
        }
        Account account = accounts.get(pending.uuid);
        String code = text(root, "auth-opts/transaction/code");
        if (!pending.code.equals(text(root, "auth-opts/transaction/totp")) && (code == null || !account.backupCodes.remove(code))) {
            return fail(4601, "Invalid code", authOptions(account, transaction));
        }
        transactions.remove(transaction);
        String machine = text(root, "auth-opts/machine/fingerprint");
        if (machine != null) {
            account.trustedMachines.add(machine);
        }
        String otp = newToken();
        otpTokens.put(otp, account.uuid);
        return signedIn(account, "<OTPToken>" + otp + "</OTPToken>");
    }

    /** New backup codes, for a live session that has just passed the second factor (its OTP token). */
    private String backupCodes(Element root) {
        Account account = session(root);
        if (account == null) {
            return fail(AUTHENTICATION_FAILED, "Invalid token", "");
        }
        if (!account.uuid.equals(otpTokens.remove(text(root, "User/OTPToken")))) {
            return fail(4599, "Invalid OTPToken", "");
        }
        account.backupCodes.clear();
        StringBuilder codes = new StringBuilder("<recovery><codes>");
        for (int i = 1; i <= 10; i++) {
            String code = newCode() + newCode().substring(4);
            account.backupCodes.add(code);
            codes.append("<code").append(i).append("><value>").append(code).append("</value></code").append(i).append('>');
        }
        return ok(codes.append("</codes></recovery>").toString());
    }

    private String resendCode(Element root) {
        Pending pending = transactions.remove(text(root, "auth-opts/transaction/id"));
        if (pending == null) {
            return fail(4600, "Unknown transaction", "");
        }
        return ok(twoFactor(accounts.get(pending.uuid)));
    }

    /** A verification e-mail to an unverified address of the session's account. */
    private String sendVerificationMail(Element root) {
        Account account = session(root);
        if (account == null) {
            return fail(AUTHENTICATION_FAILED, "Invalid token", "");
        }
        String address = text(root, "User/email");
        for (Email e : account.emails) {
            if (e.address.equalsIgnoreCase(address)) {
                if (e.verified) {
                    return fail(4020, "User is already verified.", "");
                }
                verificationMails.add(e.address.toLowerCase(Locale.ROOT));
                return ok("");
            }
        }
        return fail(4002, "Invalid Email", "");
    }

    /** The account of a live session token named in User/ID and User/Token, or null. */
    private Account session(Element root) {
        Grant grant = valid(sessions, text(root, "User/Token"));
        // A social sign-in's access token serves as its session token.
        grant = grant != null ? grant : valid(accessTokens, text(root, "User/Token"));
        return grant != null && grant.uuid.equals(text(root, "User/ID")) ? accounts.get(grant.uuid) : null;
    }

    private String userGet(Element root) {
        Account account = session(root);
        if (account == null) {
            return fail(AUTHENTICATION_FAILED, "Invalid token", "");
        }
        StringBuilder user = new StringBuilder("<User><ID>").append(account.uuid).append("</ID>");
        user.append("<RegisteredDate>").append(account.registered / 1000).append("</RegisteredDate>");
        StringBuilder fitness = new StringBuilder();
        for (Map.Entry<String, String> field : account.fields.entrySet()) {
            String name = field.getKey();
            StringBuilder into = name.startsWith("fitnessInfo/") ? fitness : user;
            name = name.substring(name.indexOf('/') + 1);
            into.append('<').append(name).append('>').append(escape(field.getValue())).append("</").append(name).append('>');
        }
        if (fitness.length() > 0) {
            user.append("<fitnessInfo>").append(fitness).append("</fitnessInfo>");
        }
        user.append("<login><emails>");
        for (Email e : account.emails) {
            user.append("<email><address>").append(escape(e.address)).append("</address><status>")
                    .append(e.verified ? "verified" : "unverified").append("</status><primary>")
                    .append(e.primary ? 1 : 0).append("</primary><current-login>").append(e.primary ? 1 : 0)
                    .append("</current-login><create-ts>").append(e.created).append("</create-ts></email>");
        }
        return ok(user.append("</emails></login></User>").toString());
    }

    private String userPost(Element root) {
        Account account = session(root);
        if (account == null) {
            return fail(AUTHENTICATION_FAILED, "Invalid token", "");
        }
        Element user = child(root, "User");
        String newPassword = text(root, "User/new-password");
        if (newPassword != null && !account.password.equals(text(root, "User/password"))) {
            return fail(4004, "Invalid current password", "");
        }
        if (idTaken(text(root, "User/razer-id"), account)) {
            return fail(4126, "ID is not available", "");
        }
        Element login = child(user, "login");
        if (login != null) {
            String result = changeEmail(account, text(login, "email"), text(login, "method"));
            if (result != null) {
                return result;
            }
        }
        if (newPassword != null) {
            account.password = newPassword;
        }
        for (Node node = user.getFirstChild(); node != null; node = node.getNextSibling()) {
            String name = node.getNodeName();
            if (!(node instanceof Element) || name.matches("ID|Token|password|new-password|login")) {
                continue;
            }
            if (name.equals("fitnessInfo")) {
                for (Node part = node.getFirstChild(); part != null; part = part.getNextSibling()) {
                    if (part instanceof Element) {
                        account.fields.put("fitnessInfo/" + part.getNodeName(), part.getTextContent().trim());
                    }
                }
            } else if (name.equals("Avatar")) {
                account.avatar = Base64.getMimeDecoder().decode(node.getTextContent().trim());
                account.fields.put("Avatar", copUrl() + "/avatar/" + account.uuid + ".png");
            } else {
                account.fields.put(name, node.getTextContent().trim());
            }
        }
        return ok("");
    }

    /** Whether another account than this one holds the user ID. */
    private boolean idTaken(String id, Account account) {
        for (Account other : accounts.values()) {
            if (id != null && other != account && id.equalsIgnoreCase(other.fields.get("razer-id"))) {
                return true;
            }
        }
        return false;
    }

    private String changeEmail(Account account, String address, String method) {
        if ("add".equals(method)) {
            if (address == null || !address.contains("@")) {
                return fail(4002, "Invalid Email", "");
            }
            if (findByEmail(address) != null) {
                return fail(4013, "Account Already exists", "");
            }
            for (Email e : account.emails) {
                e.primary = false;
            }
            account.emails.add(email(address));
        } else if ("remove".equals(method)) {
            if (!account.emails.removeIf(e -> e.address.equalsIgnoreCase(address) && !e.primary)) {
                return fail(4002, "Invalid Email", "");
            }
        }
        return null;
    }

    private Email email(String address) {
        Email e = new Email();
        e.address = address;
        e.primary = true;
        e.created = now();
        return e;
    }

    private String register(Element root) {
        String address = text(root, "User/email");
        String password = text(root, "User/password");
        String id = text(root, "User/razer-id");
        if (address == null || !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(4013, "Invalid Email", "");
        }
        if (findByEmail(address) != null) {
            return fail(4012, "Account Already exists", "");
        }
        if (idTaken(id, null)) {
            return fail(4126, "ID is not available", "");
        }
        if (id != null && (id.length() < 5 || id.length() > 24)) {
            return fail(4127, "ID must be between 5 and 24 characters", "");
        }
        if (id != null && !id.matches("[A-Za-z0-9\\-_.]+")) {
            return fail(4127, "ID can only contain letters, digits, hyphens, underscores and dots", "");
        }
        if (password == null || password.length() < 8) {
            return fail(4005, "Password must be at least 8 characters", "");
        }
        Account account = new Account();
        account.uuid = "RZR_" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        account.password = password;
        account.registered = now();
        account.registrationKey = newToken();
        account.emails.add(email(address));
        for (String name : new String[] {"Nickname", "razer-id", "Language", "Newsletter"}) {
            String value = text(root, "User/" + name);
            if (value != null) {
                account.fields.put(name, value);
            }
        }
        acceptTerms(account, root);
        accounts.put(account.uuid, account);
        return ok("<User><ID>" + account.uuid + "</ID><registration-key>" + account.registrationKey
                + "</registration-key></User>");
    }

    /** Tos/read-token and Tos/consent-token, when they are the ones the terms service issued, record consent. */
    private void acceptTerms(Account account, Element root) {
        String consent = text(root, "Tos/consent-token");
        if (consent != null && termsConsents.containsKey(consent) && termsConsents.get(consent).equals(text(root, "Tos/read-token"))) {
            account.termsConsent = true;
            termsConsents.remove(consent);
        }
    }

    private String ok(String body) {
        return ok("OK", body);
    }

    private String ok(String message, String body) {
        return "<COP><Status><Errno>0</Errno><Message>OK</Message></Status><RequestStatus><Errno>0</Errno><Message>"
                + escape(message) + "</Message><Timestamp>" + now() + "</Timestamp><Server>127.0.0.1</Server></RequestStatus>"
                + body + "</COP>";
    }

    private String fail(int code, String message, String body) {
        return "<COP><Status><Errno>-1</Errno><Message>" + escape(message) + "</Message></Status><RequestStatus>"
                + "<Errno>-1</Errno><Message>" + escape(message) + "</Message><ErrorList><Error><ErrorCode>" + code
                + "</ErrorCode></Error></ErrorList><Timestamp>" + now() + "</Timestamp><Server>127.0.0.1</Server>"
                + "</RequestStatus>" + body + "</COP>";
    }

    private static Element child(Element parent, String name) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(name)) {
                return (Element) node;
            }
        }
        return null;
    }

    /** The trimmed text at a slash-separated path of child elements, or null. */
    private static String text(Element root, String path) {
        Element element = root;
        for (String name : path.split("/")) {
            element = child(element, name);
        }
        return element == null ? null : element.getTextContent().trim();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- JSON token service

    private synchronized void oauth(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/oauth".length());
        Map<String, String> form = parseQuery(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("POST")) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (body.startsWith("{")) {
                new JsonParser().parse(body).getAsJsonObject().entrySet().forEach(e -> form.put(e.getKey(), e.getValue().getAsString()));
            } else {
                form.putAll(parseQuery(body));
            }
        }
        JsonObject reply = new JsonObject();
        int status = 200;
        if (path.equals("/token") && "password".equals(form.get("grant_type"))) {
            Grant session = valid(sessions, form.get("token"));
            session = session != null ? session : valid(accessTokens, form.get("token"));
            if (session == null || !session.uuid.equals(form.get("uuid"))) {
                status = oauthError(reply, "invalid_grant", "Invalid session token");
            } else {
                String refreshToken = newToken();
                refreshTokens.put(refreshToken, new Grant(session.uuid, form.get("client_id"), form.get("scope"),
                        now() + REFRESH_SECONDS * 1000));
                issueAccessToken(reply, refreshTokens.get(refreshToken));
                reply.addProperty("refresh_token", refreshToken);
            }
        } else if (path.equals("/token") && "refresh_token".equals(form.get("grant_type"))) {
            Grant grant = valid(refreshTokens, form.get("refresh_token"));
            if (grant == null || !grant.clientId.equals(form.get("client_id"))) {
                status = oauthError(reply, "invalid_grant", "Invalid refresh token");
            } else {
                issueAccessToken(reply, grant);
            }
        } else if (path.equals("/clientinfo") || path.equals("/nativeappauth")) {
            JsonObject client = clients.get(form.get("client_id"));
            Grant grant = valid(refreshTokens, form.get("refresh_token"));
            if (client == null || !(client.get("client_secret").isJsonNull() || client.get("client_secret").getAsString().equals(form.get("client_secret")))) {
                status = oauthError(reply, "invalid_client", "Unknown client");
            } else if (path.equals("/clientinfo")) {
                reply.add("client_name", client.get("client_name"));
                reply.add("client_logo", client.get("client_logo"));
            } else if (grant == null || !"native_app_auth".equals(form.get("grant_type"))) {
                status = oauthError(reply, "invalid_grant", "Invalid refresh token");
            } else {
                issueAccessToken(reply, new Grant(grant.uuid, form.get("client_id"), form.get("scope"), 0));
            }
        } else if (path.equals("/thirdparty_callback")) {
            String identity = form.get("provider") + " " + form.get("token");
            Account account = accounts.get(socialLinks.get(identity));
            Account byEmail = socialEmails.containsKey(identity) ? findByEmail(socialEmails.get(identity)) : null;
            if (account != null) {
                issueAccessToken(reply, new Grant(account.uuid, form.get("client_id"), "", 0));
                reply.addProperty("email_exists", false);
            } else if (byEmail != null) {
                String linkKey = newToken();
                linkKeys.put(linkKey, identity);
                reply.addProperty("email_exists", true);
                reply.addProperty("link_key", linkKey);
                reply.addProperty("email", socialEmails.get(identity));
                reply.addProperty("razer_id", byEmail.fields.get("razer-id"));
            } else {
                status = oauthError(reply, "invalid_request", "Unable to retrieve email from the provider");
            }
        } else if (path.equals("/thirdparty_link")) {
            String identity = linkKeys.get(form.get("link_key"));
            Grant grant = valid(accessTokens, form.get("token"));
            Account account = identity == null ? null : findByEmail(socialEmails.get(identity));
            if (account == null || grant == null || !account.uuid.equals(grant.uuid) || !account.uuid.equals(form.get("uuid"))) {
                status = oauthError(reply, "invalid_request", "Invalid link key");
                reply.addProperty("error_type", "The account could not be linked");
            } else {
                linkKeys.remove(form.get("link_key"));
                socialLinks.put(identity, account.uuid);
                reply.addProperty("uuid", account.uuid);
            }
        } else if (path.equals("/tokeninfo") && valid(accessTokens, form.get("access_token")) != null) {
            Grant grant = valid(accessTokens, form.get("access_token"));
            reply.addProperty("uuid", grant.uuid);
            reply.addProperty("client_id", grant.clientId);
            reply.addProperty("expires_in", (grant.expires - now()) / 1000);
            reply.addProperty("scope", grant.scope);
        } else if (path.equals("/revoke")) {
            reply.addProperty("revoked", refreshTokens.remove(form.get("refresh_token")) != null);
        } else {
            status = oauthError(reply, "invalid_request", "Unsupported request " + path);
        }
        answer(exchange, status, "application/json", reply.toString());
    }

    private void issueAccessToken(JsonObject reply, Grant grant) {
        String accessToken = newToken();
        accessTokens.put(accessToken, new Grant(grant.uuid, grant.clientId, grant.scope, now() + ACCESS_SECONDS * 1000));
        reply.addProperty("access_token", accessToken);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("scope", grant.scope);
        reply.addProperty("expires_in", ACCESS_SECONDS);
    }

    private static int oauthError(JsonObject reply, String error, String description) {
        reply.addProperty("error", error);
        reply.addProperty("error_description", description);
        return 400;
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    // ---------------------------------------------------------------- terms and e-mail preferences

    /** The account whose access token is in the Authorization header, or null. */
    private Account bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Grant grant = header == null ? null : valid(accessTokens, header.replaceFirst("^Bearer ", ""));
        return grant == null ? null : accounts.get(grant.uuid);
    }

    private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        JsonElement body = new JsonParser().parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** /tos: the terms text with a read token per section and a consent token; /user/tos_consent: the user's consent. */
    private synchronized void terms(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/tos".length());
        JsonObject request = jsonBody(exchange);
        JsonObject reply = new JsonObject();
        int status = 200;
        if (path.equals("/tos") && request.has("service_code") && request.has("unique_token")) {
            String readToken = newToken();
            String consentToken = newToken();
            termsConsents.put(consentToken, readToken);
            JsonObject section = new JsonObject();
            section.addProperty("content", "<h1>Terms of service</h1><p>Service " + request.get("service_code").getAsString()
                    + ": use the account fairly.</p>");
            section.addProperty("read_token", readToken);
            section.addProperty("minimum_age", 13);
            JsonArray sections = new JsonArray();
            sections.add(section);
            reply.add("sections", sections);
            reply.addProperty("consent_token", consentToken);
        } else if (path.equals("/user/tos_consent") && bearer(exchange) != null) {
            reply.addProperty("has_consent", bearer(exchange).termsConsent);
            reply.addProperty("consent_url", url("tos") + "/tos");
        } else {
            status = bearer(exchange) == null && path.startsWith("/user") ? 401 : 400;
            reply.addProperty("error", "Unsupported request " + path);
        }
        answer(exchange, status, "application/json", reply.toString());
    }

    /** The newsletters offered, the user's choices, and whether any was chosen, for the signed-in user. */
    private synchronized void emailPreferences(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/emailpref/api/v1".length());
        Account account = bearer(exchange);
        if (account == null) {
            answer(exchange, 401, "application/json", "{\"error\":\"Invalid token\"}");
            return;
        }
        String reply;
        if (path.startsWith("/user/newsletter_consent")) {
            JsonObject consent = new JsonObject();
            consent.addProperty("has_consent", account.newsletters.isEmpty() ? "1".equals(account.fields.get("Newsletter"))
                    : account.newsletters.containsValue(true));
            reply = consent.toString();
        } else if (path.startsWith("/appname")) {
            reply = newsletterItems.toString();
        } else if (path.equals("/newsletter/internal")) {
            JsonArray apps = jsonBody(exchange).getAsJsonArray("apps");
            account.newsletters.clear();
            account.newslettersAnswered = true;
            for (int i = 0; apps != null && i < apps.size(); i++) {
                JsonObject app = apps.get(i).getAsJsonObject();
                if (app.has("app_name")) {
                    account.newsletters.put(app.get("app_name").getAsString(), app.has("check") && app.get("check").getAsString().matches("1|true"));
                }
            }
            JsonObject saved = new JsonObject();
            saved.add("apps", apps == null ? new JsonArray() : apps);
            reply = saved.toString();
        } else {
            answer(exchange, 404, "application/json", "{\"error\":\"Unknown request\"}");
            return;
        }
        answer(exchange, 200, "application/json", reply);
    }

    // ---------------------------------------------------------------- remote configuration, feedback

    private synchronized void remoteConfig(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/fs/".length());
        JsonObject config = file.endsWith(".json") ? remoteConfig.get(file.substring(0, file.length() - 5)) : null;
        answer(exchange, config == null ? 404 : 200, "application/json", config == null ? "{}" : config.toString());
    }

    /** A multipart report: its text fields are kept; one without title or description is refused. */
    private synchronized String feedback(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher part = Pattern.compile("name=\"([^\"]+)\"\r\n(?:Content-[^\r]*\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
        while (part.find()) {
            fields.put(part.group(1), part.group(2));
        }
        JsonObject reply = new JsonObject();
        if (fields.getOrDefault("title", "").isEmpty() || fields.getOrDefault("description", "").isEmpty()) {
            reply.addProperty("error", "title and description are required");
        } else {
            feedbackReports.add(fields);
            reply.addProperty("report_id", feedbackReports.size());
        }
        return reply.toString();
    }

    // ---------------------------------------------------------------- plumbing

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, String type, String body) throws IOException {
        answer(exchange, 200, type, body);
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        answer(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
