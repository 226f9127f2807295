/*
 * Runs the app's router jobs end to end: PortalFinder scans for the routers that RouterRadio adds
 * under the Bluetooth GATT shadows, PortalHelper and PortalChannel then talk to them, and the
 * CloudLink here records what each router reports to the cloud or relays through it. setUp gives
 * every test a master router, and find, pair, call, offMain and agentId turn the listener-based
 * scan and calls into plain blocking steps. Most tests set a value, read it back through the
 * matching get call and, where the router reports it, check the cloud's copy too.
 */
package com.velvatec.libportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import com.google.gson.Gson;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.libportal.service.local.response.AgentSystemConfigGetResp;
import com.velvatec.libportal.service.local.response.AgentWanConfigGetResp;
import com.velvatec.libportal.service.local.response.LightControlGetResp;
import com.velvatec.libportal.service.local.response.LightTimeData;
import com.velvatec.libportal.service.local.response.MacFilterGetResp;
import com.velvatec.libportal.service.local.response.MacFilterListObj;
import com.velvatec.libportal.service.local.response.ManagerRwuniqueGetResp;
import com.velvatec.libportal.service.local.response.ManagerStatusResp;
import com.velvatec.libportal.service.local.response.SpeedTestGetResp;
import com.velvatec.libportal.service.local.response.TRPCResp;
import com.velvatec.libportal.service.local.response.TRPCRespStatus;
import com.velvatec.libportal.smds.SmdsEngine;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.router.Router;
import stubs.router.RouterRadio;
import stubs.router.RoutingGattServerShadow;
import stubs.router.RoutingGattShadow;
import stubs.world.CloudLink;
import stubs.world.RouterInfo;

