/*
 * Requests reach one dispatcher, whether they come from the loopback HTTP server that start binds
 * to a free port or arrive relayed through a router. Calls from serve hold this instance's lock
 * around that dispatcher, and relay is itself synchronized. The dispatcher matches on "VERB path"
 * and ends each call by returning or throwing an Answer, a stackless exception that carries a
 * status and a JSON body. Any other RuntimeException becomes a 400. The static ISSUERS map is
 * shared by all instances, and stop removes only this instance's entries.
 */
package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.world.CloudLink;
import stubs.world.RouterInfo;

/**
 * Stand-in for the cloud service that the app's CloudSvc talks to; it is not that service. A plain REST server on
 * 127.0.0.1 (JDK HttpServer, Gson) that keeps app devices, tokens, networks and the routers that the router
 * stand-in plays (see {@link CloudLink}) in memory, and computes every answer from what it was sent and what it
 * holds. The routes are those that CloudSvc calls; the raw token in "Authorization" is checked on all but
 * /user/register and /user/login (401, "Wrong credentials"). Requests that the app tunnels through a router
 * ({@link #relay}) know that router, which is how /user/associate binds the calling device to it. Each instance
 * is the service of one region: a token that another region's instance issued is answered with a redirect (307)
 * whose reason is that service's URL, until PUT /user/dc moves the account here from that region.
 */
public final class CloudServer implements CloudLink {
    /** The firmware the service offers; a router on an older version has it pending. */
    private String latestFirmware = "1.2.170";
    static final int TYPE_WLAN = 1;
    static final int TYPE_MESH = 2;
    static final int TYPE_GUEST = 3;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devicesById = new HashMap<>();
    private final Map<String, Device> devicesByToken = new HashMap<>();
    private final Map<String, Router> routers = new LinkedHashMap<>();
    /** Every region's tokens, by the service that issued them. */
    private static final Map<String, CloudServer> ISSUERS = new ConcurrentHashMap<>();
    private HttpServer server;

    static final class Device {
        String id;
        UUID uid;
        String token;
        String pkey;
        String pubkey;
        String pushToken;
        String oldDcUrl;
        JsonObject location;
        /** Root routers this device is bound to, in binding order (the first is the default network). */
        final List<String> networks = new ArrayList<>();
    }

    static final class Router {
        RouterInfo info;
        String mac;
        String networkId = UUID.randomUUID().toString();
        String name;
        String parentMac;
        String version;
        String apmode = "router";
        String admin;
        boolean online = true;
        boolean webui = true;
        boolean upgradeAuto;
        boolean parentalState;
        String parentalRules = "[]";
        String longitude;
        String latitude;
        final List<String> declinedUpgrades = new ArrayList<>();
        final List<Ap> aps = new ArrayList<>();
    }

    static final class Ap {
        UUID id = UUID.randomUUID();
        String apMac;
        String band;
        String ssid;
        String password;
        String security;
        String alias = "";
        String dfsMode = "OFF";
        int type = TYPE_WLAN;
        boolean beam;
    }

    /** The answer to one request: an HTTP status and a JSON body. */
    private static final class Answer extends RuntimeException {
        final int status;
        final JsonObject body;

        Answer(int status, int subcode, String reason) {
            this(status, result(status == 200 ? 0 : -1, subcode, reason));
        }

