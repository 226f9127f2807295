/*
 * Holds one shared in-memory state that changes in two ways: through the public methods that add
 * boxes, devices, app flows and catalogue entries or move the clock, and through HTTP requests
 * that serve hands to api or icon. start must run first: it builds the TLS context from a PKCS12
 * store written by keytool and binds the server to a free loopback port, and host and
 * socketFactory read both. The public methods that change the state, and api and icon, are
 * synchronized on the instance, so requests and the calling code see the same state. When handling
 * fails, api or icon throws the stackless Answer exception; serve catches it and sends the status
 * and JSON body it carries, and it wraps a successful API result under a data key. All times come
 * from now, which is the wall clock in seconds plus the offset that passTime adds, so session
 * expiry, last_active and flow idle times all advance together.
 */
package stubs.traffic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the traffic-management API that the app's lionic APIService talks to, and for its app-icon host; it
 * is not that service. A plain HTTPS server on 127.0.0.1 (JDK HttpsServer with a self-signed certificate made by the
 * JDK's keytool at start, Gson) that keeps, in memory, the sessions it issued, the app catalogue, and per box (a
 * router, keyed by its MAC in any letter case) the QoS settings, the per-app priorities, the devices connected to
 * it and what each device's apps carry. Every answer is computed from what it was sent and what it holds: an
 * unknown or expired Bearer token gets 401; a QoS limit caps the traffic it reports. Routes under /apis/v1/: POST
 * oauth2/login/{provider}, GET/PATCH (PUT with X-HTTP-Method-Override) boxes/{ssn}[?related=devices], GET
 * boxes/{ssn}/apps, GET boxes/{ssn}/devices, PATCH boxes/{ssn}/devices/{mac}, GET boxes/{ssn}/traffic?mac=; and
 * GET /apps/{id} for an icon (a PNG of one solid colour). The client trusts it through {@link #socketFactory()}.
 */
public final class TrafficServer {
    /** Lifetime of an issued session: the app keeps only sessions that last more than six hours. */
    static final long SESSION_SECONDS = 7 * 24 * 3600;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Integer, JsonObject> apps = new LinkedHashMap<>();
    private final Map<String, Box> boxes = new LinkedHashMap<>();
    private int catalogueVersion = 1;
    private long clockOffset;
    private HttpsServer server;
    private SSLContext context;

    static final class Box {
        String ssn;
        boolean qosEnable;
        boolean qosGamingMode;
        int qosDownloadSpeed = 100;
        int qosUploadSpeed = 20;
        JsonObject qosPriority = new JsonObject();
        JsonArray qosAppPriority = new JsonArray();
        final Map<String, Device> devices = new LinkedHashMap<>();
    }

    static final class Device {
        JsonObject fields = new JsonObject();
        boolean connected;
        /** What each app of this device carries now: app id to {down kbps, up kbps, last second it carried}. */
        final Map<Integer, long[]> flows = new LinkedHashMap<>();
    }

    public static TrafficServer start() {
        TrafficServer traffic = new TrafficServer();
        try {
            traffic.context = selfSigned();
            traffic.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        traffic.server.setHttpsConfigurator(new HttpsConfigurator(traffic.context));
        traffic.server.createContext("/", traffic::serve);
        traffic.server.start();
        return traffic;
    }

    /** The host and port that the app's API and icon host settings take. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sockets that trust this server's certificate (and only it). */
    public SSLSocketFactory socketFactory() {
        return context.getSocketFactory();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- the world ----

    /** A router that the service manages. */
    public synchronized void addBox(String routerMac) {
        Box box = new Box();
        box.ssn = routerMac;
        for (String category : new String[]{"game", "streaming", "normal", "file", "p2p"}) {
            box.qosPriority.addProperty(category, 0);
        }
        boxes.put(routerMac.toUpperCase(Locale.ROOT), box);
    }

    /** A device joins the router's network (again); it stays active while connected. */
    public synchronized void connect(String routerMac, String mac, String hostName, String os, String type, String vendor) {
        Box box = box(routerMac);
        Device device = box.devices.get(mac.toLowerCase(Locale.ROOT));
        if (device == null || device.fields.has("deleted_at")) {
            device = new Device();
            device.fields.addProperty("mac", mac.toLowerCase(Locale.ROOT));
            device.fields.addProperty("host_name", hostName);
            device.fields.addProperty("os", os);
            device.fields.addProperty("vendor", vendor);
            device.fields.addProperty("type", type);
            device.fields.addProperty("ipv4", "192.168.139." + (100 + box.devices.size()));
            device.fields.addProperty("iface", "wlan");
            device.fields.addProperty("customized_priority", 0);
            box.devices.put(mac.toLowerCase(Locale.ROOT), device);
        }
        device.connected = true;
    }

    public synchronized void disconnect(String routerMac, String mac) {
        Device device = device(box(routerMac), mac);
        device.fields.addProperty("last_active", now());
        device.connected = false;
        for (long[] flow : device.flows.values()) {
            use(flow, 0, 0);
        }
    }

    /** The device's app now carries these rates (0, 0 stops it; its idle time counts from then). */
    public synchronized void use(String routerMac, String mac, int appId, int downKbps, int upKbps) {
        Device device = device(box(routerMac), mac);
        long[] flow = device.flows.get(appId);
        if (flow == null) {
            device.flows.put(appId, flow = new long[3]);
        }
        use(flow, downKbps, upKbps);
    }

    private void use(long[] flow, int downKbps, int upKbps) {
        if (flow[0] + flow[1] > 0 || downKbps + upKbps == 0) {
            flow[2] = now();
        }
        flow[0] = downKbps;
        flow[1] = upKbps;
    }

    /** A new signature adds an app to the catalogue; its name is given per language and "DEFAULT". */
    public synchronized void addApp(int appId, int categoryId, int g2Id, int qos, int popularity, String name) {
        JsonObject app = new JsonObject();
        app.addProperty("app_id", appId);
        app.addProperty("category_id", categoryId);
        app.addProperty("g2_id", g2Id);
        JsonObject names = new JsonObject();
        names.addProperty("DEFAULT", name);
        app.add("name", names);
        app.addProperty("popularity", popularity);
        app.addProperty("qos", qos);
        apps.put(appId, app);
        catalogueVersion++;
    }

    /** Moves the service's clock on, so that sessions, devices and apps age. */
    public synchronized void passTime(long seconds) {
        clockOffset += seconds;
    }

    // ---- the API ----

    private static final class Answer extends RuntimeException {
        final int status;
        final JsonElement data;

        Answer(int status, String error) {
            this(status, errorBody(error));
        }

        Answer(int status, JsonElement data) {
            super(null, null, false, false);
            this.status = status;
            this.data = data;
        }

        private static JsonObject errorBody(String error) {
            JsonObject body = new JsonObject();
            body.addProperty("error", error);
            return body;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        int status;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/apps/")) {
                out = icon(path.substring("/apps/".length()));
                type = "image/png";
                status = 200;
            } else {
                String method = exchange.getRequestMethod();
                String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
                JsonObject reply = new JsonObject();
                reply.add("data", api(override == null ? method : override, path, exchange.getRequestURI().getQuery(),
                        exchange.getRequestHeaders().getFirst("Authorization"), read(exchange.getRequestBody())));
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
        } catch (Answer answer) {
            out = answer.data.toString().getBytes(StandardCharsets.UTF_8);
            status = answer.status;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private synchronized JsonElement api(String method, String path, String query, String authorization, String body) {
        if (!path.startsWith("/apis/v1/")) {
            throw new Answer(404, "No such route");
        }
        String[] parts = path.substring("/apis/v1/".length()).split("/");
        if (method.equals("POST") && parts.length == 3 && parts[0].equals("oauth2") && parts[1].equals("login")) {
            return login(json(body));
        }
        Long expiry = authorization == null ? null : sessions.get(authorization.replaceFirst("^Bearer ", ""));
        if (expiry == null || expiry <= now()) {
            throw new Answer(401, "Invalid access token");
        }
        if (!parts[0].equals("boxes") || parts.length < 2) {
            throw new Answer(404, "No such route");
        }
        Box box = box(parts[1]);
        String route = method + " " + (parts.length > 2 ? parts[2] : "") + (parts.length > 3 ? "/{mac}" : "");
        switch (route) {
            case "GET ":
                return box(box, "related=devices".equals(query));
            case "PATCH ":
                patchBox(box, json(body).getAsJsonObject("data"));
                return box(box, false);
            case "GET apps":
                JsonArray list = new JsonArray();
                for (JsonObject app : apps.values()) {
                    list.add(app);
                }
                return list;
            case "GET devices":
                return devices(box);
            case "PATCH devices/{mac}":
                Device device = device(box, parts[3]);
                JsonObject changes = json(body).getAsJsonObject("data");
                for (String key : new String[]{"nick_name", "customized_type", "customized_priority", "deleted_at"}) {
                    if (changes.has(key)) {
                        device.fields.add(key, changes.get(key));
                    }
                }
                return fields(device);
            case "GET traffic":
                String mac = query == null || !query.startsWith("mac=") ? "ALL" : query.substring(4);
                JsonObject stat = new JsonObject();
                stat.add("stat", traffic(box, mac));
                return stat;
            default:
                throw new Answer(404, "No such route");
        }
    }

    /** Any signed-in account (a non-empty id and access token) gets a session for this service. */
    private JsonObject login(JsonObject request) {
        JsonObject data = request.getAsJsonObject("data");
        String userId = data == null || !data.has("user_id") ? "" : data.get("user_id").getAsString();
        String accessToken = data == null || !data.has("access_token") ? "" : data.get("access_token").getAsString();
        if (userId.isEmpty() || accessToken.isEmpty()) {
            throw new Answer(401, "Account not signed in");
        }
        String token = UUID.randomUUID().toString() + Long.toHexString(random.nextLong());
        sessions.put(token, now() + SESSION_SECONDS);
        JsonObject reply = new JsonObject();
        reply.addProperty("scs_user_id", UUID.nameUUIDFromBytes(userId.getBytes(StandardCharsets.UTF_8)).toString());
        reply.addProperty("scs_access_token", token);
        reply.addProperty("expiry_time", sessions.get(token));
        return reply;
    }

    private JsonObject box(Box box, boolean withDevices) {
        JsonObject data = new JsonObject();
        data.addProperty("ssn", box.ssn);
        data.addProperty("version", "1.2.170");
        data.addProperty("avc_sig_ver", "avc-" + catalogueVersion);
        data.addProperty("dm_sig_ver", "dm-1");
        data.addProperty("sig_updated_at", now());
        data.addProperty("qos_enable", box.qosEnable);
        data.addProperty("qos_gaming_mode", box.qosGamingMode);
        data.addProperty("qos_download_speed", box.qosDownloadSpeed);
        data.addProperty("qos_upload_speed", box.qosUploadSpeed);
        data.add("qos_priority", box.qosPriority.deepCopy());
        data.add("qos_app_priority", box.qosAppPriority.deepCopy());
        if (withDevices) {
            data.add("devices", devices(box));
        }
        return data;
    }

    private void patchBox(Box box, JsonObject changes) {
        if (changes.has("qos_enable")) box.qosEnable = changes.get("qos_enable").getAsBoolean();
        if (changes.has("qos_gaming_mode")) box.qosGamingMode = changes.get("qos_gaming_mode").getAsBoolean();
        if (changes.has("qos_download_speed")) box.qosDownloadSpeed = positive(changes, "qos_download_speed");
        if (changes.has("qos_upload_speed")) box.qosUploadSpeed = positive(changes, "qos_upload_speed");
        if (changes.has("qos_priority")) {
            for (Map.Entry<String, JsonElement> entry : changes.getAsJsonObject("qos_priority").entrySet()) {
                if (box.qosPriority.has(entry.getKey())) {
                    box.qosPriority.add(entry.getKey(), entry.getValue());
                }
            }
        }
        if (changes.has("qos_app_priority")) {
            box.qosAppPriority = changes.getAsJsonArray("qos_app_priority");
        }
    }

    private static int positive(JsonObject changes, String key) {
        int value = changes.get(key).getAsInt();
        if (value <= 0) {
            throw new Answer(400, key + " must be positive");
        }
        return value;
    }

    private JsonArray devices(Box box) {
        JsonArray list = new JsonArray();
        for (Device device : box.devices.values()) {
            if (!device.fields.has("deleted_at")) {
                list.add(fields(device));
            }
        }
        return list;
    }

    private JsonObject fields(Device device) {
        JsonObject fields = device.fields.deepCopy();
        if (device.connected) {
            fields.addProperty("last_active", now());
        }
        return fields;
    }

    /** Per app, what the chosen device (or every device) carries, scaled down to the box's limits when QoS is on. */
    private JsonArray traffic(Box box, String mac) {
        Map<Integer, long[]> sums = new LinkedHashMap<>();
        long totalDown = 0;
        long totalUp = 0;
        for (Device device : box.devices.values()) {
            boolean chosen = mac.equals("ALL") || device.fields.get("mac").getAsString().equalsIgnoreCase(mac);
            for (Map.Entry<Integer, long[]> flow : device.flows.entrySet()) {
                totalDown += flow.getValue()[0];
                totalUp += flow.getValue()[1];
                long[] sum = sums.get(flow.getKey());
                if (chosen) {
                    if (sum == null) {
                        sums.put(flow.getKey(), sum = new long[]{0, 0, Long.MAX_VALUE});
                    }
                    sum[0] += flow.getValue()[0];
                    sum[1] += flow.getValue()[1];
                    sum[2] = Math.min(sum[2], flow.getValue()[0] + flow.getValue()[1] > 0 ? 0 : now() - flow.getValue()[2]);
                }
            }
        }
        double downScale = box.qosEnable ? Math.min(1, box.qosDownloadSpeed * 1000.0 / Math.max(1, totalDown)) : 1;
        double upScale = box.qosEnable ? Math.min(1, box.qosUploadSpeed * 1000.0 / Math.max(1, totalUp)) : 1;
        JsonArray stat = new JsonArray();
        for (Map.Entry<Integer, long[]> sum : sums.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("app_id", sum.getKey());
            item.addProperty("dlkbps", (long) (sum.getValue()[0] * downScale));
            item.addProperty("ulkbps", (long) (sum.getValue()[1] * upScale));
            item.addProperty("idle", sum.getValue()[2]);
            stat.add(item);
        }
        return stat;
    }

    /** The icon of a catalogue app: a PNG of one colour worked out from its id. */
    private synchronized byte[] icon(String id) {
        int appId;
        try {
            appId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw new Answer(404, "No such app");
        }
        if (!apps.containsKey(appId)) {
            throw new Answer(404, "No such app");
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((appId * 0.618f) % 1, 0.7f, 0.8f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    // ---- helpers ----

    private Box box(String ssn) {
        Box box = boxes.get(ssn.toUpperCase(Locale.ROOT));
        if (box == null) {
            throw new Answer(404, "No such box");
        }
        return box;
    }

    private static Device device(Box box, String mac) {
        Device device = box.devices.get(mac.toLowerCase(Locale.ROOT));
        if (device == null || device.fields.has("deleted_at")) {
            throw new Answer(404, "No such device");
        }
        return device;
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private static JsonObject json(String body) {
        try {
            JsonElement element = new JsonParser().parse(body);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new Answer(400, "Body is not a JSON object");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A key and a certificate for 127.0.0.1 made by the JDK's keytool, served and trusted by one TLS context. */
    private static SSLContext selfSigned() throws Exception {
        File store = File.createTempFile("traffic", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] password = "traffic".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "keytool", "-genkeypair", "-alias", "traffic", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore",
                store.getPath(), "-storepass", new String(password)).redirectErrorStream(true).start();
        read(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }
}
