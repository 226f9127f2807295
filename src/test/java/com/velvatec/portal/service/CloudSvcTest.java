/*
 * Drives CloudSvc, NetInfoProvider and DeviceInfoProvider the way the app's pages call them,
 * against a local CloudServer. The server is started before each test with two routers online:
 * ROOT, and NODE, whose parent is ROOT. Most tests first run setUpNetwork, which takes a token
 * over HTTP and stores it with the user id and session key. It then selects a proxied Portal that
 * relays messages to the server as a given router, associates through that proxy and reads net
 * info. Each change is made through CloudSvc and checked by reading net info or the matching GET
 * again, with call() blocking on a latch until a callback answers.
 */
package com.velvatec.portal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvatec.libportal.Portal;
import com.velvatec.portal.Config;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.Data;
import com.velvatec.portal.data.DeviceInfoProvider;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.ServiceHost;
import com.velvatec.portal.data.WifiBand;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.AliasReq;
import com.velvatec.portal.service.cloud.request.CreateGuestNetworkReq;
import com.velvatec.portal.service.cloud.request.DeleteGuestNetworkReq;
import com.velvatec.portal.service.cloud.request.PostAckUpgradeReq;
import com.velvatec.portal.service.cloud.request.PostUserUnregisterReq;
import com.velvatec.portal.service.cloud.request.PostWebUIReq;
import com.velvatec.portal.service.cloud.request.PutApManagerReq;
import com.velvatec.portal.service.cloud.request.PutApRebootReq;
import com.velvatec.portal.service.cloud.request.PutApReq;
import com.velvatec.portal.service.cloud.request.PutApReqNetwork;
import com.velvatec.portal.service.cloud.request.PutBeamReq;
import com.velvatec.portal.service.cloud.request.PutCompatibilityReq;
import com.velvatec.portal.service.cloud.request.PutParentalControl;
import com.velvatec.portal.service.cloud.request.PutRouterSettings;
import com.velvatec.portal.service.cloud.request.PutUserDC;
import com.velvatec.portal.service.cloud.request.ResetReq;
import com.velvatec.portal.service.cloud.response.GetDeviceListResp;
import com.velvatec.portal.service.cloud.response.GetParentalResp;
import com.velvatec.portal.service.cloud.response.GetSettingsResp;
import com.velvatec.portal.service.cloud.response.GetUpgradePendingInfoResp;
import com.velvatec.portal.service.cloud.response.GetUpgradePendingResp;
import com.velvatec.portal.service.cloud.response.MeshQualityResp;
import com.velvatec.portal.service.cloud.response.NetInfoResp;
import com.velvatec.portal.service.cloud.response.ParentalControlRule;
import com.velvatec.portal.service.cloud.response.PostUserAssociateReq;
import com.velvatec.portal.service.cloud.response.PostUserAssociateResp;
import com.velvatec.portal.service.cloud.response.PostUserRegGetTokenReq;
import com.velvatec.portal.service.cloud.response.PostUserRegGetTokenResp;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.service.local.object.PostMeshRootReq;
import com.velvatec.portal.util.ConnManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubs.cloud.CloudServer;
import stubs.world.CloudLink;
import stubs.world.RouterInfo;

