/*
 * Simulates a router's BLE side entirely in memory: each phone's written fragments are joined per
 * device address, a finished message goes to relay when its type is 0 and to answer otherwise, and
 * the reply is queued in fragments that later reads drain one at a time, a read with nothing
 * queued getting an empty value. The settings store, the flags and the mesh parent are all guarded
 * by the Router monitor, and setters that change what is advertised call announce so the radio and
 * the cloud see the new state.
 */
package stubs.router;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import stubs.world.CloudLink;
import stubs.world.RouterInfo;

/**
 * Stand-in for a router, not a router: a plain BLE peripheral that lets the app's libportal code run its jobs under
 * Robolectric. It serves the GATT service 0xFFF0 (writes on fff1/fff3, polled reads on fff2/fff4), reassembles the
 * app's fragments, answers each message computed from what it was sent and what it holds (local JSON-RPC of the
 * manager and its agent, with a UCI-like settings store; "rst" cloud messages relayed through a {@link CloudLink}),
 * and hands the reply back as fragments, one per read. {@link RouterRadio} puts it on the air.
 */
public final class Router {

    static final UUID SERVICE = uuid(0xfff0);
    static final UUID[] CHARACTERISTICS = {uuid(0xfff1), uuid(0xfff2), uuid(0xfff3), uuid(0xfff4)};
    static final List<String> MODES = Arrays.asList("bridge", "router", "meshap", "meshportal", "meshportalbridge");
    static final String[] IFNAMES = {"ath0", "ath1", "ath2"};
    static final String[] BANDS = {"2.4G", "5G", "5G_HD"};

    final String mac;
    final String agentId;
    private final RouterRadio radio;
    private final CloudLink cloud;
    private final Uci uci = new Uci();
    private final Map<String, Link> links = new HashMap<>();
    BluetoothGattServer server;

    private boolean on = true;
    private String version = "1.3.2";
    private String country = "US";
    private String adminId;
    private String networkName;
    private Router parent;
    private JsonObject macFilter = new JsonObject();
    private JsonObject lights = new JsonObject();
    private int speedProfile = -1;
    private long speedStarted;
    private float downlinkMbps = 300;
    private float uplinkMbps = 50;
    private String lineProto;
    private int productType = 1;