        Answer(int status, JsonObject body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    public static CloudServer start() {
        CloudServer cloud = new CloudServer();
        try {
            cloud.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        cloud.server.createContext("/", cloud::serve);
        cloud.server.start();
        return cloud;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ISSUERS.values().removeIf(issuer -> issuer == this);
    }

    // ---- the world: routers that the router stand-in plays, and its relay ----

    @Override
    public synchronized void routerOnline(RouterInfo info) {
        String mac = info.mac.toUpperCase();
        Router router = routers.get(mac);
        if (router == null) {
            router = new Router();
            router.mac = mac;
            router.name = info.name;
            routers.put(mac, router);
        }
        router.info = info;
        router.online = true;
        router.version = info.version;
        router.parentMac = info.parentMac == null ? null : info.parentMac.toUpperCase();
        applyWifis(router, info);
    }

    /** The router no longer reaches this service (it was moved to another region). */
    public synchronized void routerGone(String mac) {
        routers.get(mac.toUpperCase()).online = false;
    }

    /** A new firmware release: routers on older versions have it pending. */
    public synchronized void offerFirmware(String version) {
        latestFirmware = version;
    }

    @Override
    public synchronized Reply relay(String routerMac, String method, String url, Map<String, String> headers, String body) {
        String verb = method.length() == 1 ? new String[]{"GET", "POST", "PUT", "DELETE"}["GPTD".indexOf(method)] : method;
        URI uri = URI.create(url);
        Answer answer = answer(verb, uri.getRawPath(), uri.getRawQuery(), headers == null ? null : headers.get("Authorization"), body,
                routerMac.toUpperCase());
        return new Reply(answer.status, answer.body.toString());
    }

    /** The router's Wi-Fi as it reports it: WLAN access points keep their ids by band and order. */
    private void applyWifis(Router router, RouterInfo info) {
        List<Ap> wlans = new ArrayList<>();
        for (Ap ap : router.aps) {
            if (ap.type == TYPE_WLAN) {
                wlans.add(ap);
            }
        }
        router.aps.removeAll(wlans);
        for (int i = 0; i < info.wifis.size(); i++) {
            RouterInfo.Wifi wifi = info.wifis.get(i);
            Ap ap = i < wlans.size() ? wlans.get(i) : new Ap();
            ap.apMac = macPlus(router.mac, i + 1);
            ap.band = wifi.band;
            ap.ssid = wifi.ssid;
            ap.password = wifi.password;
            ap.security = wifi.security == null ? "WPA2PSK" : wifi.security;
            router.aps.add(i, ap);
        }
    }

    private static String macPlus(String mac, int n) {
        long value = Long.parseLong(mac.replace(":", ""), 16) + n;
        String hex = String.format("%012X", value & 0xFFFFFFFFFFFFL);
        return hex.replaceAll("(..)(?!$)", "$1:");
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            URI uri = exchange.getRequestURI();
            synchronized (this) {
                answer = answer(exchange.getRequestMethod(), uri.getRawPath(), uri.getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Authorization"), bytes.toString(StandardCharsets.UTF_8), null);
            }
        }
        byte[] out = answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (answer.status / 100 == 3) {
            exchange.getResponseHeaders().set("Location", answer.body.get("reason").getAsString());
        }
        exchange.sendResponseHeaders(answer.status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Answer answer(String verb, String path, String query, String token, String body, String relayMac) {
        try {
            JsonObject req = body == null || body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
            Map<String, String> params = new HashMap<>();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
            String route = verb + " " + path;
            if (route.equals("POST /user/register")) {
                return new Answer(200, register(req));
            }
            if (route.equals("POST /user/login")) {
                return new Answer(200, login(req));
            }
            Device device = token == null ? null : devicesByToken.get(token);
            CloudServer issuer = token == null ? null : ISSUERS.get(token);
            if (device == null && issuer != null && issuer != this) {
                if (!route.equals("PUT /user/dc")) {
                    throw new Answer(307, 0, issuer.baseUrl());
                }
                // The account moves here from the region that issued its token, which then forgets that token.
                if (!issuer.baseUrl().equals(string(req, "old_dc_url"))) {
                    throw new Answer(400, 0, "Not the account's region: " + string(req, "old_dc_url"));
                }
                issuer.forget(token);
                return ok();
            }
            if (device == null) {
                throw new Answer(401, 0, "Wrong credentials");
            }
            if (verb.equals("GET") && path.startsWith("/settings/")) {
                JsonObject settings = new JsonObject();
                settings.addProperty("upgrade_auto", managed(device, path.substring("/settings/".length())).upgradeAuto);
                return ok("settings", settings);
            }
            switch (route) {
                case "GET /net/info":
                    return netInfo(device, params);
                case "POST /user/associate":
                    return associate(device, req, relayMac);
                case "POST /user/unregister":
                    return unregister(device, req);
                case "PUT /user/dc":
                    device.oldDcUrl = string(req, "old_dc_url");
                    return ok();
                case "POST /user/device":
                    device.pushToken = string(req, "token");
                    return ok();
                case "POST /loc":
                    device.location = req;
                    return ok();
                case "GET /net/devices":
                case "POST /net/devices":
                    return ok("devices", clients(managed(device, params.get("managerid"))));
                case "PUT /ap/manager":
                    managed(device, req).name = required(req, "name");
                    return ok();
                case "PUT /ap":
                    return updateWifi(managed(device, req), req);
                case "POST /net/webui":
                    managed(device, req).webui = req.get("enable").getAsBoolean();
                    return ok();
                case "POST /net/beam": {
                    Router router = managed(device, req);
                    for (Ap ap : router.aps) {
                        if (ap.type == TYPE_WLAN && "5G".equalsIgnoreCase(ap.band)) {
                            ap.beam = req.get("enable").getAsBoolean();
                        }
                    }
                    return ok();
                }
                case "PUT /ap/dfscompatmode":
                    ap(managed(device, req), required(req, "apid")).dfsMode = required(req, "mode");
                    return ok();
                case "POST /ap/mesh": {
                    Router router = managed(device, req);
                    ap(router, required(req, "apid"));
                    router.apmode = router.apmode.endsWith("bridge") ? "meshportalbridge" : "meshportal";
                    Ap wlan5g = wlan(router, "5G");
                    if (!hasMesh(router) && wlan5g != null) {
                        // The backhaul that mesh APs join (the router stand-in's model): the 5G network's name and key,
                        // secure on 5G and open on 2.4G.
                        router.aps.add(newAp(router, TYPE_MESH, "5G", wlan5g.ssid, wlan5g.password, "WPA2PSK"));
                        router.aps.add(newAp(router, TYPE_MESH, "2.4G", wlan5g.ssid, "", "OPEN"));
                    }
                    return ok();
                }
                case "POST /ap/alias":
                    ap(managed(device, req), required(req, "apmac")).alias = required(req, "alias");
                    return ok();
                case "PUT /ap/reboot":
                    managed(device, req);
                    return ok();
                case "POST /ap/reset":
                    return reset(managed(device, req), req);
                case "POST /ap/softreset": {
                    Router router = managed(device, req);
                    applyWifis(router, router.info);
                    return ok();
                }
                case "POST /guest/network":
                    return addGuest(managed(device, req), req);
                case "DELETE /guest/network":
                    return deleteGuest(managed(device, req), req);
                case "GET /parental":
                    return parental(device);
                case "PUT /parental": {
                    Router router = managed(device, req);
                    ap(router, required(req, "apid"));
                    router.parentalState = req.get("state").getAsBoolean();
                    router.parentalRules = req.has("rules") ? req.get("rules").getAsString() : "[]";
                    return ok();
                }
                case "PUT /settings": {
                    Router router = managed(device, req);
                    JsonObject settings = req.getAsJsonObject("settings");
                    if (settings != null && settings.has("upgrade_auto")) {
                        router.upgradeAuto = settings.get("upgrade_auto").getAsBoolean();
                    }
                    return ok();
                }
                case "GET /upgrade/pending":
                    return pendingUpgrades(device);
                case "POST /upgrade/ack":
                    return ackUpgrade(device, req);
                case "GET /mesh/topology":
                    return topology(managed(device, params.get("managerid")));
                default:
                    return new Answer(404, 0, "No such route: " + route);
            }
        } catch (Answer answer) {
            return answer;
        } catch (RuntimeException e) {
            return new Answer(400, 0, "Bad request: " + e);
        }
    }

    // ---- users and devices ----

    private JsonObject register(JsonObject req) {
        String deviceId = required(req, "deviceid");
        String type = required(req, "type");
        if (type.equals("rz") && isBlank(string(req, "password"))) {
            throw new Answer(401, 0, "Wrong credentials");
        }
        if (!type.equals("rz") && !type.equals("dv")) {
            throw new Answer(400, 0, "Unknown type: " + type);
        }
        Device device = devicesById.get(deviceId);
        if (device == null) {
            device = new Device();
            device.id = deviceId;
            device.uid = UUID.randomUUID();
            device.pkey = hex(16);
            device.pubkey = publicKey();
            devicesById.put(deviceId, device);
        }
        JsonObject resp = issueToken(device);
        resp.addProperty("oobupg", false);
        resp.addProperty("isadmin", !adminNetworks(device).isEmpty());
        return resp;
    }

    private JsonObject login(JsonObject req) {
        Device device = devicesById.get(required(req, "deviceid"));
        if (device == null) {
            throw new Answer(401, 0, "Wrong credentials");
        }
        return issueToken(device);
    }

    private JsonObject issueToken(Device device) {
        forget(device.token);
        device.token = hex(24);
        devicesByToken.put(device.token, device);
        ISSUERS.put(device.token, this);
        JsonObject resp = result(0, 0, "OK");
        resp.addProperty("uid", device.uid.toString());
        resp.addProperty("token", device.token);
        resp.addProperty("pkey", device.pkey);
        resp.addProperty("pubkey", device.pubkey);
        return resp;
    }

    private synchronized void forget(String token) {
        if (token != null) {
            devicesByToken.remove(token);
            ISSUERS.remove(token);
        }
    }

    private Answer associate(Device device, JsonObject req, String relayMac) {
        if (!device.id.equals(required(req, "deviceid"))) {
            throw new Answer(403, 0, "Device mismatch");
        }
        Router router = relayMac == null ? null : routers.get(relayMac);
        if (router == null) {
            throw new Answer(404, 115, "Portal offline");
        }
        Router root = root(router);
        if (!device.networks.contains(root.mac)) {
            device.networks.add(root.mac);
        }
        if (root.admin == null) {
            root.admin = device.id;
        }
        if (req.has("longitude") && req.has("latitude")) {
            root.longitude = req.get("longitude").getAsString();
            root.latitude = req.get("latitude").getAsString();
        }
        JsonObject manager = new JsonObject();
        manager.addProperty("id", root.mac);
        manager.addProperty("btid", root.info.btid);
        manager.addProperty("apname", root.info.name);
        manager.addProperty("devicecount", clients(root).size());
        JsonArray managers = new JsonArray();
        managers.add(manager);
        JsonArray aps = new JsonArray();
        for (Ap ap : root.aps) {
            if (ap.type == TYPE_WLAN) {
                JsonObject item = new JsonObject();
                item.addProperty("ssid", ap.ssid);
                item.addProperty("security", ap.security);
                item.addProperty("band", ap.band);
                item.addProperty("password", ap.password);
                aps.add(item);
            }
        }
        JsonObject resp = result(0, 0, "OK");
        resp.addProperty("isadmin", device.id.equals(root.admin));
        resp.add("managers", managers);
        resp.add("aps", aps);
        return new Answer(200, resp);
    }

    /** A mesh node leaves its network; for a root, the device's binding ends (all bindings, if it is the admin's). */
    private Answer unregister(Device device, JsonObject req) {
        if (!device.id.equals(required(req, "deviceid"))) {
            throw new Answer(403, 0, "Device mismatch");
        }
        Router router = managed(device, req);
        if (router.parentMac != null) {
            router.parentMac = null;
        } else if (device.id.equals(router.admin)) {
            release(router);
        } else {
            device.networks.remove(router.mac);
        }
        return ok();
    }

    /** A node back to its factory state: out of its network, unbound, with the Wi-Fi that it came with. */
    private Answer reset(Router router, JsonObject req) {
        ap(router, required(req, "apid"));
        router.parentMac = null;
        release(router);
        router.name = router.info.name;
        router.webui = true;
        router.apmode = "router";
        router.aps.removeIf(ap -> ap.type != TYPE_WLAN);
        applyWifis(router, router.info);
        return ok();
    }

    private void release(Router router) {
        for (Device other : devicesById.values()) {
            other.networks.remove(router.mac);
        }
        router.admin = null;
    }

    // ---- networks ----

    private Answer netInfo(Device device, Map<String, String> params) {
        if (params.containsKey("longitude")) {
            device.location = gson.toJsonTree(params).getAsJsonObject();
        }
        JsonArray managers = new JsonArray();
        for (String rootMac : device.networks) {
            Router root = routers.get(rootMac);
            for (Router router : routers.values()) {
                if (router == root || rootMac.equals(router.parentMac)) {
                    managers.add(manager(device, root, router));
                }
            }
        }
        return ok("managers", managers);
    }

    private JsonObject manager(Device device, Router root, Router router) {
        JsonObject m = new JsonObject();
        m.addProperty("id", router.mac);
        m.addProperty("networkid", root.networkId);
        m.addProperty("networkmaster", router == root);
        m.addProperty("btid", router.info.btid);
        m.addProperty("name", root.name);
        m.addProperty("status", router.online ? "ONLINE" : "OFFLINE");
        m.addProperty("isadmin", device.id.equals(root.admin));
        m.addProperty("isdefault", device.networks.indexOf(root.mac) == 0);
        m.addProperty("apname", router.info.name);
        m.addProperty("longitude", root.longitude);
        m.addProperty("latitude", root.latitude);
        m.addProperty("devicecount", clients(router).size());
        m.addProperty("parent", router.parentMac);
        m.addProperty("version", router.version);
        m.addProperty("apmode", router == root ? router.apmode : "meshap");
        m.addProperty("webui", router.webui);
        JsonArray aps = new JsonArray();
        for (Ap ap : router.aps) {
            JsonObject a = new JsonObject();
            a.addProperty("apid", ap.apMac);
            a.addProperty("id", ap.id.toString());
            a.addProperty("manager", router.mac);
            a.addProperty("security", ap.security);
            a.addProperty("band", ap.band);
            a.addProperty("name", ap.ssid);
            a.addProperty("alias", ap.alias);
            a.addProperty("password", ap.password);
            a.addProperty("type", ap.type);
            a.addProperty("channel", "5G".equalsIgnoreCase(ap.band) ? 36 : 6);
            a.addProperty("beam", ap.beam);
            a.addProperty("dfscompatmode", ap.dfsMode);
            JsonArray attached = new JsonArray();
            if (ap.type == TYPE_WLAN) {
                for (JsonElement client : clients(router)) {
                    JsonObject c = new JsonObject();
                    c.addProperty("iswifi", true);
                    c.add("client_name", client.getAsJsonObject().get("client_name"));
                    attached.add(c);
                }
            }
            a.add("attached", attached);
            aps.add(a);
        }
        m.add("aps", aps);
        return m;
    }

    /** The clients that the service knows on a router: the app devices bound to its network. */
    private JsonArray clients(Router router) {
        JsonArray list = new JsonArray();
        int n = 0;
        for (Device device : devicesById.values()) {
            if (device.networks.contains(root(router).mac)) {
                n++;
                JsonObject c = new JsonObject();
                c.addProperty("client_name", "android-" + device.id.substring(0, 8));
                c.addProperty("ip_addr", "192.168.139." + (100 + n));
                c.addProperty("iswifi", true);
                c.addProperty("mac", macPlus("02:00:00:00:00:00", device.uid.hashCode() & 0xFFFFFF));
                list.add(c);
            }
        }
        return list;
    }

    private Answer updateWifi(Router router, JsonObject req) {
        for (JsonElement element : req.getAsJsonArray("networks")) {
            JsonObject network = element.getAsJsonObject();
            Ap ap = ap(router, required(network, "id"));
            ap.ssid = required(network, "ssid");
            ap.password = string(network, "password") == null ? "" : string(network, "password");
            ap.security = required(network, "security");
        }
        return ok();
    }

    private Answer addGuest(Router router, JsonObject req) {
        JsonObject network = req.getAsJsonObject("network");
        router.aps.add(newAp(router, TYPE_GUEST, "2.4G", required(network, "ssid"), string(network, "password"),
                required(network, "security")));
        return ok();
    }

    private static Ap newAp(Router router, int type, String band, String ssid, String password, String security) {
        Ap ap = new Ap();
        ap.type = type;
        ap.band = band;
        ap.ssid = ssid;
        ap.password = password;
        ap.security = security;
        ap.apMac = macPlus(router.mac, 8 + router.aps.size());
        return ap;
    }

    private static boolean hasMesh(Router router) {
        return router.aps.stream().anyMatch(ap -> ap.type == TYPE_MESH);
    }

    private static Ap wlan(Router router, String band) {
        return router.aps.stream().filter(ap -> ap.type == TYPE_WLAN && band.equalsIgnoreCase(ap.band)).findFirst().orElse(null);
    }

    private Answer deleteGuest(Router router, JsonObject req) {
        Ap ap = ap(router, required(req, "apid"));
        if (ap.type != TYPE_GUEST || !ap.ssid.equals(string(req, "ssid"))) {
            throw new Answer(404, 0, "No such guest network");
        }
        router.aps.remove(ap);
        return ok();
    }

    private Answer parental(Device device) {
        JsonArray aps = new JsonArray();
        for (String rootMac : device.networks) {
            for (Router router : routers.values()) {
                if (router.mac.equals(rootMac) || rootMac.equals(router.parentMac)) {
                    JsonObject a = new JsonObject();
                    a.addProperty("apid", router.aps.isEmpty() ? null : router.aps.get(0).apMac);
                    a.addProperty("state", router.parentalState);
                    a.addProperty("rules", router.parentalRules);
                    a.addProperty("managerid", router.mac);
                    aps.add(a);
                }
            }
        }
        return ok("aps", aps);
    }

    // ---- firmware ----

    private String upgradeId(Router router) {
        return UUID.nameUUIDFromBytes((router.mac + "/" + latestFirmware).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private boolean pending(Router router) {
        String version = router.version == null ? "" : router.version.substring(router.version.lastIndexOf('-') + 1);
        return compareVersions(version, latestFirmware) < 0 && !router.declinedUpgrades.contains(upgradeId(router));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i].replaceAll("\\D", "")) : 0,
                    i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private Answer pendingUpgrades(Device device) {
        JsonArray upgrades = new JsonArray();
        for (String rootMac : device.networks) {
            for (Router router : routers.values()) {
                if ((router.mac.equals(rootMac) || rootMac.equals(router.parentMac)) && pending(router)) {
                    JsonObject info = new JsonObject();
                    info.addProperty("id", upgradeId(router));
                    info.addProperty("version", latestFirmware);
                    info.addProperty("must", false);
                    JsonObject entry = new JsonObject();
                    entry.add(router.mac, info);
                    upgrades.add(entry);
                }
            }
        }
        return ok("upgrades", upgrades);
    }

    /** Approved: the routers take the latest firmware; declined: the offer is withdrawn. */
    private Answer ackUpgrade(Device device, JsonObject req) {
        String id = required(req, "upgrade_id");
        for (JsonElement mac : req.getAsJsonArray("managers")) {
            Router router = managed(device, mac.getAsString());
            if (!pending(router) || !upgradeId(router).equals(id)) {
                throw new Answer(404, 0, "No such upgrade");
            }
            if (req.get("approved").getAsBoolean()) {
                String version = router.version == null ? "" : router.version;
                router.version = version.substring(0, version.lastIndexOf('-') + 1) + latestFirmware;
            } else {
                router.declinedUpgrades.add(id);
            }
        }
        return ok();
    }

    /** The mesh nodes under a root: a chain is a "line", nodes that all hang on the root a "star". */
    private Answer topology(Router router) {
        Router root = root(router);
        JsonArray maList = new JsonArray();
        String topology = "star";
        for (Router node : routers.values()) {
            if (node.parentMac != null && root(node) == root) {
                int depth = 0;
                for (Router up = node; up.parentMac != null; up = routers.get(up.parentMac)) {
                    depth++;
                }
                if (depth > 1) {
                    topology = "line";
                }
                JsonObject ma = new JsonObject();
                ma.addProperty("alias_name", node.aps.isEmpty() ? "" : node.aps.get(0).alias);
                ma.addProperty("bssid", macPlus(node.parentMac, 15));
                ma.addProperty("fronthaul", macPlus(node.mac, 15));
                ma.addProperty("redmac", node.mac);
                ma.addProperty("rssi", -45 - 10 * depth);
                maList.add(ma);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("num_of_nodes", maList.size() + 1);
        data.addProperty("topology", topology);
        data.add("ma_list", maList);
        return ok("data", data);
    }

    // ---- lookups ----

    private Router root(Router router) {
        Router root = router;
        while (root.parentMac != null && routers.containsKey(root.parentMac)) {
            root = routers.get(root.parentMac);
        }
        return root;
    }

    private Router managed(Device device, JsonObject req) {
        return managed(device, required(req, "managerid"));
    }

    /** A router of one of the device's networks, else 404. */
    private Router managed(Device device, String mac) {
        Router router = mac == null ? null : routers.get(mac.toUpperCase());
        if (router == null || !device.networks.contains(root(router).mac)) {
            throw new Answer(404, 0, "Manager not found");
        }
        return router;
    }

    /** An access point of the router by its id or its MAC, else 404. */
    private static Ap ap(Router router, String idOrMac) {
        for (Ap ap : router.aps) {
            if (ap.id.toString().equalsIgnoreCase(idOrMac) || idOrMac.equalsIgnoreCase(ap.apMac)) {
                return ap;
            }
        }
        throw new Answer(404, 0, "Access point not found");
    }

    private List<String> adminNetworks(Device device) {
        List<String> list = new ArrayList<>();
        for (String mac : device.networks) {
            if (device.id.equals(routers.get(mac).admin)) {
                list.add(mac);
            }
        }
        return list;
    }

    // ---- JSON ----

    private static JsonObject result(int code, int subcode, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("resultcode", code);
        o.addProperty("subcode", subcode);
        o.addProperty("reason", reason);
        return o;
    }

    private static Answer ok() {
        return new Answer(200, 0, "OK");
    }

    private static Answer ok(String key, JsonElement value) {
        JsonObject o = result(0, 0, "OK");
        o.add(key, value);
        return new Answer(200, o);
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String required(JsonObject o, String key) {
        String value = string(o, key);
        if (isBlank(value)) {
            throw new Answer(400, 0, "Missing " + key);
        }
        return value;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String publicKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            StringBuilder sb = new StringBuilder();
            for (byte x : generator.generateKeyPair().getPublic().getEncoded()) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