/**
 * The cloud jobs through CloudSvc, as the pages call it, against the cloud stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class CloudSvcTest {
    /**
     * Root router of the network; associating through NODE still reports ROOT as manager.
     */
    private static final String ROOT = "AA:BB:CC:00:00:10";
    /**
     * Mesh node whose parent is ROOT, online with its own firmware version.
     */
    private static final String NODE = "AA:BB:CC:00:00:20";

    private CloudServer cloud;

    /** What a CloudSvc call ended in: onSuccess (code 200) or onError. */
    static final class Result<T> {
        /**
         * Code from either callback: 200 with value on success, otherwise the error code, such as
         * 401, 404, -1 or -2 in the failure tests.
         */
        int code;
        T value;
        /**
         * Parsed error body from onError; it stays null when none came back, as with the
         * unreachable server.
         */
        RespBase error;
    }

    @Before
    public void setUp() {
        cloud = CloudServer.start();
        // Points the cloud service's base URL at the local server through a system property.
        System.setProperty(ServiceHost.PROPERTY_LOCAL_URL, cloud.baseUrl());
        Config.getInstance().init(RuntimeEnvironment.getApplication());
        ConnManager.getInstance().init(RuntimeEnvironment.getApplication());
        // ROOT has no parent, while NODE hangs under ROOT, which makes NODE the mesh portal in net
        // info.
        cloud.routerOnline(router(ROOT, null, "X-1.2.16"));
        cloud.routerOnline(router(NODE, ROOT, "X-1.2.170"));
    }

    @After
    public void tearDown() {
        // Config is a singleton and the selected portal is a proxy tied to this test's server, so
        // clearing it keeps it out of the next test.
        Config.getInstance().setSelectedPortal(null);
        cloud.stop();
    }

    private static RouterInfo router(String mac, String parent, String version) {
        RouterInfo info = new RouterInfo();
        info.mac = mac;
        // Every AA in the MAC becomes CC: AA:BB:CC:00:00:10 gives CC:BB:CC:00:00:10.
        info.btid = mac.replace("AA", "CC");
        // substring(12) keeps 00:10, so ROOT is named Portal 0010 and NODE Portal 0020.
        info.name = "Portal " + mac.substring(12).replace(":", "");
        info.version = version;
        info.parentMac = parent;
        // Each router gets one WLAN per band, both named Home with the same WPA2 password.
        for (String band : new String[]{"2.4G", "5G"}) {
            RouterInfo.Wifi wifi = new RouterInfo.Wifi();
            wifi.band = band;
            wifi.ssid = "Home";
            wifi.password = "secret123";
            wifi.security = "WPA2PSK";
            info.wifis.add(wifi);
        }
        return info;
    }

    private static <T> Result<T> call(Consumer<CloudSvc.OnResultListener<T>> request) {
        Result<T> result = new Result<>();
        // Counted down by whichever callback fires first, so call returns after one answer.
        CountDownLatch done = new CountDownLatch(1);
        request.accept(new CloudSvc.OnResultListener<T>() {
            @Override
            public void onSuccess(int code, T value) {
                result.code = code;
                result.value = value;
                done.countDown();
            }

            @Override
            public void onError(int code, RespBase error) {
                result.code = code;
                result.error = error;
                done.countDown();
            }
        });
        await(done);
        return result;
    }

    private static void await(CountDownLatch done) {
        try {
            // Each answer is given ten seconds; a timeout fails the test with the message "no
            // answer" instead of hanging, and an interruption also becomes a test failure.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The router that relays the app's "rst" messages: what the router stand-in does over BLE. */
    private Portal relayingRouter(String mac) {
        Gson gson = new Gson();
        // A dynamic proxy plays the selected router, so no BLE is used. Only equals and
        // deliverMessage are handled, and every method returns null to its caller.
        return (Portal) Proxy.newProxyInstance(Portal.class.getClassLoader(), new Class<?>[]{Portal.class}, (proxy, method, args) -> {
            if (method.getName().equals("equals")) {
                // Identity equality against the compared object in args[0].
                return proxy == args[0];
            }
            if (method.getName().equals("deliverMessage")) {
                JsonObject d = gson.toJsonTree(args[0]).getAsJsonObject().getAsJsonObject("d");
                Map<String, String> headers = new HashMap<>();
                // The h object is flattened into a string map of headers.
                d.getAsJsonObject("h").entrySet().forEach(e -> headers.put(e.getKey(), e.getValue().getAsString()));
                // The fields v, u, h and j of the message's d object are handed to cloud.relay as
                // the router with this MAC.
                CloudLink.Reply reply = cloud.relay(mac, d.get("v").getAsString(), d.get("u").getAsString(), headers,
                        d.get("j").toString());
                JsonObject resp = new JsonObject();
                resp.addProperty("s", reply.status);
                resp.addProperty("j", reply.body);
                JsonObject message = new JsonObject();
                // The reply is wrapped as an rst message whose d holds the reply's s and j, and it
                // goes straight to the listener in args[1] as a string.
                message.addProperty("p", "rst");
                message.add("d", resp);
                ((Portal.OnDeliveryListener) args[1]).onSuccess(message.toString());
            }
            return null;
        });
    }

    /** The setup's cloud steps (LocatingPortalPage): register over HTTP, then associate through the router. */
    private Result<PostUserAssociateResp> registerAndAssociate(String routerMac) {
        UUID did = Config.getInstance().getDeviceId();
        // Registration goes over HTTP with this device's id, before any router is selected.
        Result<PostUserRegGetTokenResp> token = call(l -> CloudSvc.getInstance().getToken(PostUserRegGetTokenReq.create(did, null), l));
        assertEquals(200, token.code);
        // The token, user id and session key are stored before the relaying router is selected and
        // associate is sent through it.
        Config.getInstance().setToken(token.value.Token);
        Data.getInstance().getCredentials().updateUserId(token.value.UserId);
        Data.getInstance().getCredentials().updateSessionKey(token.value.SessionKey);
        Config.getInstance().setSelectedPortal(relayingRouter(routerMac));
        // The router that relays decides which network the device joins; the NODE test still gets
        // ROOT as manager.
        return call(l -> CloudSvc.getInstance().associate(PostUserAssociateReq.create("rw-unique", ""), l));
    }

    /** GET /net/info the way the pages get it, through NetInfoProvider. */
    private static NetInfo netInfo() {
        // The array slot and the latch carry the single answer out of the callback.
        NetInfo[] info = new NetInfo[1];
        CountDownLatch done = new CountDownLatch(1);
        NetInfoProvider.getInstance().addTask(new NetInfoProvider.UpdateHandlerBase() {
            @Override
            public void onSuccess(NetInfo netInfo) {
                info[0] = netInfo;
                done.countDown();
            }
        });
        // Runs pending main-looper work so the provider's task can start before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        await(done);
        return info[0];
    }

    private com.velvatec.portal.data.Portal setUpNetwork() {
        assertEquals(200, registerAndAssociate(ROOT).code);
        // Returns ROOT, the master portal of the admin network.
        return netInfo().getAdminNetwork().getMasterPortal();
    }

    private static void ok(Consumer<CloudSvc.OnResultListener<RespBase>> request) {
        // Asserts only the code; the response body is not examined.
        assertEquals(200, call(request).code);
    }

    @Test
    public void registerAndAssociateBindTheDeviceToTheRelayingRouter() {
        // Associates through NODE instead of ROOT.
        Result<PostUserAssociateResp> associated = registerAndAssociate(NODE);

        assertEquals(200, associated.code);
        assertTrue(associated.value.IsAdmin);
        // The manager is still ROOT, the root of NODE's network.
        assertEquals(ROOT, associated.value.Managers.get(0).RedMac);
        assertEquals(2, associated.value.AccessPoints.size());
        // Associating also leaves a data key in the stored credentials.
        assertNotNull(Data.getInstance().getCredentials().get().getDataKey());
    }

    @Test
    public void netInfoListsTheNetworkWithItsMeshNode() {
        setUpNetwork();
        Network network = netInfo().getAdminNetwork();

        // Two portals: ROOT as master and NODE as mesh portal.
        assertEquals(2, network.getPortals().size());
        com.velvatec.portal.data.Portal master = network.getMasterPortal();
        assertEquals(ROOT, master.getRedmac());
        assertTrue(master.isOnline());
        assertEquals(com.velvatec.portal.data.Portal.PortalMode.ROUTER, master.getApMode());
        assertEquals("Home", master.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN).getSsid());
        assertEquals(ROOT, network.getMeshPortals().get(0).getParentRedmac());
        // The same network is also kept in Config after the net info read.
        assertEquals(network, Config.getInstance().getNetworks().getAdminNetwork());
    }

    @Test
    public void wifiPerBandChangesShowInNetInfo() {
        com.velvatec.portal.data.Portal portal = setUpNetwork();
        PutApReq req = new PutApReq();
        req.ManagerId = portal.getRedmac();
        // One entry per band, each carrying the id of the existing WLAN access point, so both
        // bands change in one request.
        req.Networks = Arrays.asList(network(portal, WifiBand.WIFI_BAND_24G, "Home_2.4GHZ", "WPA2PSK"),
                network(portal, WifiBand.WIFI_BAND_5G, "Home_5GHZ", "OPEN"));
        ok(l -> CloudSvc.getInstance().updateRouter(req, l));

        com.velvatec.portal.data.Portal changed = netInfo().getAdminNetwork().getMasterPortal();
        assertEquals("Home_2.4GHZ", changed.getAccessPoint(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_WLAN).getSsid());
        AccessPoint ap5g = changed.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
        assertEquals("Home_5GHZ", ap5g.getSsid());
        // OPEN security on 5G makes that access point unsecured.
        assertFalse(ap5g.isSecure());
    }

    private static PutApReqNetwork network(com.velvatec.portal.data.Portal portal, WifiBand band, String ssid, String security) {
        AccessPoint ap = portal.getAccessPoint(band, AccessPoint.TYPE_WLAN);
        PutApReqNetwork net = new PutApReqNetwork();
        net.Id = ap.getApId();
        net.Band = ap.getBand().asString();
        net.Ssid = ssid;
        net.Password = "newpass99";
        net.Security = security;
        return net;
    }

    @Test
    public void webGuiBeamformingDfsModeAndNameChangesShowInNetInfo() {
        com.velvatec.portal.data.Portal portal = setUpNetwork();
        AccessPoint ap5g = portal.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
        // The web GUI starts enabled, so turning it off shows up as a change.
        assertTrue(portal.getWebGUIStatus());

        PostWebUIReq web = new PostWebUIReq();
        web.ManagerId = portal.getRedmac();
        // Only the first access point's id is sent, yet the status is read back per portal.
        web.ApId = portal.getAccessPoints().get(0).getApId().toString();
        web.Enable = false;
        ok(l -> CloudSvc.getInstance().setWebGUI(web, l));
        PutBeamReq beam = new PutBeamReq();
        beam.managerid = portal.getRedmac();
        beam.enable = true;
        ok(l -> CloudSvc.getInstance().setBeamMode(beam, l));
        PutCompatibilityReq dfs = new PutCompatibilityReq();
        dfs.managerId = portal.getRedmac();
        // The DFS mode targets the 5G access point only.
        dfs.apid = ap5g.getApId().toString();
        // B is sent and read back as is.
        dfs.mode = "B";
        ok(l -> CloudSvc.getInstance().setCompatibilityMode(dfs, l));
        PutApManagerReq name = new PutApManagerReq();
        name.ManagerId = portal.getRedmac();
        name.Name = "Upstairs";
        ok(l -> CloudSvc.getInstance().updateNetwork(name, l));

        Network network = netInfo().getAdminNetwork();
        com.velvatec.portal.data.Portal changed = network.getMasterPortal();
        assertFalse(changed.getWebGUIStatus());
        AccessPoint changed5g = changed.getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
        assertTrue(changed5g.isBeam());
        assertEquals("B", changed5g.getDFSCompatMode());
        // Beamforming is on for the 5G access point only; 2.4G stays off.
        assertFalse(changed.getAccessPoint(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_WLAN).isBeam());
        // The manager name becomes the network's name.
        assertEquals("Upstairs", network.getName());
    }

    @Test
    public void restartIsAcceptedForTheUsersRouter() {
        com.velvatec.portal.data.Portal portal = setUpNetwork();
        PutApRebootReq req = new PutApRebootReq();
        req.ManagerId = portal.getRedmac();
        req.TargetPortal = true;

        Result<RespBase> result = call(l -> CloudSvc.getInstance().rebootPortal(req, l));

        assertEquals(200, result.code);
        // Beyond HTTP 200, the body's ResultCode must be 0 as well.
        assertEquals(0, result.value.ResultCode);
    }

    @Test
    public void resetRemovesTheNodeAndUnregisterTheNetwork() {
        setUpNetwork();
        // The mesh node, that is NODE, as net info reports it after setup.
        com.velvatec.portal.data.Portal node = netInfo().getAdminNetwork().getMeshPortals().get(0);
        ResetReq reset = new ResetReq();
        reset.ManagerId = node.getRedmac();
        // The node is named by its manager MAC and its first access point's MAC.
        reset.Apid = node.getAccessPoints().get(0).getApMac();
        ok(l -> CloudSvc.getInstance().reset(reset, l));
        // Only ROOT remains in the network.
        assertEquals(1, netInfo().getAdminNetwork().getPortals().size());

        PostUserUnregisterReq unregister = new PostUserUnregisterReq();
        unregister.ManagerId = ROOT;
        // The device id this device registered with.
        unregister.DeviceId = Config.getInstance().getDeviceId().toString();
        ok(l -> CloudSvc.getInstance().deleteNetwork(unregister, l));
        // After unregistering ROOT, the device has no networks at all.
        assertTrue(netInfo().getNetworks().isEmpty());
    }

    @Test
    public void guestNetworksAreAddedAndDeleted() {
        com.velvatec.portal.data.Portal portal = setUpNetwork();
        ok(l -> CloudSvc.getInstance().createGuestNetwork(
                CreateGuestNetworkReq.create("Visitors", "welcome1", portal.getRedmac()), l));
        // The guest network appears on the master as a 2.4G access point of guest type.
        AccessPoint guest = netInfo().getAdminNetwork().getMasterPortal()
                .getAccessPoint(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_GUEST);
        assertEquals("Visitors", guest.getSsid());

        // Deletion names the guest access point by id, SSID and manager, all read back from net
        // info.
        ok(l -> CloudSvc.getInstance().deleteGuestNetwork(
                DeleteGuestNetworkReq.create(guest.getApId().toString(), guest.getSsid(), guest.getManager()), l));
        // No guest access point of any band remains.
        assertTrue(netInfo().getAdminNetwork().getMasterPortal().getAccessPointsByType(AccessPoint.TYPE_GUEST).isEmpty());
    }

    @Test
    public void connectedDevicesListTheAppDevice() {
        com.velvatec.portal.data.Portal portal = setUpNetwork();

        // Runs updateDevices and then getDevices, and each must return a single Wi-Fi device.
        for (boolean update : new boolean[]{true, false}) {
            GetDeviceListResp[] got = new GetDeviceListResp[1];
            CountDownLatch done = new CountDownLatch(1);
            DeviceInfoProvider.UpdateHandlerBase handler = new DeviceInfoProvider.UpdateHandlerBase() {
                @Override
                public void onSuccess(GetDeviceListResp info) {
                    got[0] = info;
                    done.countDown();
                }
            };
            if (update) {
                DeviceInfoProvider.getInstance().updateDevices(portal, handler);
            } else {
                DeviceInfoProvider.getInstance().getDevices(portal, handler);
            }
            // Runs pending main-looper work so the provider can start its request before the wait.
            shadowOf(Looper.getMainLooper()).idle();
            await(done);

            assertEquals(1, got[0].Devices.size());
            assertTrue(got[0].Devices.get(0).IsWifi);
        }
    }

    @Test
    public void parentalRulesAreStoredPerRouter() {
        com.velvatec.portal.data.Portal portal = setUpNetwork();
        ParentalControlRule rule = new ParentalControlRule();
        rule.SrcMac = "aa:bb:cc:dd:ee:ff";
        rule.DeviceName = "Tablet";
        // A block from 21:00 to 23:59 on Sunday and Monday for one MAC.
        rule.StartTime = "21:00";
        rule.StopTime = "23:59";
        rule.Weekdays = "Sun Mon";
        PutParentalControl put = new PutParentalControl();
        put.ManagerId = portal.getRedmac();
        // The rule set is sent with the router's first access point MAC.
        put.apid = portal.getAccessPoints().get(0).getApMac();
        put.state = true;
        put.setRules(new ParentalControlRule[]{rule});
        ok(l -> CloudSvc.getInstance().updateParentalControl(put, l));

        Result<GetParentalResp> result = call(l -> CloudSvc.getInstance().getParentalControl(portal.getRedmac(), l));

        assertEquals(200, result.code);
        // getData finds the router both by the lower-cased MAC here and by the MAC as given on the
        // next line.
        assertTrue(result.value.getData(portal.getRedmac().toLowerCase()).state);
        ParentalControlRule[] rules = result.value.getData(portal.getRedmac()).getRules();
        assertEquals("Tablet", rules[0].DeviceName);
        assertEquals("23:59", rules[0].StopTime);
        // NODE has its own empty rule list, so the rules are not shared between routers.
        assertEquals(0, result.value.getData(NODE).getRules().length);
    }

    @Test
    public void settingsAndUpgradesFollowAckAndAutoUpgrade() {
        com.velvatec.portal.data.Portal portal = setUpNetwork();
        PutRouterSettings settings = new PutRouterSettings();
        settings.ManagerId = portal.getRedmac();
        settings.settingsData.upgrade_auto = true;
        ok(l -> CloudSvc.getInstance().updateSettings(settings, l));
        Result<GetSettingsResp> read = call(l -> CloudSvc.getInstance().getSettings(portal.getRedmac(), l));
        // Read back through getSettings.
        assertTrue(read.value.settings.upgrade_auto);

        Result<GetUpgradePendingResp> pending = call(l -> CloudSvc.getInstance().checkUpdate(l));
        // One pending upgrade, keyed by ROOT.
        assertEquals(1, pending.value.Upgrades.size());
        Map.Entry<String, GetUpgradePendingInfoResp> entry = pending.value.Upgrades.get(0).entrySet().iterator().next();
        assertEquals(ROOT, entry.getKey());
        PostAckUpgradeReq ack = new PostAckUpgradeReq();
        // The upgrade id comes as a string and is sent back as a UUID.
        ack.UpgradeId = UUID.fromString(entry.getValue().Id);
        ack.Approved = true;
        // Approves the upgrade for ROOT only.
        ack.Managers.add(entry.getKey());
        ok(l -> CloudSvc.getInstance().ackUpdate(ack, l));

        // The explicit type argument is needed because T cannot be inferred through the chained
        // .value.
        assertTrue(CloudSvcTest.<GetUpgradePendingResp>call(l -> CloudSvc.getInstance().checkUpdate(l))
                .value.Upgrades.isEmpty());
        // Once approved, ROOT reports X- followed by the offered version.
        assertEquals("X-" + entry.getValue().Version, netInfo().getAdminNetwork().getMasterPortal().getVersion());
    }

    @Test
    public void meshRootTopologyAndNodeNames() {
        com.velvatec.portal.data.Portal portal = setUpNetwork();
        PostMeshRootReq root = new PostMeshRootReq();
        root.managerId = portal.getRedmac();
        // The mesh root is set on ROOT's 2.4G WLAN access point.
        root.apid = portal.getAccessPointsByBandAndType(WifiBand.WIFI_BAND_24G, AccessPoint.TYPE_WLAN).get(0).getApId().toString();
        ok(l -> CloudSvc.getInstance().setupMeshRoot(root, l));
        com.velvatec.portal.data.Portal node = netInfo().getAdminNetwork().getMeshPortals().get(0);
        AliasReq alias = new AliasReq();
        alias.ManagerId = node.getRedmac();
        // The alias is sent for NODE's first access point by its MAC.
        alias.Apmac = node.getAccessPoints().get(0).getApMac();
        alias.Alias = "Kitchen";
        ok(l -> CloudSvc.getInstance().postAlias(alias, l));

        Result<MeshQualityResp> topology = call(l -> CloudSvc.getInstance().getTopology(portal.getRedmac(), l));

        // The server reports the star topology, with NODE first in ma_list under its new alias.
        assertEquals("star", topology.value.data.Topology);
        assertEquals(NODE, topology.value.data.ma_list.get(0).Redmac);
        assertEquals("Kitchen", topology.value.data.ma_list.get(0).Alias_Name);
        Network network = netInfo().getAdminNetwork();
        // After the mesh root setup, the master's mode is MESH_PORTAL instead of ROUTER.
        assertEquals(com.velvatec.portal.data.Portal.PortalMode.MESH_PORTAL, network.getMasterPortal().getApMode());
        assertEquals("Kitchen", network.getMeshPortals().get(0).getAccessPoints().get(0).getAlias());
    }

    @Test
    public void dataCentreChangeIsAcceptedAfterRegistration() {
        setUpNetwork();
        PutUserDC req = new PutUserDC();
        req.old_dc_url = "https://eu.redirect.example";

        // Accepted with 200 once setUpNetwork has registered the device.
        ok(l -> CloudSvc.getInstance().updateDC(req, l));
    }

    @Test
    public void wrongTokenIsRefusedWithWrongCredentials() {
        setUpNetwork();
        // Replaces the stored token, so the next request carries one that the server never issued.
        Config.getInstance().setToken("not-a-token");

        Result<NetInfoResp> result = call(l -> CloudSvc.getInstance().getNetworkList(Collections.emptyMap(), l));

        assertEquals(401, result.code);
        // The error body is parsed into RespBase, so the reason text is available.
        assertEquals("Wrong credentials", result.error.Reason);
    }

    @Test
    public void requestForAnotherRouterEndsInOnErrorWithTheParsedBody() {
        setUpNetwork();
        PutApManagerReq req = new PutApManagerReq();
        // A manager MAC that is not part of this account.
        req.ManagerId = "AA:BB:CC:00:00:99";
        req.Name = "Elsewhere";

        Result<RespBase> result = call(l -> CloudSvc.getInstance().updateNetwork(req, l));

        assertEquals(404, result.code);
        // 404 comes with ResultCode -1 and the reason from the body.
        assertEquals(-1, result.error.ResultCode);
        assertEquals("Manager not found", result.error.Reason);
    }

    @Test
    public void unreachableServiceEndsInMinusTwo() {
        setUpNetwork();
        // Starting and then stopping a server leaves a base URL that nothing listens on, so the
        // request cannot connect.
        CloudServer closed = CloudServer.start();
        System.setProperty(ServiceHost.PROPERTY_LOCAL_URL, closed.baseUrl());
        closed.stop();

        Result<NetInfoResp> result = call(l -> CloudSvc.getInstance().getNetworkList(null, l));

        // A failed connection ends in -2, with no error body.
        assertEquals(-2, result.code);
        assertNull(result.error);
    }

    @Test
    public void associateWithoutARouterEndsInMinusOne() {
        // Registers but selects no portal, so associate has no router to go through.
        UUID did = Config.getInstance().getDeviceId();
        Config.getInstance().setToken(CloudSvcTest.<PostUserRegGetTokenResp>call(
                l -> CloudSvc.getInstance().getToken(PostUserRegGetTokenReq.create(did, null), l)).value.Token);
        CountDownLatch done = new CountDownLatch(1);
        Result<PostUserAssociateResp> result = new Result<>();
        CloudSvc.getInstance().associate(PostUserAssociateReq.create("rw-unique", ""), new CloudSvc.OnResultListener<PostUserAssociateResp>() {
            @Override
            public void onSuccess(int code, PostUserAssociateResp value) {
                done.countDown();
            }

            @Override
            public void onError(int code, RespBase error) {
                result.code = code;
                result.error = error;
                done.countDown();
            }
        });
        // Runs pending main-looper work before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        await(done);

        // -1 comes with a parsed reason, unlike the -2 of an unreachable server.
        assertEquals(-1, result.code);
        assertEquals("No Bluetooth channel available", result.error.Reason);
    }
}