/** The jobs that the app's pages run against a router, through PortalFinder and PortalHelper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {RoutingGattShadow.class, RoutingGattServerShadow.class})
public class RouterJobsTest {

    // MASTER shows up as product id "AABBCC000102", its address with the colons dropped; NODE is
    // added only by the mesh test.
    private static final String MASTER = "AA:BB:CC:00:01:02";
    private static final String NODE = "AA:BB:CC:00:03:04";
    // The typed Gson parses replies with the type tokens Methods defines for each response.
    private static final Gson GSON = Utils.createTypedGson();

    // Every RouterInfo the routers report through routerOnline, in arrival order; tests read the
    // last entry for the newest state.
    private final List<RouterInfo> online = new CopyOnWriteArrayList<>();
    // One "method url body" string per request relayed to the cloud.
    private final List<String> relayed = new CopyOnWriteArrayList<>();
    /** The cloud as these tests see it: it learns routers and answers an associate with the relaying router. */
    private final CloudLink cloud = new CloudLink() {
        @Override
        public void routerOnline(RouterInfo router) {
            online.add(router);
        }

        @Override
        public Reply relay(String routerMac, String method, String url, Map<String, String> headers, String body) {
            relayed.add(method + " " + url + " " + body);
            // Every relay gets the same 200 reply, whose managers list holds the relaying router's
            // MAC, whatever the request asked.
            return new Reply(200, "{\"resultcode\":0,\"managers\":[{\"id\":\"" + routerMac + "\"}]}");
        }
    };

    private Application app;
    private RouterRadio radio;
    private Router master;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SmdsEngine.getInstance().init(app);
        radio = RouterRadio.install(app);
        // Added in every test with this cloud link, so each test starts from one router.
        master = radio.add(MASTER, cloud);
    }

    private Portal find(String mac) throws Exception {
        // onFound hands portals to a queue so the test thread can wait for them with a timeout.
        BlockingQueue<Portal> found = new LinkedBlockingQueue<>();
        PortalFinder finder = PortalFinder.newInstance(app, new PortalFinder.Listener() {
            @Override
            public void onFound(Portal portal) {
                found.add(portal);
            }

            // Scan failures are ignored here; they show up as a null return once the 5-second wait
            // passes.
            @Override
            public void onFailed(int errCode) {
            }
        });
        finder.startScan();
        try {
            // Each poll waits up to 5 seconds; portals with other addresses are skipped, and null
            // is returned only when 5 seconds pass with no new portal.
            for (Portal p = found.poll(5, TimeUnit.SECONDS); p != null; p = found.poll(5, TimeUnit.SECONDS)) {
                if (p.getBluetoothDevice().getAddress().equals(mac)) {
                    return p;
                }
            }
            return null;
        } finally {
            // The finally block stops the scan on every exit: a match, a null return or an
            // exception.
            finder.cancelScan();
        }
    }

    private PortalHelper pair(String mac) throws Exception {
        Portal portal = find(mac);
        // A default Credential is enough for these routers; with no credential at all, calls fail,
        // as the last test shows.
        portal.setCredential(new Portal.Credential());
        return PortalHelper.newInstance(portal);
    }

    /** Runs one asynchronous helper call and returns its reply; a delivery failure fails the test. */
    private static String call(Consumer<Portal.OnDeliveryListener> job) throws Exception {
        // Each outcome becomes a two-element array, reply then error, so one queue carries both
        // success and failure.
        BlockingQueue<String[]> result = new LinkedBlockingQueue<>();
        job.accept(new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String reply) {
                result.add(new String[] {reply, null});
            }

            @Override
            public void onFailure(String err) {
                result.add(new String[] {null, err});
            }
        });
        // No callback within 30 seconds fails the test with "no answer".
        String[] r = result.poll(30, TimeUnit.SECONDS);
        assertNotNull("no answer", r);
        // The error text doubles as the assertion message, so a delivery failure shows what went
        // wrong.
        assertNull(r[1], r[1]);
        return r[0];
    }

    /** Blocking helper calls refuse the main thread, as the pages' worker threads do not. */
    private static <T> T offMain(Callable<T> job) throws Exception {
        // Each call gets a new single-thread executor; get waits up to 30 seconds and wraps a
        // failure of the job in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(job).get(30, TimeUnit.SECONDS);
    }

    private static String agentId(PortalHelper helper) throws Exception {
        LocalMsgResp<ManagerStatusResp> status =
                GSON.fromJson(call(helper::getRWStatus), Methods.MANAGER_STATUS_RESP_TYPE);
        // The first entry of the router's agent list supplies the agent id that all per-agent
        // calls below take.
        return status.Result.ManagerStatus.AgentList.get(0).AgentId;
    }

    private static int status(String reply) {
        // Any set reply parses into the base result type; the tests expect Status 0 from each set
        // they make.
        LocalMsgResp<LocalMsgResultBase> resp = GSON.fromJson(reply, Methods.BASE_SET_RESP_TYPE);
        return resp.Result.Status;
    }

    @Test
    public void theScanFindsTheRouterByItsAdvertisement() throws Exception {
        Portal portal = find(MASTER);
        assertNotNull(portal);
        assertEquals("AABBCC000102", portal.getProductId());
        // Vendor id, product type and the SMDS and owned flags come from the router's
        // advertisement.
        assertEquals(3, portal.getVendorId());
        assertEquals(1, portal.getProductType());
        assertTrue(portal.isSMDSEnabled());
        assertFalse(portal.isOwned());
    }

    @Test
    public void pairingReadsStatusRwuniqueAndVersions() throws Exception {
        PortalHelper helper = pair(MASTER);
        LocalMsgResp<ManagerStatusResp> status =
                GSON.fromJson(call(helper::getRWStatus), Methods.MANAGER_STATUS_RESP_TYPE);
        // The router's own status shows its cloud link as connected.
        assertEquals("connected", status.Result.ManagerStatus.CloudState);
        String agent = status.Result.ManagerStatus.AgentList.get(0).AgentId;
        LocalMsgResp<ManagerRwuniqueGetResp> rw =
                GSON.fromJson(call(helper::getRWUnique), Methods.MANAGER_RWUNIQUE_GET_RESP_TYPE);
        // The rwunique read over Bluetooth matches the value the Router object holds.
        assertEquals(master.getRwunique(), rw.Result.Rwunique);
        // Version and feature lookups block for their answer and return it directly, so they run
        // through offMain; the feature result is an Integer compared with FEATURE_SUPPORT.
        assertEquals("1.3.2", offMain(helper::getManagerVersion));
        assertEquals("1.3.2", offMain(() -> helper.getAgentVersion(agent)));
        assertEquals(PortalHelper.FEATURE_SUPPORT, (int) offMain(() -> helper.isFeatureSupport(agent, 1)));
    }

    @Test
    public void theTimeZoneThatIsSetIsReadBack() throws Exception {
        PortalHelper helper = pair(MASTER);
        String agent = agentId(helper);
        LocalMsgResp<AgentSystemConfigGetResp> before = GSON.fromJson(call(l -> helper.getTimeZone(agent, l)),
                Methods.AGENT_SYSTEM_CONFIG_GET_RESP_TYPE);
        PortalHelper.TimeZoneParam param = new PortalHelper.TimeZoneParam();
        // Uses a section key the router already reports, so the set targets an existing section
        // and the read-back can look it up by the same key.
        param.sectionId = before.Result.RpcResp.Props.Infos.keySet().iterator().next();
        // A POSIX TZ rule string, sent together with its tz database name; both read back
        // unchanged.
        param.timezone = "CET-1CEST,M3.5.0,M10.5.0/3";
        param.tz_name = "Europe/Berlin";
        assertEquals(0, status(call(l -> helper.setTimeZone(agent, param, l))));
        LocalMsgResp<AgentSystemConfigGetResp> after = GSON.fromJson(call(l -> helper.getTimeZone(agent, l)),
                Methods.AGENT_SYSTEM_CONFIG_GET_RESP_TYPE);
        assertEquals("Europe/Berlin", after.Result.RpcResp.Props.Infos.get(param.sectionId).TZ_Name);
        assertEquals(param.timezone, after.Result.RpcResp.Props.Infos.get(param.sectionId).TimeZone);
    }

    @Test
    public void theWifiThatIsSetIsReadBackAndReachesTheCloud() throws Exception {
        PortalHelper helper = pair(MASTER);
        String agent = agentId(helper);
        PortalHelper.WLan low = new PortalHelper.WLan();
        low.ssid = "Home";
        low.password = "secret24";
        PortalHelper.WLan high = new PortalHelper.WLan();
        high.ssid = "Home-5G";
        high.password = "secret50";
        high.band = PortalHelper.BAND_5G;
        // The list order is kept: index 0 reads back as the network with no band set, index 1 as
        // the 5 GHz one.
        assertEquals(0, status(call(l -> helper.setWLans(agent, new ArrayList<>(Arrays.asList(low, high)), l))));
        List<PortalHelper.WLan> wlans = offMain(() -> helper.getWLans(agent));
        assertEquals(2, wlans.size());
        assertEquals("Home", wlans.get(0).ssid);
        assertEquals("secret50", wlans.get(1).password);
        // The 5 GHz network, given a password, reads back as secure.
        assertTrue(wlans.get(1).isSecure);
        // The router's newest report to the cloud already carries the new networks, so a Wi-Fi set
        // reaches the cloud without a separate call.
        RouterInfo last = online.get(online.size() - 1);
        assertEquals(MASTER, last.mac);
        assertEquals("Home-5G", last.wifis.get(1).ssid);
    }

    @Test
    public void theInternetTypeThatIsSetIsReadBack() throws Exception {
        PortalHelper helper = pair(MASTER);
        String agent = agentId(helper);
        PortalHelper.NetworkModeParam mode = new PortalHelper.NetworkModeParam();
        mode.networkMode = PortalHelper.NETWORK_MODE_ROUTER;
        // Router mode is set first, then the PPPoE login is committed; the WAN config reads back
        // protocol "pppoe" and the user name, and the mode stays router.
        assertEquals(0, status(call(l -> helper.setNetworkMode(agent, mode, l))));
        PortalHelper.PppoeParam pppoe = new PortalHelper.PppoeParam();
        pppoe.userName = "user@isp";
        pppoe.password = "dialup";
        assertEquals(0, status(call(l -> helper.commitAsPppoe(agent, pppoe, l))));
        LocalMsgResp<AgentWanConfigGetResp> wan = GSON.fromJson(call(l -> helper.getWANConfig(agent, l)),
                Methods.AGENT_WAN_CONFIG_GET_RESP_TYPE);
        assertEquals("pppoe", wan.Result.RpcResp.Props.Info.Proto);
        assertEquals("user@isp", wan.Result.RpcResp.Props.Info.UserName);
        assertEquals(PortalHelper.NETWORK_MODE_ROUTER, (int) offMain(() -> helper.getNetworkMode(agent)));
    }

    @Test
    public void theMacFilterThatIsSetIsReadBack() throws Exception {
        PortalHelper helper = pair(MASTER);
        String agent = agentId(helper);
        MacFilterListObj phone = new MacFilterListObj();
        phone.MAC = "11:22:33:44:55:66";
        phone.HostName = "phone";
        PortalHelper.MacFilterParam param = new PortalHelper.MacFilterParam();
        param.FilterRule = "block";
        // Filter rule "block" with one phone's MAC; the reply nests the filter in RpcResp.Resp.
        param.FilterList = Collections.singletonList(phone);
        assertEquals(0, status(call(l -> helper.setMacFilter(agent, param, l))));
        LocalMsgResp<TRPCResp<TRPCRespStatus<MacFilterGetResp, Void>>> got = GSON.fromJson(
                call(l -> helper.getMacFilter(agent, l)), Methods.MAC_FILTER_CONFIG_GET_RESP_TYPE);
        assertEquals("block", got.Result.RpcResp.Resp.FilterRule);
        assertEquals("11:22:33:44:55:66", got.Result.RpcResp.Resp.FilterList.get(0).MAC);
    }

    @Test
    public void theLightSettingsThatAreSetAreReadBack() throws Exception {
        PortalHelper helper = pair(MASTER);
        String agent = agentId(helper);
        LightControlGetResp lights = new LightControlGetResp();
        // An off window that crosses midnight, 23:30 to 06:15, with 40 as the dimming value; the
        // start time, dimming and always-on flag read back.
        lights.led_always_on = false;
        lights.led_dimming = 40;
        lights.led_off_time = new LightTimeData();
        lights.led_off_time.startTime = "23:30";
        lights.led_off_time.endTime = "06:15";
        assertEquals(0, status(call(l -> helper.setLightSettings(agent, lights, l))));
        LocalMsgResp<TRPCResp<TRPCRespStatus<LightControlGetResp, Void>>> got = GSON.fromJson(
                call(l -> helper.getLightSettings(agent, l)), Methods.LIGHT_CONTROL_CONFIG_GET_RESP_TYPE);
        assertFalse(got.Result.RpcResp.Resp.led_always_on);
        assertEquals(40, got.Result.RpcResp.Resp.led_dimming);
        assertEquals("23:30", got.Result.RpcResp.Resp.led_off_time.startTime);
    }

    @Test
    public void aSpeedTestRunsUntilDone() throws Exception {
        // Sets the master's line to 120 down and 20 up, which the finished speed test must report
        // within 0.01.
        master.setLine(120, 20);
        PortalHelper helper = pair(MASTER);
        String agent = agentId(helper);
        // Profile 0 starts the test; results are then polled, since the test runs on after the set
        // returns.
        assertEquals(0, status(call(l -> helper.setSpeedTestProfile(agent, 0, l))));
        SpeedTestGetResp result = null;
        // Up to 100 polls at least 50 ms apart, stopping once Status is "done"; a test still
        // running after that fails the assertion below.
        for (int poll = 0; poll < 100 && (result == null || !"done".equals(result.Status)); poll++) {
            Thread.sleep(50);
            LocalMsgResp<TRPCResp<TRPCRespStatus<SpeedTestGetResp, Void>>> got = GSON.fromJson(
                    call(l -> helper.getSpeedTestResult(agent, l)), Methods.SPEED_TEST_RESULT_GET_RESP_TYPE);
            result = got.Result.RpcResp.Resp;
        }
        assertEquals("done", result.Status);
        assertEquals(120f, result.download_speed, 0.01f);
        assertEquals(20f, result.upload_speed, 0.01f);
    }

    @Test
    public void associatingGoesToTheCloudThroughTheRouterAndOwnsIt() throws Exception {
        Portal portal = find(MASTER);
        portal.setCredential(new Portal.Credential());
        BlockingQueue<String> reply = new LinkedBlockingQueue<>();
        // Sends an associate request over Bluetooth for the router to relay; the callback joins
        // status and body with a space so one string compares both.
        PortalChannel.newInstance(portal).sendRequest(PortalChannel.VERB_POST_ABBREV,
                "https://cloud.invalid/user/associate", Collections.singletonMap("Authorization", "t0k"),
                "{\"rwunique\":\"" + master.getRwunique() + "\"}", (status, result) -> reply.add(status + " " + result));
        // The reply matches the cloud's answer exactly, status included.
        assertEquals("200 {\"resultcode\":0,\"managers\":[{\"id\":\"" + MASTER + "\"}]}",
                reply.poll(30, TimeUnit.SECONDS));
        // VERB_POST_ABBREV reaches the cloud as POST, with the URL and the rwunique body intact.
        assertTrue(relayed.get(0).startsWith("POST https://cloud.invalid/user/associate {\"rwunique\":\""));

        // No pair call here: the portal already has a credential from above.
        PortalHelper helper = PortalHelper.newInstance(portal);
        String agent = agentId(helper);
        PortalHelper.AssociateParam param = new PortalHelper.AssociateParam();
        param.admin_id = "5f0c1b9e-0000-4000-8000-000000000001";
        param.admin_key = "30820122";
        param.network_name = "Home";
        assertEquals(0, status(call(l -> helper.associate(agent, param, l))));
        LocalMsgResp<ManagerStatusResp> status =
                GSON.fromJson(call(helper::getRWStatus), Methods.MANAGER_STATUS_RESP_TYPE);
        // After associate the router reports the admin id, its newest cloud report carries the
        // network name, and a new scan sees it owned under that name.
        assertEquals(param.admin_id, status.Result.ManagerStatus.AdminId);
        assertEquals("Home", online.get(online.size() - 1).name);
        Portal owned = find(MASTER);
        assertTrue(owned.isOwned());
        assertEquals("Home", owned.getName());
    }

    @Test
    public void aNodeJoinsTheMeshOfTheRouterWhose5gNetworkItIsGiven() throws Exception {
        Router node = radio.add(NODE, cloud);
        // The node is given the master's second Wi-Fi network, index 1, as its mesh uplink
        // credentials.
        RouterInfo.Wifi fiveG = master.info().wifis.get(1);
        PortalHelper helper = pair(NODE);
        String agent = agentId(helper);
        PortalHelper.NetworkModeParam mesh = new PortalHelper.NetworkModeParam();
        mesh.networkMode = PortalHelper.NETWORK_MODE_MESHAP;
        mesh.meshAPParam = new PortalHelper.MeshAPParam();
        mesh.meshAPParam.meshApId = fiveG.ssid;
        mesh.meshAPParam.meshApPassword = fiveG.password;
        mesh.meshAPParam.meshAp2GChannel = "6";
        mesh.meshAPParam.meshAp5GChannel = "36";
        // preSetNetworkMode and then setNetworkMode are sent with the same parameters, in that
        // order.
        assertEquals(0, status(call(l -> helper.preSetNetworkMode(agent, mesh, l))));
        assertEquals(0, status(call(l -> helper.setNetworkMode(agent, mesh, l))));
        assertEquals(PortalHelper.NETWORK_MODE_MESHAP, (int) offMain(() -> helper.getNetworkMode(agent)));
        LocalMsgResp<ManagerStatusResp> status =
                GSON.fromJson(call(helper::getRWStatus), Methods.MANAGER_STATUS_RESP_TYPE);
        // After joining, the node still reports a connected cloud state, and both its own info and
        // its newest cloud report name MASTER as parent.
        assertEquals("connected", status.Result.ManagerStatus.CloudState);
        assertEquals(MASTER, node.info().parentMac);
        assertEquals(MASTER, online.get(online.size() - 1).parentMac);
    }

    @Test
    public void aRouterThatDoesNotAnswerFailsTheDeliverySoon() throws Exception {
        PortalHelper helper = pair(MASTER);
        // Switched off after pairing, so the helper exists but nothing answers.
        master.setOn(false);
        BlockingQueue<String> failure = new LinkedBlockingQueue<>();
        long start = System.currentTimeMillis();
        helper.getRWStatus(new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String result) {
                failure.add("answered");
            }

            @Override
            public void onFailure(String err) {
                failure.add(err);
            }
        });
        // The failure must carry this exact text and arrive in under 15 seconds, half the 30 the
        // poll allows.
        assertEquals("Fail to connect Portal.", failure.poll(30, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start < 15000);
    }

    @Test
    public void aPortalWithoutACredentialSendsNothing() throws Exception {
        // Found but never given a credential, so the call fails with a message naming
        // NoCredentialException instead of reaching the router.
        Portal portal = find(MASTER);
        BlockingQueue<String> failure = new LinkedBlockingQueue<>();
        PortalHelper.newInstance(portal).getRWStatus(new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String result) {
                failure.add("answered");
            }

            @Override
            public void onFailure(String err) {
                failure.add(err);
            }
        });
        assertTrue(failure.poll(30, TimeUnit.SECONDS).contains("NoCredentialException"));
    }
}