    Router(RouterRadio radio, String mac, CloudLink cloud) {
        this.radio = radio;
        this.mac = mac.toUpperCase();
        this.cloud = cloud;
        this.agentId = this.mac.replace(":", "").toLowerCase();
        String tail = agentId.substring(8).toUpperCase();
        uci.define("network", "globals", "globals").addProperty("network_mode", "router");
        uci.define("network", "wan", "interface").addProperty("proto", "dhcp");
        JsonObject lan = uci.define("network", "lan", "interface");
        lan.addProperty("ipaddr", "192.168.1.1");
        lan.addProperty("netmask", "255.255.255.0");
        for (int i = 0; i < IFNAMES.length; i++) {
            JsonObject iface = uci.define("wireless", "default_" + IFNAMES[i], "wifi-iface");
            iface.addProperty("device", i == 0 ? "wifi0" : "wifi1");
            iface.addProperty("mode", "ap");
            iface.addProperty("ssid", "Portal-" + tail + (i == 0 ? "" : i == 1 ? "-5G" : "-5G-HD"));
            iface.addProperty("encryption", "psk2");
            iface.addProperty("key", agentId.substring(4));
            iface.addProperty("disabled", i == 2 ? 1 : 0);
            iface.addProperty("static_ifname", IFNAMES[i]);
        }
        JsonObject system = uci.define("system", "cfg01e48a", "system");
        system.addProperty("hostname", "Portal-" + tail);
        system.addProperty("timezone", "UTC0");
        system.addProperty("tz_name", "UTC");
        uci.define("uhttpd", "main", "uhttpd").addProperty("disabled", 1);
        lights.addProperty("led_always_on", true);
        lights.addProperty("led_diming", 100);
        JsonObject off = new JsonObject();
        off.addProperty("start", "22:00");
        off.addProperty("end", "07:00");
        lights.add("led_off_time", off);
        macFilter.add("filterlist", new JsonArray());
        macFilter.addProperty("filterrule", "allow");
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId));
    }

    /** A router that is off accepts no connection. */
    public synchronized void setOn(boolean on) {
        this.on = on;
    }

    synchronized boolean isOn() {
        return on;
    }

    /** The line the speed test measures. */
    public synchronized void setLine(float downlinkMbps, float uplinkMbps) {
        this.downlinkMbps = downlinkMbps;
        this.uplinkMbps = uplinkMbps;
    }

    /** The WAN protocol that the line takes (null: any); the router reaches the cloud only so, or as a bridge. */
    public synchronized void setLineProto(String proto) {
        lineProto = proto;
        announce();
    }

    /** The WAN protocol that the router was left set to, saved as its own settings. */
    public synchronized void setWanProto(String proto) {
        uci.section("network", "wan").addProperty("proto", proto);
        uci.commit("network");
        announce();
    }

    /** The firmware version that the router reports. */
    public synchronized void setVersion(String version) {
        this.version = version;
        announce();
    }

    /** The product type that the router advertises (1: the router that the app sets up). */
    public synchronized void setProductType(int productType) {
        this.productType = productType;
        announce();
    }

    /** The LAN address that the router has committed. */
    public synchronized String lanAddress() {
        return uci.savedSection("network", "lan").get("ipaddr").getAsString();
    }

    synchronized int productType() {
        return productType;
    }

    public synchronized String getRwunique() {
        return UUID.nameUUIDFromBytes(("rwunique " + mac).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Bit 0 owned, bit 1 cloud ready, bit 4 SMDS: the bitmap that the advertisement carries. */
    synchronized int advertisedFlags() {
        return (adminId != null ? 0x01 : 0) | (cloudConnected() ? 0x02 : 0) | 0x10;
    }

    synchronized String advertisedName() {
        return networkName != null ? networkName : uci.savedSection("system", "cfg01e48a").get("hostname").getAsString();
    }

    public synchronized RouterInfo info() {
        RouterInfo info = new RouterInfo();
        info.mac = mac;
        info.btid = mac;
        info.name = networkName;
        info.version = version;
        info.parentMac = parent == null ? null : parent.mac;
        for (int i = 0; i < IFNAMES.length; i++) {
            JsonObject iface = savedIface(IFNAMES[i]);
            if (iface != null && iface.get("disabled").getAsInt() != 1) {
                RouterInfo.Wifi wifi = new RouterInfo.Wifi();
                wifi.band = BANDS[i];
                wifi.ssid = iface.get("ssid").getAsString();
                wifi.password = iface.get("key").getAsString();
                wifi.security = "psk2".equals(iface.get("encryption").getAsString()) ? "WPA2PSK" : "OPEN";
                info.wifis.add(wifi);
            }
        }
        return info;
    }

    /** Tells the air and the cloud what the router is now. */
    void announce() {
        radio.advertise(this);
        if (cloud != null) {
            cloud.routerOnline(info());
        }
    }

    private JsonObject savedIface(String ifname) {
        for (JsonObject s : uci.saved("wireless").values()) {
            if (s.has("static_ifname") && ifname.equals(s.get("static_ifname").getAsString())) {
                return s;
            }
        }
        return null;
    }

    private boolean cloudConnected() {
        return parent != null ? parent.isOn() && parent.cloudConnected() : cloud != null && !isMeshNode() && wanUp();
    }

    private boolean wanUp() {
        return lineProto == null || lineProto.equals(uci.savedSection("network", "wan").get("proto").getAsString())
                || "bridge".equals(uci.savedSection("network", "globals").get("network_mode").getAsString());
    }

    private boolean isMeshNode() {
        return "meshap".equals(uci.section("network", "globals").get("network_mode").getAsString());
    }

    // ---- the GATT peripheral ----

    /** One connected phone: the fragments being reassembled and the reply fragments waiting to be read. */
    private static final class Link {
        int mtu = 23;
        final ByteArrayOutputStream message = new ByteArrayOutputStream();
        final ArrayDeque<byte[]> replies = new ArrayDeque<>();
    }

    final BluetoothGattServerCallback callback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            synchronized (Router.this) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    links.put(device.getAddress(), new Link());
                } else {
                    links.remove(device.getAddress());
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            synchronized (Router.this) {
                link(device).mtu = mtu;
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded,
                int offset, byte[] value) {
            written(device, value);
            if (responseNeeded) {
                server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                BluetoothGattCharacteristic characteristic) {
            byte[] next;
            synchronized (Router.this) {
                next = link(device).replies.poll();
            }
            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, next == null ? new byte[0] : next);
        }
    };

    private Link link(BluetoothDevice device) {
        return links.computeIfAbsent(device.getAddress(), k -> new Link());
    }

    /**
     * One fragment: byte 0 type (bits 0-4), first 0x20, last 0x40; byte 1 the fragment length (bit 8 in bit 7 of
     * byte 2); byte 2 bits 0-6 the sequence. Type 15 is a keep-alive.
     */
    private void written(BluetoothDevice device, byte[] fragment) {
        if (fragment == null || fragment.length < 3) {
            return;
        }
        int type = fragment[0] & 0x1f;
        int length = (fragment[1] & 0xff) | ((fragment[2] & 0x80) << 1);
        if (length != fragment.length || type == 15) {
            return;
        }
        byte[] reply;
        int mtu;
        synchronized (this) {
            Link link = link(device);
            if ((fragment[0] & 0x20) != 0) {
                link.message.reset();
            }
            link.message.write(fragment, 3, length - 3);
            if ((fragment[0] & 0x40) == 0) {
                return;
            }
            mtu = link.mtu;
            reply = link.message.toByteArray();
            link.message.reset();
        }
        String text = new String(reply, StandardCharsets.UTF_8);
        byte[] answer = (type == 0 ? relay(text) : answer(text)).getBytes(StandardCharsets.UTF_8);
        int replyType = type == 0 ? 0 : type + 1;
        int size = Math.min(mtu - 3, 511);
        synchronized (this) {
            Link link = link(device);
            for (int at = 0; at < answer.length; at += size - 3) {
                int n = Math.min(size - 3, answer.length - at);
                byte[] out = new byte[n + 3];
                out[0] = (byte) (replyType | (at == 0 ? 0x20 : 0) | (at + n == answer.length ? 0x40 : 0));
                out[1] = (byte) (n + 3);
                out[2] = (byte) ((((n + 3) >> 8) << 7) | (fragment[2] & 0x7f));
                System.arraycopy(answer, at, out, 3, n);
                link.replies.add(out);
            }
        }
    }

    // ---- the cloud relay ("rst", message type 0) ----

    private static final Map<String, String> VERBS = new HashMap<>();

    static {
        VERBS.put("G", "GET");
        VERBS.put("P", "POST");
        VERBS.put("T", "PUT");
        VERBS.put("D", "DELETE");
    }

    String relay(String text) {
        JsonObject msg = new JsonParser().parse(text).getAsJsonObject();
        JsonObject d = msg.getAsJsonObject("d");
        JsonObject reply = new JsonObject();
        reply.addProperty("p", msg.get("p").getAsString());
        JsonObject out = new JsonObject();
        String verb = VERBS.get(d.get("v").getAsString());
        if (!"rst".equals(msg.get("p").getAsString()) || verb == null) {
            out.addProperty("s", 400);
            out.addProperty("j", "");
        } else if (!cloudConnected()) {
            out.addProperty("s", 503);
            out.addProperty("j", "");
        } else {
            Map<String, String> headers = new HashMap<>();
            if (d.has("h")) {
                for (Map.Entry<String, JsonElement> h : d.getAsJsonObject("h").entrySet()) {
                    headers.put(h.getKey(), h.getValue().getAsString());
                }
            }
            String body = d.has("j") ? d.get("j").toString() : null;
            CloudLink.Reply answer = (parent != null ? parent : this).cloud.relay(mac, verb, d.get("u").getAsString(),
                    headers, body);
            out.addProperty("s", answer.status);
            out.addProperty("j", answer.body);
        }
        out.add("i", d.has("i") ? d.get("i") : null);
        reply.add("d", out);
        return reply.toString();
    }

    // ---- local JSON-RPC (message type 3) ----

    String answer(String text) {
        JsonObject request = new JsonParser().parse(text).getAsJsonObject();
        JsonObject params = request.has("params") && request.get("params").isJsonObject()
                ? request.getAsJsonObject("params") : new JsonObject();
        JsonObject result;
        synchronized (this) {
            result = call(request.get("method").getAsString(), params);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("jsonrpc", "2.0");
        reply.add("id", request.get("id"));
        reply.add("result", result);
        return reply.toString();
    }

    private static JsonObject status(int status) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        return result;
    }

    private JsonObject call(String method, JsonObject params) {
        JsonObject result = status(0);
        switch (method) {
            case "manager.status": {
                JsonObject s = new JsonObject();
                s.addProperty("network_name", networkName);
                s.addProperty("admin_id", adminId);
                s.addProperty("cloud_state", cloudConnected() ? "connected" : "disconnected");
                s.addProperty("cloud_reg_status", adminId != null ? "registered" : "unregistered");
                JsonObject agent = new JsonObject();
                agent.addProperty("agent_id", agentId);
                agent.add("agent_ip", uci.section("network", "lan").get("ipaddr"));
                agent.addProperty("endpoint_id", 1);
                JsonArray agents = new JsonArray();
                agents.add(agent);
                s.add("agent_list", agents);
                result.add("manager_status", s);
                return result;
            }
            case "manager.rwunique.get":
                result.addProperty("rwunique", getRwunique());
                return result;
            case "manager.props.get": {
                JsonObject p = new JsonObject();
                p.addProperty("country", country);
                p.addProperty("version", version);
                p.addProperty("rwunique", getRwunique());
                result.add("properties", p);
                return result;
            }
            case "manager.associate":
                if (!params.has("admin_id") || (adminId != null && !(params.has("reassoc") && params.get("reassoc").getAsBoolean())
                        && !adminId.equals(params.get("admin_id").getAsString()))) {
                    return status(-1);
                }
                adminId = params.get("admin_id").getAsString();
                networkName = params.has("network_name") ? params.get("network_name").getAsString() : networkName;
                announce();
                return result;
            case "wlan.country.set":
                country = params.get("country").getAsString();
                return result;
            case "manager.agent.rpccall": {
                if (!params.has("agent_id") || !agentId.equals(params.get("agent_id").getAsString())) {
                    return status(-1);
                }
                JsonObject rpc = params.has("rpc_param") ? params.getAsJsonObject("rpc_param") : new JsonObject();
                JsonObject resp = agent(params.get("rpc_method").getAsString(), rpc);
                result.addProperty("status", resp.get("status").getAsInt());
                result.add("rpc_resp", resp);
                return result;
            }
            default:
                return status(-1);
        }
    }

    private JsonObject agent(String method, JsonObject param) {
        JsonObject resp = status(0);
        switch (method) {
            case "agent.props.get": {
                JsonObject p = new JsonObject();
                p.addProperty("version", version);
                p.addProperty("country", country);
                resp.add("properties", p);
                return resp;
            }
            case "wlan.country.set":
                country = param.get("country").getAsString();
                return resp;
            // Here a network restart changes nothing and only reports success; no interface goes
            // down or comes back and no connected phone is dropped.
            case "network.restart":
                return resp;
            case "sys.reboot":
                // A reboot here only throws away settings that were not committed; the links, the
                // cloud state and the queued replies stay as they were, and no phone is
                // disconnected as it would be by a real restart.
                uci.revert();
                return resp;
            case "wlan.ap.statecontrol":
                return "restart".equals(param.get("action").getAsString()) ? resp : status(-1);
            case "sys.led.statecontrol":
                return param.has("state") ? resp : status(-1);
            case "network.mode.change":
                return modeChange(param.get("mode").getAsString(), param.getAsJsonArray("args"));
            case "sys.ubus.call": {
                JsonObject parameters = param.has("parameters") ? param.getAsJsonObject("parameters") : new JsonObject();
                JsonObject response = ubus(param.get("path").getAsString(), param.get("procedure").getAsString(),
                        parameters);
                if (response == null) {
                    return status(-1);
                }
                resp.add("response", response);
                return resp;
            }
            default:
                return status(-1);
        }
    }

    /** A mesh AP joins the router whose 5G network carries the mesh id and password it was given. */
    private JsonObject modeChange(String mode, JsonArray args) {
        if (!MODES.contains(mode)) {
            return status(-1);
        }
        uci.section("network", "globals").addProperty("network_mode", mode);
        uci.commit("network");
        parent = null;
        if (mode.equals("meshap") && args != null && args.size() >= 2) {
            // The parent is found through the radio by mesh id and password; nothing is actually
            // joined over the air, and cloudConnected then follows the parent's state.
            parent = radio.meshRoot(args.get(0).getAsString(), args.get(1).getAsString(), this);
        }
        announce();
        return status(0);
    }

    private JsonObject ubus(String path, String procedure, JsonObject p) {
        switch (path + " " + procedure) {
            case "uci get":
                return uciGet(p);
            case "uci set": {
                String config = p.has("config") ? p.get("config").getAsString() : "";
                Map<String, JsonObject> targets = new HashMap<>();
                if (p.has("match")) {
                    targets = uci.match(config, null, p.getAsJsonObject("match"));
                } else if (p.has("section") && uci.section(config, p.get("section").getAsString()) != null) {
                    targets.put("", uci.section(config, p.get("section").getAsString()));
                }
                JsonElement ssid = p.getAsJsonObject("values").get("ssid");
                // An SSID is at most 32 bytes.
                if (targets.isEmpty() || ssid != null && ssid.getAsString().getBytes(StandardCharsets.UTF_8).length > 32) {
                    return null;
                }
                for (JsonObject s : targets.values()) {
                    Uci.set(s, p.getAsJsonObject("values"));
                }
                return new JsonObject();
            }
            case "uci add": {
                JsonObject out = new JsonObject();
                out.addProperty("section", uci.add(p.get("config").getAsString(), p.get("type").getAsString(),
                        p.getAsJsonObject("values")));
                return out;
            }
            case "uci delete":
                if (!uci.hasConfig(p.get("config").getAsString())) {
                    return null;
                }
                uci.delete(p.get("config").getAsString(), p.has("type") ? p.get("type").getAsString() : null,
                        p.has("match") ? p.getAsJsonObject("match") : new JsonObject());
                return new JsonObject();
            case "uci commit":
                if (!uci.hasConfig(p.get("config").getAsString())) {
                    return null;
                }
                uci.commit(p.get("config").getAsString());
                if (p.get("config").getAsString().equals("wireless")) {
                    announce();
                }
                return new JsonObject();
            case "network.interface.wan status": {
                JsonObject wan = uci.savedSection("network", "wan");
                JsonObject out = new JsonObject();
                out.add("proto", wan.get("proto"));
                out.addProperty("up", cloudConnected());
                out.addProperty("available", true);
                JsonArray addresses = new JsonArray();
                if (wan.has("ipaddr")) {
                    JsonObject a = new JsonObject();
                    a.add("address", wan.get("ipaddr"));
                    a.add("mask", wan.get("netmask"));
                    addresses.add(a);
                }
                out.add("ipv4-address", addresses);
                return out;
            }
            case "macfilter get": {
                JsonObject out = macFilter.deepCopy();
                out.addProperty("status", "done");
                return out;
            }
            case "macfilter set":
                if (!p.has("filterrule") || !Arrays.asList("allow", "block").contains(p.get("filterrule").getAsString())) {
                    return null;
                }
                macFilter.add("filterrule", p.get("filterrule"));
                macFilter.add("filterlist", p.has("filterlist") ? p.get("filterlist") : new JsonArray());
                return new JsonObject();
            case "ctrlled get":
                return lights.deepCopy();
            case "ctrlled set":
                Uci.set(lights, p);
                return new JsonObject();
            case "speedtest set":
                if (!p.has("profile") || p.get("profile").getAsInt() < 0) {
                    return null;
                }
                speedProfile = p.get("profile").getAsInt();
                // The speed test starts no transfer; only the profile and the clock time are kept
                // for the get call below.
                speedStarted = System.currentTimeMillis();
                return new JsonObject();
            case "speedtest get": {
                JsonObject out = new JsonObject();
                // A larger profile moves more data, so it takes longer.
                boolean done = speedProfile >= 0 && System.currentTimeMillis() - speedStarted >= 200L * (speedProfile + 1);
                out.addProperty("status", speedProfile < 0 ? "idle" : done ? "done" : "running");
                if (done) {
                    out.addProperty("download_speed", downlinkMbps);
                    out.addProperty("upload_speed", uplinkMbps);
                    // The latency is a fixed value, 8 for a router with no parent and 12 for a
                    // mesh node, not a measured one.
                    out.addProperty("server_latency", parent == null ? 8 : 12);
                    out.addProperty("speed_unit", "Mbps");
                }
                return out;
            }
            default:
                return null;
        }
    }

    private JsonObject uciGet(JsonObject p) {
        String config = p.has("config") ? p.get("config").getAsString() : "";
        if (!uci.hasConfig(config)) {
            return null;
        }
        JsonObject out = new JsonObject();
        JsonObject values = new JsonObject();
        if (p.has("match")) {
            for (Map.Entry<String, JsonObject> s : uci.match(config, null, p.getAsJsonObject("match")).entrySet()) {
                values.add(s.getKey(), Uci.shown(s.getValue()));
            }
        } else if (p.has("section")) {
            JsonObject section = uci.section(config, p.get("section").getAsString());
            if (section == null) {
                return null;
            }
            if (p.has("option")) {
                JsonElement value = section.get(p.get("option").getAsString());
                if (value == null) {
                    return null;
                }
                out.add("value", value);
                return out;
            }
            values = Uci.shown(section);
        } else {
            for (Map.Entry<String, JsonObject> s : uci.sections(config).entrySet()) {
                values.add(s.getKey(), Uci.shown(s.getValue()));
            }
        }
        out.add("values", values);
        return out;
    }
}
