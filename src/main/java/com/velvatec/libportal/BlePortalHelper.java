/*
 * Turns each PortalHelper operation into messages sent through a Portal. Most become a
 * 'manager.agent.rpccall' envelope holding an AgentRpcRequest with the target agentId, an
 * rpcMethod and an rpcParam. Many of these use 'sys.ubus.call' with a UbusRequest that names a
 * path (often 'uci'), a procedure and parameters. Writes to uci config usually chain a 'set',
 * 'add' or 'delete' with a 'commit' inside the success callback, so the caller's listener sees the
 * last step's result or the first failure. Getters that return a value block the calling thread on
 * a Lock until the delivery callback stores the result in an instance field, and they refuse to
 * run on the main looper.
 */
package com.velvatec.libportal;

import android.os.Looper;

import com.velvatec.libcore.Lock;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.libportal.service.local.request.ActionRequest;
import com.velvatec.libportal.service.local.request.AgentRpcRequest;
import com.velvatec.libportal.service.local.request.CommandRequest;
import com.velvatec.libportal.service.local.request.CountryRequest;
import com.velvatec.libportal.service.local.request.MeshChannelConfig;
import com.velvatec.libportal.service.local.request.MeshCredential;
import com.velvatec.libportal.service.local.request.ModeRequest;
import com.velvatec.libportal.service.local.request.PathProcedureRequest;
import com.velvatec.libportal.service.local.request.RebootRequest;
import com.velvatec.libportal.service.local.request.ServiceRequest;
import com.velvatec.libportal.service.local.request.state.StateRequest;
import com.velvatec.libportal.service.local.request.ubus.ApWifiConfig;
import com.velvatec.libportal.service.local.request.ubus.DhcpProtoConfig;
import com.velvatec.libportal.service.local.request.ubus.DisabledRequest;
import com.velvatec.libportal.service.local.request.ubus.LanAddressConfig;
import com.velvatec.libportal.service.local.request.ubus.MeshJoinRequest;
import com.velvatec.libportal.service.local.request.ubus.MeshModeOption;
import com.velvatec.libportal.service.local.request.ubus.MeshModeRequest;
import com.velvatec.libportal.service.local.request.ubus.PppoeConfig;
import com.velvatec.libportal.service.local.request.ubus.ProfileRequest;
import com.velvatec.libportal.service.local.request.ubus.StaWifiConfig;
import com.velvatec.libportal.service.local.request.ubus.StaticIfnameRequest;
import com.velvatec.libportal.service.local.request.ubus.StaticIpConfig;
import com.velvatec.libportal.service.local.request.ubus.UbusRequest;
import com.velvatec.libportal.service.local.request.ubus.UciAddSectionRequest;
import com.velvatec.libportal.service.local.request.ubus.UciConfigRequest;
import com.velvatec.libportal.service.local.request.ubus.UciDeleteRequest;
import com.velvatec.libportal.service.local.request.ubus.UciGetOptionRequest;
import com.velvatec.libportal.service.local.request.ubus.UciSetMatchRequest;
import com.velvatec.libportal.service.local.request.ubus.UciSetSectionRequest;
import com.velvatec.libportal.service.local.request.ubus.WifiInterfaceConfig;
import com.velvatec.libportal.service.local.response.AgentNetworkModeGetResp;
import com.velvatec.libportal.service.local.response.AgentPropsGetResp;
import com.velvatec.libportal.service.local.response.AgentSystemConfigGetRespStatusPropsInfoData;
import com.velvatec.libportal.service.local.response.AgentWLanConfigGetResp;
import com.velvatec.libportal.service.local.response.AgentWLanConfigGetRespStatusPropsInfoData;
import com.velvatec.libportal.service.local.response.LightControlGetResp;
import com.velvatec.libportal.service.local.response.MacFilterGetResp;
import com.velvatec.libportal.service.local.response.ManagerPropsGetResp;
import com.velvatec.libportal.service.local.response.WebUIGetResp;
import com.velvatec.libportal.smds.message.LocalMsgParamsReq;
import com.velvatec.libportal.smds.message.LocalMsgReq;
import com.velvatec.libportal.smds.message.LocalMsgResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Portal helper that wraps local commands as manager / agent RPC calls.
 */
class BlePortalHelper extends PortalHelper {
    private static String libVersion = "1.2.16";
    // version 1.2.16 encoded as (major << 20) + (minor << 10) + patch
    private static int meshVersionThreshold = 1050640;

    /**
     * Every request built in this class goes out through this portal's deliverMessage, and the
     * result comes back on the listener passed with it. Every method dereferences it, so it must
     * be non-null.
     */
    private Portal portal;
    /**
     * Result slot for getNetworkMode: 1 bridge, 2 router, 3 meshap, 4 meshportal, 5
     * meshportalbridge, or 0 when the agent reported Status -1 or delivery failed. It is reset to
     * 2 at the start of each call and written from the delivery callback.
     */
    private int networkMode = 2; // default router mode
    /**
     * Result slot for getWLanByStaticIfName. It is cleared to null before each read and set only
     * when the agent returns an enabled interface. getWLans reads three interfaces through it one
     * after another, so concurrent calls on one helper would share this field.
     */
    private PortalHelper.WLan cachedWLan = null;
    /**
     * Written by isWebUIEnable from its delivery callback. Each call starts it at 1, and it ends
     * as 1, 0 or -1.
     */
    private int webUiStatus = -1; // -1 get WebUI status fail;
    /**
     * Filled by getManagerVersion from the manager props response. It is reset to null first, so
     * it stays null when the lookup fails.
     */
    private String managerVersion = null;
    /**
     * Filled by getAgentVersion from the agent props response. It is reset to null first, so it
     * stays null when the lookup fails.
     */
    private String agentVersion = null;

    public BlePortalHelper(Portal portal) {
        this.portal = portal;
    }

    /**
     * Asks the agent to run its 'network.restart' RPC with the given service name. restartNetwork
     * passes null and leaves the service field unset. setWebUI passes 'uhttpd' after committing
     * the uhttpd config. The listener gets the raw delivery result, with no status check here.
     */
    private void restartNetworkByService(String agentId, String strService, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][restartNetworkByService] agentId = " + agentId);
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.service = strService;
        AgentRpcRequest<ServiceRequest> restartServiceRpcRequest = new AgentRpcRequest<>();
        restartServiceRpcRequest.agentId = agentId;
        restartServiceRpcRequest.rpcMethod = "network.restart";
        restartServiceRpcRequest.rpcParam = serviceRequest;

        LocalMsgParamsReq<AgentRpcRequest<ServiceRequest>> restartServiceRequest
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        restartServiceRequest.Parameters = restartServiceRpcRequest;

        portal.deliverMessage(restartServiceRequest, onDeliveryListener);
    }

    @Override
    public void restartNetwork(String agentId, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][restartNetwork] agentId = " + agentId);
        restartNetworkByService(agentId, null, onDeliveryListener);
    }

    @Override
    public void restartWifiNetwork(String agentId, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][restartWifiNetwork] agentId = " + agentId);
        ActionRequest actionRequest = new ActionRequest();
        actionRequest.action = "restart";
        AgentRpcRequest<ActionRequest> restartServiceRpcRequest = new AgentRpcRequest<>();
        restartServiceRpcRequest.agentId = agentId;
        restartServiceRpcRequest.rpcMethod = "wlan.ap.statecontrol";
        restartServiceRpcRequest.rpcParam = actionRequest;

        LocalMsgParamsReq<AgentRpcRequest<ActionRequest>> restartServiceRequest
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        restartServiceRequest.Parameters = restartServiceRpcRequest;

        portal.deliverMessage(restartServiceRequest, onDeliveryListener);
    }

    @Override
    public void commitAsDHCP(final String agentId, final Portal.OnDeliveryListener listener) {
        Timber.i("[BlePortalHelper][commitAsDHCP] agentId = " + agentId);
        // No field of DhcpProtoConfig is assigned here, so what gets written into network.wan
        // comes from that class's own defaults.
        DhcpProtoConfig dhcpProtoConfig = new DhcpProtoConfig();
        UciSetSectionRequest<DhcpProtoConfig> uciSetSectionRequest = new UciSetSectionRequest<>();
        uciSetSectionRequest.config = "network";
        uciSetSectionRequest.section = "wan";
        uciSetSectionRequest.values = dhcpProtoConfig;

        // Envelope layers, inside out: the uci set arguments, then the ubus call naming path 'uci'
        // and procedure 'set', then the agent RPC 'sys.ubus.call' addressed by agentId, then the
        // manager message 'manager.agent.rpccall' that carries it.
        UbusRequest<UciSetSectionRequest> uciSetRequest = new UbusRequest<>();
        uciSetRequest.path = "uci";
        uciSetRequest.procedure = "set";
        uciSetRequest.parameters = uciSetSectionRequest;
        AgentRpcRequest<UbusRequest> uciSetRpcRequest = new AgentRpcRequest<>();
        uciSetRpcRequest.agentId = agentId;
        uciSetRpcRequest.rpcMethod = "sys.ubus.call";
        uciSetRpcRequest.rpcParam = uciSetRequest;

        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciSetRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciSetRequest2.Parameters = uciSetRpcRequest;

        portal.deliverMessage(uciSetRequest2, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                // The commit is built inside the callback so it is sent only after the set was
                // delivered. Values staged by a uci 'set' are saved only by a 'commit' of the same
                // config name, here 'network'.
                UciConfigRequest uciConfigRequest = new UciConfigRequest();
                uciConfigRequest.config = "network";

                UbusRequest<UciConfigRequest> uciConfigRequestUbusRequest = new UbusRequest<>();
                uciConfigRequestUbusRequest.path = "uci";
                uciConfigRequestUbusRequest.procedure = "commit";
                uciConfigRequestUbusRequest.parameters = uciConfigRequest;

                final AgentRpcRequest<UbusRequest> uciCommitRpcRequest = new AgentRpcRequest<>();
                uciCommitRpcRequest.agentId = agentId;
                uciCommitRpcRequest.rpcMethod = "sys.ubus.call";
                uciCommitRpcRequest.rpcParam = uciConfigRequestUbusRequest;

                final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciCommitRequest
                        = new LocalMsgParamsReq<>("manager.agent.rpccall");
                uciCommitRequest.Parameters = uciCommitRpcRequest;

                // The caller's listener is handed to the last delivery, so it receives the commit
                // response unchanged.
                portal.deliverMessage(uciCommitRequest, listener);
            }

            @Override
            public void onFailure(String message) {
                Timber.e("Fail to set DHCP.");
                listener.onFailure(message);
            }
        });
    }

    @Override
    public void commitAsStatic(final String agentId, final StaticParam staticParam, final Portal.OnDeliveryListener listener) {
        Timber.i("[BlePortalHelper][commitAsStatic] agentId = " + agentId);
        StaticIpConfig staticIpConfig = new StaticIpConfig();
        staticIpConfig.ipaddr = staticParam.ipAddress.trim();
        staticIpConfig.netmask = staticParam.netMask.trim();
        staticIpConfig.gateway = staticParam.gateway.trim();
        if (null != staticParam.dns)
            staticIpConfig.dns = staticParam.dns.trim();

        UciSetSectionRequest<StaticIpConfig> uciSetSectionRequest = new UciSetSectionRequest<>();
        uciSetSectionRequest.config = "network";
        uciSetSectionRequest.section = "wan";
        uciSetSectionRequest.values = staticIpConfig;
        UbusRequest<UciSetSectionRequest> uciSetRequest = new UbusRequest<>();
        uciSetRequest.path = "uci";
        uciSetRequest.procedure = "set";
        uciSetRequest.parameters = uciSetSectionRequest;
        AgentRpcRequest<UbusRequest> uciSetRpcRequest = new AgentRpcRequest<>();
        uciSetRpcRequest.agentId = agentId;
        uciSetRpcRequest.rpcMethod = "sys.ubus.call";
        uciSetRpcRequest.rpcParam = uciSetRequest;
        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciSetRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciSetRequest2.Parameters = uciSetRpcRequest;

        portal.deliverMessage(uciSetRequest2, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                // Runs only once the static values were delivered. It commits the network config
                // so the staged WAN section is saved.
                UciConfigRequest uciConfigRequest = new UciConfigRequest();
                uciConfigRequest.config = "network";

                UbusRequest<UciConfigRequest> uciConfigRequestUbusRequest = new UbusRequest<>();
                uciConfigRequestUbusRequest.path = "uci";
                uciConfigRequestUbusRequest.procedure = "commit";
                uciConfigRequestUbusRequest.parameters = uciConfigRequest;

                final AgentRpcRequest<UbusRequest> uciCommitRpcRequest = new AgentRpcRequest<>();
                uciCommitRpcRequest.agentId = agentId;
                uciCommitRpcRequest.rpcMethod = "sys.ubus.call";
                uciCommitRpcRequest.rpcParam = uciConfigRequestUbusRequest;

                final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciCommitRequest
                        = new LocalMsgParamsReq<>("manager.agent.rpccall");
                uciCommitRequest.Parameters = uciCommitRpcRequest;

                portal.deliverMessage(uciCommitRequest, listener);
            }

            @Override
            public void onFailure(String message) {
                Timber.e("Fail to set static IP.");
                listener.onFailure(message);
            }
        });
    }

    @Override
    public void commitAsPppoe(final String agentId, final PppoeParam pppoeParam, final Portal.OnDeliveryListener listener) {
        Timber.i("[BlePortalHelper][commitAsPppoe] agentId = " + agentId);
        PppoeConfig pppoeConfig = new PppoeConfig();
        pppoeConfig.username = pppoeParam.userName.trim();
        pppoeConfig.password = pppoeParam.password.trim();
        if (null != pppoeParam.service)
            pppoeConfig.service = pppoeParam.service.trim();
        UciSetSectionRequest<PppoeConfig> uciSetSectionRequest = new UciSetSectionRequest<>();
        uciSetSectionRequest.config = "network";
        uciSetSectionRequest.section = "wan";
        uciSetSectionRequest.values = pppoeConfig;
        UbusRequest<UciSetSectionRequest> uciSetRequest = new UbusRequest<>();
        uciSetRequest.path = "uci";
        uciSetRequest.procedure = "set";
        uciSetRequest.parameters = uciSetSectionRequest;
        AgentRpcRequest<UbusRequest> uciSetRpcRequest = new AgentRpcRequest<>();
        uciSetRpcRequest.agentId = agentId;
        uciSetRpcRequest.rpcMethod = "sys.ubus.call";
        uciSetRpcRequest.rpcParam = uciSetRequest;
        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciSetRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciSetRequest2.Parameters = uciSetRpcRequest;

        portal.deliverMessage(uciSetRequest2, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                // Commit network after the PPPoE set was delivered; the commit's response is the
                // caller's only success callback.
                UciConfigRequest uciConfigRequest = new UciConfigRequest();
                uciConfigRequest.config = "network";

                UbusRequest<UciConfigRequest> uciConfigRequestUbusRequest = new UbusRequest<>();
                uciConfigRequestUbusRequest.path = "uci";
                uciConfigRequestUbusRequest.procedure = "commit";
                uciConfigRequestUbusRequest.parameters = uciConfigRequest;

                final AgentRpcRequest<UbusRequest> uciCommitRpcRequest = new AgentRpcRequest<>();
                uciCommitRpcRequest.agentId = agentId;
                uciCommitRpcRequest.rpcMethod = "sys.ubus.call";
                uciCommitRpcRequest.rpcParam = uciConfigRequestUbusRequest;

                final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciCommitRequest
                        = new LocalMsgParamsReq<>("manager.agent.rpccall");
                uciCommitRequest.Parameters = uciCommitRpcRequest;

                portal.deliverMessage(uciCommitRequest, listener);
            }

            @Override
            public void onFailure(String message) {
                // Unlike the DHCP and static variants, a failed set is forwarded here without a
                // log line.
                listener.onFailure(message);
            }
        });
    }

    @Override
    public void configAsSta(final String agentId, final STAParam staParam, final Portal.OnDeliveryListener listener) {
        Timber.i("[BlePortalHelper][configAsSta] agentId = " + agentId);
        StaWifiConfig staWifiConfig = new StaWifiConfig();
        // ssid must be non-null. password is read only when isSecure is true, so it may be null
        // for an open network.
        staWifiConfig.ssid = staParam.ssid.trim();
        if (!staParam.isSecure) {
            staWifiConfig.encryption = "none";
        } else {
            staWifiConfig.key = staParam.password.trim();
        }
        UciAddSectionRequest<StaWifiConfig> uciAddSectionRequest = new UciAddSectionRequest<>();
        uciAddSectionRequest.config = "wireless";
        uciAddSectionRequest.type = "wifi-iface";
        uciAddSectionRequest.values = staWifiConfig;
        UbusRequest<UciAddSectionRequest> uciAddSectionRequestUbusRequest = new UbusRequest<>();
        uciAddSectionRequestUbusRequest.path = "uci";
        uciAddSectionRequestUbusRequest.procedure = "add";
        uciAddSectionRequestUbusRequest.parameters = uciAddSectionRequest;
        AgentRpcRequest<UbusRequest> uciAddSectionRpcRequest = new AgentRpcRequest<>();
        uciAddSectionRpcRequest.agentId = agentId;
        uciAddSectionRpcRequest.rpcMethod = "sys.ubus.call";
        uciAddSectionRpcRequest.rpcParam = uciAddSectionRequestUbusRequest;
        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciAddSectionRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciAddSectionRequest2.Parameters = uciAddSectionRpcRequest;

        portal.deliverMessage(uciAddSectionRequest2, listener);
    }

    // Mesh AP only: deletes the wifi-ifaces, adds the 2.4G and 5G mesh interfaces, commits wireless,
    // then sets network.globals mesh mode and commits network.
    @Override
    public void preSetNetworkMode(final String agentId, final NetworkModeParam networkModeParam, final Portal.OnDeliveryListener listener) {
        // Only networkMode 3 does anything. Any other value logs and returns without calling the
        // listener, so a caller waiting on it gets no callback. Mode 3 needs meshAPParam non-null,
        // because the nested callbacks read it. Each step runs only after the previous delivery
        // succeeds, and the first failure is forwarded with its message.
        Timber.i("[BlePortalHelper][preSetNetworkMode] agentId = " + agentId);
        if (networkModeParam.networkMode != 3) {
            Timber.i("[BlePortalHelper][preSetNetworkMode] not support.");
        } else {
            // The delete selects wifi-iface sections by whatever fields MeshModeRequest carries;
            // none are assigned here.
            MeshModeRequest meshModeRequestMatch = new MeshModeRequest();
            UciDeleteRequest<MeshModeRequest> uciDeleteRequest = new UciDeleteRequest<>();
            uciDeleteRequest.config = "wireless";
            uciDeleteRequest.type = "wifi-iface";
            uciDeleteRequest.match = meshModeRequestMatch;
            UbusRequest<UciDeleteRequest> uciDeleteRequestUbusRequest = new UbusRequest<>();
            uciDeleteRequestUbusRequest.path = "uci";
            uciDeleteRequestUbusRequest.procedure = "delete";
            uciDeleteRequestUbusRequest.parameters = uciDeleteRequest;
            AgentRpcRequest<UbusRequest> uciDeleteRequestRpcRequest = new AgentRpcRequest<>();
            uciDeleteRequestRpcRequest.agentId = agentId;
            uciDeleteRequestRpcRequest.rpcMethod = "sys.ubus.call";
            uciDeleteRequestRpcRequest.rpcParam = uciDeleteRequestUbusRequest;
            LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciDeleteRequest2
                    = new LocalMsgParamsReq<>("manager.agent.rpccall");
            uciDeleteRequest2.Parameters = uciDeleteRequestRpcRequest;
            portal.deliverMessage(uciDeleteRequest2, new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(String response) {
                    // 2.4G mesh interface on device wifi0, named mesh0. It is open (encryption
                    // 'none') and uses the mesh id as its SSID.
                    WifiInterfaceConfig wifiInterfaceConfig = new WifiInterfaceConfig();
                    wifiInterfaceConfig.device = "wifi0";
                    wifiInterfaceConfig.ssid = networkModeParam.meshAPParam.meshApId;
                    wifiInterfaceConfig.encryption = "none";
                    wifiInterfaceConfig.staticIfname = "mesh0";
                    UciSetSectionRequest<WifiInterfaceConfig> uciSetSectionRequest = new UciSetSectionRequest<>();
                    uciSetSectionRequest.config = "wireless";
                    // Although built as a UciSetSectionRequest, this is sent with procedure 'add'
                    // and a section type instead of a section name, so it creates a new wifi-iface
                    // section.
                    uciSetSectionRequest.type = "wifi-iface";
                    uciSetSectionRequest.values = wifiInterfaceConfig;
                    UbusRequest<UciSetSectionRequest> uciSetSectionRequestUbusRequest = new UbusRequest<>();
                    uciSetSectionRequestUbusRequest.path = "uci";
                    uciSetSectionRequestUbusRequest.procedure = "add";
                    uciSetSectionRequestUbusRequest.parameters = uciSetSectionRequest;
                    AgentRpcRequest<UbusRequest> uciSetSectionRpcRequest = new AgentRpcRequest<>();
                    uciSetSectionRpcRequest.agentId = agentId;
                    uciSetSectionRpcRequest.rpcMethod = "sys.ubus.call";
                    uciSetSectionRpcRequest.rpcParam = uciSetSectionRequestUbusRequest;
                    final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciSetSectionRequest2
                            = new LocalMsgParamsReq<>("manager.agent.rpccall");
                    uciSetSectionRequest2.Parameters = uciSetSectionRpcRequest;
                    portal.deliverMessage(uciSetSectionRequest2, new Portal.OnDeliveryListener() {
                        @Override
                        public void onSuccess(String response) {
                            // 5G mesh interface on device wifi1, named mesh1. It uses 'sae'
                            // encryption with the mesh password as key and the same mesh id as
                            // SSID.
                            WifiInterfaceConfig wifiInterfaceConfig = new WifiInterfaceConfig();
                            wifiInterfaceConfig.device = "wifi1";
                            wifiInterfaceConfig.ssid = networkModeParam.meshAPParam.meshApId;
                            wifiInterfaceConfig.encryption = "sae";
                            wifiInterfaceConfig.key = networkModeParam.meshAPParam.meshApPassword;
                            wifiInterfaceConfig.staticIfname = "mesh1";
                            // reuse the 2.4G add request with the 5G interface values
                            ((UciSetSectionRequest)(((UbusRequest)(uciSetSectionRequest2.Parameters.rpcParam)).parameters)).values = wifiInterfaceConfig;
                            // The first add has already been delivered, so the mutated envelope
                            // now carries the 5G values and adds a second section. Changing values
                            // before that callback would have sent 5G values twice.
                            portal.deliverMessage(uciSetSectionRequest2, new Portal.OnDeliveryListener() {
                                @Override
                                public void onSuccess(String response) {
                                    // Wireless is committed before the network config is touched,
                                    // so both mesh interfaces are saved first.
                                    UciConfigRequest uciConfigRequest = new UciConfigRequest();
                                    uciConfigRequest.config = "wireless";
                                    UbusRequest<UciConfigRequest> uciConfigRequestUbusRequest = new UbusRequest<>();
                                    uciConfigRequestUbusRequest.path = "uci";
                                    uciConfigRequestUbusRequest.procedure = "commit";
                                    uciConfigRequestUbusRequest.parameters = uciConfigRequest;
                                    final AgentRpcRequest<UbusRequest> uciConfigRequestRpcRequest = new AgentRpcRequest<>();
                                    uciConfigRequestRpcRequest.agentId = agentId;
                                    uciConfigRequestRpcRequest.rpcMethod = "sys.ubus.call";
                                    uciConfigRequestRpcRequest.rpcParam = uciConfigRequestUbusRequest;
                                    final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciConfigRequest2
                                            = new LocalMsgParamsReq<>("manager.agent.rpccall");
                                    uciConfigRequest2.Parameters = uciConfigRequestRpcRequest;
                                    portal.deliverMessage(uciConfigRequest2, new Portal.OnDeliveryListener() {
                                        @Override
                                        public void onSuccess(String response) {
                                            // Sets the mesh mode option in network.globals to
                                            // 'meshap' through MeshModeOption. This is staged,
                                            // then committed in the next callback.
                                            MeshModeOption meshModeOption = new MeshModeOption();
                                            meshModeOption.meshMode = "meshap";
                                            UciSetSectionRequest<MeshModeOption> uciSetSectionRequest = new UciSetSectionRequest<>();
                                            uciSetSectionRequest.config = "network";
                                            uciSetSectionRequest.section = "globals";
                                            uciSetSectionRequest.values = meshModeOption;
                                            UbusRequest<UciSetSectionRequest> uciSetSectionRequestUbusRequest = new UbusRequest<>();
                                            uciSetSectionRequestUbusRequest.path = "uci";
                                            uciSetSectionRequestUbusRequest.procedure = "set";
                                            uciSetSectionRequestUbusRequest.parameters = uciSetSectionRequest;
                                            AgentRpcRequest<UbusRequest> uciSetSectionRpcRequest = new AgentRpcRequest<>();
                                            uciSetSectionRpcRequest.agentId = agentId;
                                            uciSetSectionRpcRequest.rpcMethod = "sys.ubus.call";
                                            uciSetSectionRpcRequest.rpcParam = uciSetSectionRequestUbusRequest;
                                            final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciSetSectionRequest2
                                                    = new LocalMsgParamsReq<>("manager.agent.rpccall");
                                            uciSetSectionRequest2.Parameters = uciSetSectionRpcRequest;
                                            portal.deliverMessage(uciSetSectionRequest2, new Portal.OnDeliveryListener() {
                                                @Override
                                                public void onSuccess(String response) {
                                                    // Final step: commit network. Its delivery result is
                                                    // the only success the caller's listener receives.
                                                    UciConfigRequest uciConfigRequest = new UciConfigRequest();
                                                    uciConfigRequest.config = "network";
                                                    UbusRequest<UciConfigRequest> uciConfigRequestUbusRequest = new UbusRequest<>();
                                                    uciConfigRequestUbusRequest.path = "uci";
                                                    uciConfigRequestUbusRequest.procedure = "commit";
                                                    uciConfigRequestUbusRequest.parameters = uciConfigRequest;
                                                    final AgentRpcRequest<UbusRequest> uciConfigRequestRpcRequest = new AgentRpcRequest<>();
                                                    uciConfigRequestRpcRequest.agentId = agentId;
                                                    uciConfigRequestRpcRequest.rpcMethod = "sys.ubus.call";
                                                    uciConfigRequestRpcRequest.rpcParam = uciConfigRequestUbusRequest;
                                                    final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciConfigRequest2
                                                            = new LocalMsgParamsReq<>("manager.agent.rpccall");
                                                    uciConfigRequest2.Parameters = uciConfigRequestRpcRequest;
                                                    portal.deliverMessage(uciConfigRequest2, listener);
                                                }

                                                @Override
                                                public void onFailure(String message) {
                                                    Timber.e("[preSetNetworkMode] Fail to set network.globals.mesh_mode.");
                                                    listener.onFailure(message);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            Timber.e("[preSetNetworkMode] Fail to commit wireless.");
                                            listener.onFailure(message);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String message) {
                                    Timber.e("[preSetNetworkMode] Fail to set 5g mesh configuration.");
                                    listener.onFailure(message);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String message) {
                            Timber.e("[preSetNetworkMode] Fail to set 2g mesh configuration.");
                            listener.onFailure(message);
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    Timber.e("[preSetNetworkMode] Fail to delete mesh configuration.");
                    listener.onFailure(message);
                }
            });
        }
    }

    // Sets the country on the manager first, then on the agent.
    @Override
    public void applyCountryCode(final String agentId, String countryCode, final Portal.OnDeliveryListener listener) {
        // countryCode must be non-null. It is trimmed before the blank check, so "  " is rejected,
        // and " us " becomes "US". The upper-casing uses the root locale.
        String strCountryCode = countryCode.trim().toUpperCase(Locale.ROOT);
        // The blank check runs after trimming. Only on this branch is a null listener tolerated,
        // and then a blank code is dropped without any callback.
        if (StringUtils.isBlank(strCountryCode)) {
            if (listener != null)
                listener.onFailure("country code is invalid.");
        } else {
            // One CountryRequest feeds two messages: a direct 'wlan.country.set' to the manager,
            // and the same RPC forwarded to agentId through 'manager.agent.rpccall'.
            final CountryRequest countryRequest = new CountryRequest();
            countryRequest.country = strCountryCode;
            final LocalMsgParamsReq<CountryRequest> setCountryRequest = new LocalMsgParamsReq<>("wlan.country.set");
            setCountryRequest.Parameters = countryRequest;

            final AgentRpcRequest<CountryRequest> setCountryCodeRequest1 = new AgentRpcRequest<>();
            setCountryCodeRequest1.agentId = agentId;
            setCountryCodeRequest1.rpcMethod = "wlan.country.set";
            setCountryCodeRequest1.rpcParam = countryRequest;

            final LocalMsgParamsReq<AgentRpcRequest<CountryRequest>> setCountryRequest2
                    = new LocalMsgParamsReq<>("manager.agent.rpccall");
            setCountryRequest2.Parameters = setCountryCodeRequest1;
            // The agent message is delivered only after the manager message succeeded. The
            // caller's listener sees the agent result, or the manager failure message.
            portal.deliverMessage(setCountryRequest, new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(String response) {
                    portal.deliverMessage(setCountryRequest2, listener);
                }

                @Override
                public void onFailure(String message) {
                    listener.onFailure(message);
                }
            });
        }
    }

    /**
     * Manager-level queries with no parameters and no agent id; the raw response is passed to the
     * listener unparsed.
     */
    @Override
    public void getRWUnique(Portal.OnDeliveryListener onDeliveryListener) {
        portal.deliverMessage(new LocalMsgReq("manager.rwunique.get"), onDeliveryListener);
    }

    @Override
    public void getRWStatus(Portal.OnDeliveryListener onDeliveryListener) {
        portal.deliverMessage(new LocalMsgReq("manager.status"), onDeliveryListener);
    }

    /**
     * Reads the network.wan section with uci 'get'. No option is named, unlike the single-option
     * reads in getNetworkMode and isWebUIEnable. The JSON response is passed on unparsed.
     */
    @Override
    public void getWANConfig(String agentId, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][getWANConfig] agentId = " + agentId);
        UciGetOptionRequest uciGetOptionRequest = new UciGetOptionRequest();
        uciGetOptionRequest.config = "network";
        uciGetOptionRequest.section = "wan";
        UbusRequest<UciGetOptionRequest> uciGetRequest = new UbusRequest<>();
        uciGetRequest.path = "uci";
        uciGetRequest.procedure = "get";
        uciGetRequest.parameters = uciGetOptionRequest;
        AgentRpcRequest<UbusRequest> uciGetRequestRpcRequest = new AgentRpcRequest<>();
        uciGetRequestRpcRequest.agentId = agentId;
        uciGetRequestRpcRequest.rpcMethod = "sys.ubus.call";
        uciGetRequestRpcRequest.rpcParam = uciGetRequest;
        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciGetRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciGetRequest2.Parameters = uciGetRequestRpcRequest;
        portal.deliverMessage(uciGetRequest2, onDeliveryListener);
    }

    /**
     * Asks the ubus object 'network.interface.wan' for 'status'. The PathProcedureRequest is
     * itself the rpcParam, with no UbusRequest layer and no parameters.
     */
    @Override
    public void getWANStatus(String agentId, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][getWANStatus] agentId = " + agentId);
        PathProcedureRequest pathProcedureRequest = new PathProcedureRequest();
        pathProcedureRequest.path = "network.interface.wan";
        pathProcedureRequest.procedure = "status";
        AgentRpcRequest<PathProcedureRequest> wanStatusRpcRequest = new AgentRpcRequest<>();
        wanStatusRpcRequest.agentId = agentId;
        wanStatusRpcRequest.rpcMethod = "sys.ubus.call";
        wanStatusRpcRequest.rpcParam = pathProcedureRequest;
        LocalMsgParamsReq<AgentRpcRequest<PathProcedureRequest>> wanStatusRequest
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        wanStatusRequest.Parameters = wanStatusRpcRequest;

        portal.deliverMessage(wanStatusRequest, onDeliveryListener);
    }

    /**
     * Runs a command on the agent through ubus path 'file', procedure 'exec'. command and params
     * are passed unchanged, with no checks here, and the response goes to the listener raw.
     */
    @Override
    public void fileExecCommand(String agentId, String command, List<String> params, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][fileExecCommand] agentId = " + agentId);
        CommandRequest commandRequest = new CommandRequest();
        commandRequest.command = command;
        commandRequest.params = params;
        UbusRequest<CommandRequest> fileExecRequestUbusRequest = new UbusRequest<>();
        fileExecRequestUbusRequest.path = "file";
        fileExecRequestUbusRequest.procedure = "exec";
        fileExecRequestUbusRequest.parameters = commandRequest;
        AgentRpcRequest<UbusRequest> fileExecRequestRpcRequest = new AgentRpcRequest<>();
        fileExecRequestRpcRequest.agentId = agentId;
        fileExecRequestRpcRequest.rpcMethod = "sys.ubus.call";
        fileExecRequestRpcRequest.rpcParam = fileExecRequestUbusRequest;
        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> fileExecRequest
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        fileExecRequest.Parameters = fileExecRequestRpcRequest;

        portal.deliverMessage(fileExecRequest, onDeliveryListener);
    }

    /**
     * Maps the numeric mode to the name sent in the 'network.mode.change' RPC; getNetworkMode
     * applies the reverse mapping.
     */
    @Override
    public void setNetworkMode(String agentId, NetworkModeParam networkModeParam, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][setNetworkMode] agentId = " + agentId);
        ModeRequest modeRequest = new ModeRequest();
        // Mode 3 sends 'meshap' with the mesh id, password and both channels as args, so
        // meshAPParam must be non-null. Modes 4 and 5 attach id and password only when
        // meshPortalParam is present, and otherwise send no args. Mode 0, negatives and values
        // above 5 fall to 'bridge'.
        switch (networkModeParam.networkMode){
            case 1:
                modeRequest.mode = "bridge";
                break;
            case 2:
                modeRequest.mode = "router";
                break;
            case 3:
                modeRequest.mode = "meshap";
                MeshChannelConfig meshChannelConfig = new MeshChannelConfig();
                meshChannelConfig.meshId = networkModeParam.meshAPParam.meshApId;
                meshChannelConfig.meshPassword = networkModeParam.meshAPParam.meshApPassword;
                meshChannelConfig.mesh2gChannel = networkModeParam.meshAPParam.meshAp2GChannel;
                meshChannelConfig.mesh5gChannel = networkModeParam.meshAPParam.meshAp5GChannel;
                // args takes a list built by the config object's asList, not the object itself.
                modeRequest.args = meshChannelConfig.asList();
                break;
            case 4:
                modeRequest.mode = "meshportal";
                if (null != networkModeParam.meshPortalParam) {
                    MeshCredential meshCredential = new MeshCredential();
                    meshCredential.meshId = networkModeParam.meshPortalParam.meshPortalId;
                    meshCredential.meshPassword = networkModeParam.meshPortalParam.meshPortalPassword;
                    modeRequest.args = meshCredential.asList();
                }
                break;
            case 5:
                modeRequest.mode = "meshportalbridge";
                if (null != networkModeParam.meshPortalParam) {
                    MeshCredential meshCredential = new MeshCredential();
                    meshCredential.meshId = networkModeParam.meshPortalParam.meshPortalId;
                    meshCredential.meshPassword = networkModeParam.meshPortalParam.meshPortalPassword;
                    modeRequest.args = meshCredential.asList();
                }
                break;
            default:
                modeRequest.mode = "bridge";
                break;
        }
        AgentRpcRequest<ModeRequest> networkModeRpcRequest = new AgentRpcRequest<>();
        networkModeRpcRequest.agentId = agentId;
        networkModeRpcRequest.rpcMethod = "network.mode.change";
        networkModeRpcRequest.rpcParam = modeRequest;
        LocalMsgParamsReq<AgentRpcRequest<ModeRequest>> networkModeRequest
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        networkModeRequest.Parameters = networkModeRpcRequest;

        portal.deliverMessage(networkModeRequest, onDeliveryListener);
    }

    /**
     * Blocking read of network.globals.network_mode. The calling thread waits at lock.block()
     * while the delivery callback parses the answer into the networkMode field.
     */
    @Override
    public int getNetworkMode(String agentId) {
        Timber.i("[BlePortalHelper][getNetworkMode] agentId = " + agentId);
        // Blocks on a lock, so it must not run on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("[BlePortalHelper][getNetworkMode] Must not be invoked from the main thread.");
        }
        // Reset to router, so a response whose mode string is null or not one of the five known
        // names returns 2.
        networkMode = 2;
        final Lock lock = new Lock("FEATURE_SUPPORT_LOCK");
        UciGetOptionRequest uciGetOptionRequest = new UciGetOptionRequest();
        uciGetOptionRequest.config = "network";
        uciGetOptionRequest.section = "globals";
        uciGetOptionRequest.option = "network_mode";
        UbusRequest<UciGetOptionRequest> uciGetRequest = new UbusRequest<>();
        uciGetRequest.path = "uci";
        uciGetRequest.procedure = "get";
        uciGetRequest.parameters = uciGetOptionRequest;
        AgentRpcRequest<UbusRequest> uciGetRequestRpcRequest = new AgentRpcRequest<>();
        uciGetRequestRpcRequest.agentId = agentId;
        uciGetRequestRpcRequest.rpcMethod = "sys.ubus.call";
        uciGetRequestRpcRequest.rpcParam = uciGetRequest;
        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciGetRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciGetRequest2.Parameters = uciGetRequestRpcRequest;
        portal.deliverMessage(uciGetRequest2, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                Timber.i("[BlePortalHelper][getNetworkMode] onSuccess resp : " + response);
                try {

                    // A response without Result or RpcResp throws inside the try, and the catch
                    // turns that into 2.
                    LocalMsgResp<AgentNetworkModeGetResp> localMsgResp =
                            Utils.createTypedGson().fromJson(response, Methods.AGENT_NETWORK_MODE_GET_RESP_TYPE);

                    // Status -1 means the agent could not give the option. It maps to 0, the same
                    // as a delivery failure. The early return still runs the finally, so the lock
                    // opens.
                    if (localMsgResp.Result.Status == -1){
                        networkMode = 0;
                        return;
                    }

                    String nMode = localMsgResp.Result.RpcResp.Props.NetworkMode;

                    if (nMode != null) {
                        // The match ignores case, so 'MeshAP' gives 3. Strings outside these five
                        // keep the reset value 2.
                        switch (nMode.toLowerCase()) {
                            case "meshap":
                                networkMode = 3;
                                break;
                            case "meshportal":
                                networkMode = 4;
                                break;
                            case "meshportalbridge":
                                networkMode = 5;
                                break;
                            case "bridge":
                                networkMode = 1;
                                break;
                            case "router":
                                networkMode = 2;
                                break;
                        }
                    }
                } catch (Exception e) {
                    Timber.e("[BlePortalHelper][getNetworkMode] Exception : " + e);
                    networkMode = 2;
                } finally {
                    // Opened in finally, so every parse outcome releases the waiting caller,
                    // including the early return and exceptions.
                    lock.open();
                }
            }

            @Override
            public void onFailure(String message) {
                Timber.e("err : " + message);
                // Set before failOpen, so the blocked caller reads 0 rather than the reset value.
                networkMode = 0;
                lock.failOpen();
            }
        });
        // The field is read only after the wait, so the value returned is the one written by this
        // call's callback or the reset value.
        lock.block();
        Timber.i("[BlePortalHelper][getNetworkMode] mNetworkMode : " + networkMode);
        return networkMode;
    }

    /**
     * Writes the LAN address into network.lan, then commits network in the success callback. A
     * blank or null ipAddress or netMask is left out of the request, so only the given values
     * change. Each given value is written twice, as ipaddr/netmask and as the router variants,
     * which keeps both pairs equal.
     */
    @Override
    public void setLan(String agentId, LanParam lanParam, Portal.OnDeliveryListener listener) {
        Timber.i("[BlePortalHelper][setLan] agentId = " + agentId);
        LanAddressConfig lanAddressConfig = new LanAddressConfig();
        if (!StringUtils.isBlank(lanParam.ipAddress)) {
            lanAddressConfig.ipaddr = lanParam.ipAddress;
            lanAddressConfig.routerIpaddr = lanParam.ipAddress;
        }
        if (!StringUtils.isBlank(lanParam.netMask)) {
            lanAddressConfig.netmask = lanParam.netMask;
            lanAddressConfig.routerNetmask = lanParam.netMask;
        }
        UciSetSectionRequest<LanAddressConfig> uciSetSectionRequest = new UciSetSectionRequest<>();
        uciSetSectionRequest.config = "network";
        uciSetSectionRequest.section = "lan";
        uciSetSectionRequest.values = lanAddressConfig;
        UbusRequest<UciSetSectionRequest> uciSetRequest = new UbusRequest<>();
        uciSetRequest.path = "uci";
        uciSetRequest.procedure = "set";
        uciSetRequest.parameters = uciSetSectionRequest;
        AgentRpcRequest<UbusRequest> uciSetRpcRequest = new AgentRpcRequest<>();
        uciSetRpcRequest.agentId = agentId;
        uciSetRpcRequest.rpcMethod = "sys.ubus.call";
        uciSetRpcRequest.rpcParam = uciSetRequest;
        final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciSetRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciSetRequest2.Parameters = uciSetRpcRequest;
        portal.deliverMessage(uciSetRequest2, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                // The commit follows only a delivered set. Its response, not the set's, is what
                // the caller's listener gets.
                UciConfigRequest uciConfigRequest = new UciConfigRequest();
                uciConfigRequest.config = "network";

                UbusRequest<UciConfigRequest> uciConfigRequestUbusRequest = new UbusRequest<>();
                uciConfigRequestUbusRequest.path = "uci";
                uciConfigRequestUbusRequest.procedure = "commit";
                uciConfigRequestUbusRequest.parameters = uciConfigRequest;

                final AgentRpcRequest<UbusRequest> uciCommitRpcRequest = new AgentRpcRequest<>();
                uciCommitRpcRequest.agentId = agentId;
                uciCommitRpcRequest.rpcMethod = "sys.ubus.call";
                uciCommitRpcRequest.rpcParam = uciConfigRequestUbusRequest;

                final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciCommitRequest
                        = new LocalMsgParamsReq<>("manager.agent.rpccall");
                uciCommitRequest.Parameters = uciCommitRpcRequest;

                portal.deliverMessage(uciCommitRequest, listener);
            }

            @Override
            public void onFailure(String message) {
                Timber.e("Fail to set Lan.");
                listener.onFailure(message);
            }
        });
    }

    // 2.4G: ath0, 5G: ath1, 5G_HD: ath2
    private static String bandToIfname(String band) {
        // Any other band string falls back to ath0. A null band throws NullPointerException from
        // the switch on a String. getWLans applies the reverse mapping when labelling what it
        // reads.
        String ret = "ath0";
        switch (band) {
            case "2.4G":
                ret = "ath0";
                break;
            case "5G":
                ret = "ath1";
                break;
            case "5G_HD":
                ret = "ath2";
                break;
        }
        return ret;
    }

    // Sets every WLan in the list, then commits the wireless config.
    @Override
    public void setWLans(final String agentId, List<WLan> wlans, final Portal.OnDeliveryListener listener) {
        Timber.i("[BlePortalHelper][setWLans] agentId = " + agentId);
        // A null or empty list is rejected at once through listener.onFailure. commitWLans always
        // reads the last element, so it needs at least one item.
        if (wlans == null || wlans.size() <= 0 ) {
            listener.onFailure("[setWLans] input error.");
        } else {
            // commitWLans reports the response of the last set. Only when that response has Status
            // 0 is the wireless config committed, and the caller's listener then gets the commit
            // result. A delivery failure from commitWLans is replaced by a fixed message.
            commitWLans(agentId, wlans, new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(String response) {
                    Timber.d("[setWLans] onSuccess, resp = " + response);
                    try {
                        // Any exception while reading the status, such as a null Result, is
                        // reported as the same failure as a non-zero Status.
                        LocalMsgResp localMsgResp =
                                Utils.createTypedGson().fromJson(response, Methods.BASE_SET_RESP_TYPE);
                        if (localMsgResp.Result.Status != 0) {
                            Timber.e("[setWLans] success, resp fail.");
                            listener.onFailure("setWLan, resp fail.");
                        } else {
                            Timber.d("[setWLans] success. resp ok.");
                            commitWireless(agentId, listener);
                        }
                    } catch (Exception e) {
                        Timber.e("[setWLans] success, resp fail.");
                        listener.onFailure("setWLan, resp fail.");
                    }
                }

                @Override
                public void onFailure(String message) {
                    Timber.e("[setWLans] Fail to set wlan.");
                    listener.onFailure("[setWLans] Fail to set wlan.");
                }
            });
        }
    }

    // Sets the last WLan of the list, removes it and recurses until the list is empty.
    private void commitWLans(final String agentId, final List<WLan> wlans,final Portal.OnDeliveryListener listener) {
        Timber.i("[BlePortalHelper][commitWLans] agentId = " + agentId);
        Timber.d("[BlePortalHelper][commitWLans] list size : " + wlans.size());

        // list is the caller's own list, not a copy, so it shrinks as items are sent and is empty
        // after a full run. Items go last first: [2.4G, 5G] sets ath1 and then ath0.
        final List<WLan> list = wlans;
        final WLan lan = list.get(list.size()-1);
        final String staticIfName = bandToIfname(lan.band);
        Timber.d("[BlePortalHelper][commitWLans] staticIfname : " + staticIfName);
        // Removed before sending, so the recursive call made from the callback sees only the items
        // still to do.
        list.remove(list.size()-1);

        setWLanByStaticIfName(agentId, staticIfName, lan, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                Timber.d("[commitWLans] onSuccess, resp = " + response);
                // When this was the last item, its response goes to the listener unchecked, and
                // setWLans checks its Status. Each earlier item must report Status 0 before the
                // next one is sent. The first rejected item stops the run and leaves the remaining
                // items unsent.
                if(list.size() <= 0){
                    listener.onSuccess(response);
                }
                else {
                    try {
                        LocalMsgResp localMsgResp =
                                Utils.createTypedGson().fromJson(response, Methods.BASE_SET_RESP_TYPE);
                        if (localMsgResp.Result.Status != 0) {
                            Timber.e("[commitWLans] success, resp fail.");
                            listener.onFailure("commitWLans, resp fail.");
                        } else {
                            Timber.d("[commitWLans] success. resp ok.");
                            commitWLans(agentId, list, listener);
                        }
                    } catch (Exception e) {
                        Timber.e("[commitWLans] success, resp fail.");
                        listener.onFailure("commitWLans, resp fail.");
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                Timber.e("[BlePortalHelper][commitWLans] Fail to commitWLans.");
                // The failure text names the interface that was being set, for example 'ath1', so
                // the caller can tell which band stopped the run.
                listener.onFailure("commitWLans, Fail to commitWLans, staticIfname : " + staticIfName);
            }
        });
    }

    // for setting a single wlan config
    private void setWLanByStaticIfName(final String agentId, final String staticIfname, final WLan wlan, final Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][setWLanByStaticIfName] staticIfName = " + staticIfname);
        // Matches the wireless section whose static ifname equals the given value, such as 'ath1',
        // and sets SSID, key and encryption on it in one uci 'set'. Nothing is committed here;
        // setWLans commits after the last item.
        final StaticIfnameRequest staticIfnameRequest = new StaticIfnameRequest();
        staticIfnameRequest.staticIfname = staticIfname;
        ApWifiConfig apWifiConfig = new ApWifiConfig();
        apWifiConfig.ssid = wlan.ssid;
        apWifiConfig.key = wlan.password;
        // Encryption is "none" for an open WLan and "psk2" for a secure one, and the key is sent
        // in both cases.
        if (!wlan.isSecure) {
            apWifiConfig.encryption = "none";
        } else {
            apWifiConfig.encryption = "psk2";
        }
        UciSetMatchRequest<StaticIfnameRequest, ApWifiConfig> uciSetMatchRequest = new UciSetMatchRequest<>();
        uciSetMatchRequest.config = "wireless";
        uciSetMatchRequest.match = staticIfnameRequest;
        uciSetMatchRequest.values = apWifiConfig;
        UbusRequest<UciSetMatchRequest> uciSetMatchRequestUbusRequest = new UbusRequest<>();
        uciSetMatchRequestUbusRequest.path = "uci";
        uciSetMatchRequestUbusRequest.procedure = "set";
        uciSetMatchRequestUbusRequest.parameters = uciSetMatchRequest;
        AgentRpcRequest<UbusRequest> uciSetMatchRpcRequest = new AgentRpcRequest<>();
        uciSetMatchRpcRequest.agentId = agentId;
        uciSetMatchRpcRequest.rpcMethod = "sys.ubus.call";
        uciSetMatchRpcRequest.rpcParam = uciSetMatchRequestUbusRequest;
        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciSetMatchRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciSetMatchRequest2.Parameters = uciSetMatchRpcRequest;
        // Flagged with setSensitive(true) because the request carries the WLan key, as associate
        // does for its admin credentials.
        uciSetMatchRequest2.setSensitive(true);
        portal.deliverMessage(uciSetMatchRequest2, onDeliveryListener);
    }

    /**
     * Reads ath0, ath1 and ath2 one after another, each a blocking round trip, and labels them
     * 2.4G, 5G and 5G_HD to mirror bandToIfname. Missing or disabled interfaces are skipped, so
     * the list holds 0 to 3 entries in that order.
     */
    @Override
    public List<WLan> getWLans(String agentId) {
        Timber.i("[BlePortalHelper][getWLans] agentId = " + agentId);
        // Blocks on a lock, so it must not run on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("[BlePortalHelper][getWLans] Must not be invoked from the main thread.");
        }
        List<WLan> wlanList = new ArrayList<WLan>();

        WLan wlan1 = getWLanByStaticIfName(agentId, "ath0");
        if(wlan1 != null){
            wlan1.band = "2.4G";
            wlanList.add(wlan1);
        }

        WLan wlan2 = getWLanByStaticIfName(agentId, "ath1");
        if(wlan2 != null){
            wlan2.band = "5G";
            wlanList.add(wlan2);
        }

        WLan wlan3 = getWLanByStaticIfName(agentId, "ath2");
        if(wlan3 != null){
            wlan3.band = "5G_HD";
            wlanList.add(wlan3);
        }

        return wlanList;
    }

    // Reads a single wlan config; null when it is missing or disabled.
    private WLan getWLanByStaticIfName(final String agentId, final String staticIfname) {
        Timber.i("[BlePortalHelper][getWLanByStaticIfName] staticIfName = " + staticIfname);
        // Blocks on a lock, so it must not run on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("[BlePortalHelper][getWLanByStaticIfName] Must not be invoked from the main thread.");
        }
        // Cleared before sending, so a failed, empty or disabled answer returns null instead of
        // the previous interface's value.
        this.cachedWLan = null;
        final Lock lock = new Lock("GET_WLAN_BY_STATICIFNAME_LOCK");
        StaticIfnameRequest staticIfnameRequest = new StaticIfnameRequest();
        staticIfnameRequest.staticIfname = staticIfname;
        // The match request type is reused for a read: with procedure 'get' and Void values, only
        // the config and the static ifname match are assigned.
        UciSetMatchRequest<StaticIfnameRequest, Void> uciGetMatchRequest = new UciSetMatchRequest<>();
        uciGetMatchRequest.config = "wireless";
        uciGetMatchRequest.match = staticIfnameRequest;
        UbusRequest<UciSetMatchRequest> uciSetRequest = new UbusRequest<>();
        uciSetRequest.path = "uci";
        uciSetRequest.procedure = "get";
        uciSetRequest.parameters = uciGetMatchRequest;
        AgentRpcRequest<UbusRequest> uciSetRpcRequest = new AgentRpcRequest<>();
        uciSetRpcRequest.agentId = agentId;
        uciSetRpcRequest.rpcMethod = "sys.ubus.call";
        uciSetRpcRequest.rpcParam = uciSetRequest;
        final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciSetRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciSetRequest2.Parameters = uciSetRpcRequest;
        portal.deliverMessage(uciSetRequest2, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    LocalMsgResp<AgentWLanConfigGetResp> localMsgResp =
                            Utils.createTypedGson().fromJson(response, Methods.AGENT_WLAN_CONFIG_GET_RESP_TYPE);
                    // Only the first entry of Infos is used. If several sections match, which one
                    // counts depends on the iteration order of the map the parser built.
                    Map<String, AgentWLanConfigGetRespStatusPropsInfoData> wlanInfoMap = localMsgResp.Result.RpcResp.Props.Infos;
                    if(wlanInfoMap != null && wlanInfoMap.size() > 0 ){
                        String key = wlanInfoMap.keySet().iterator().next();
                        AgentWLanConfigGetRespStatusPropsInfoData wlanInfo = wlanInfoMap.get(key);

                        if (null != wlanInfo) {
                            // Disabled == 1 leaves cachedWLan null, so getWLans omits that band.
                            // The return inside the try still reaches the finally that opens the
                            // lock.
                            if (wlanInfo.Disabled == 1) {
                                Timber.i("[BlePortalHelper][getWLanByStaticIfName] Disable option is 1, skip");
                                return;
                            }

                            WLan wlan = new WLan();
                            wlan.ssid = wlanInfo.Ssid;
                            // Only 'psk2', in any case, counts as secure; any other value,
                            // including 'sae' or 'none', gives isSecure false. A null Encryption
                            // throws here, and the catch leaves the result null.
                            if (wlanInfo.Encryption.equalsIgnoreCase("psk2"))
                                wlan.isSecure = true;
                            else
                                wlan.isSecure = false;
                            wlan.password = wlanInfo.Password;

                            cachedWLan = wlan;
                        }
                    }
                } catch (Exception e) {
                   Timber.e("[BlePortalHelper][getWLanByStaticIfName] get WLan fail, Exception : " + e);
                }finally {
                    lock.open();
                }
            }

            @Override
            public void onFailure(String message) {
                Timber.e("err : " + message);
                lock.failOpen();
            }
        });
        lock.block();
        // Read only after the lock is released, so it holds what this call's callback stored, or
        // null.
        return cachedWLan;
    }

    /**
     * Commits the staged wireless config and passes the raw commit response to the listener.
     * setWLans calls it only after every WLan set reported Status 0.
     */
    private void commitWireless(final String agentId, final Portal.OnDeliveryListener listener) {
        UciConfigRequest uciConfigRequest = new UciConfigRequest();
        uciConfigRequest.config = "wireless";
        UbusRequest<UciConfigRequest> uciConfigRequestUbusRequest = new UbusRequest<>();
        uciConfigRequestUbusRequest.path = "uci";
        uciConfigRequestUbusRequest.procedure = "commit";
        uciConfigRequestUbusRequest.parameters = uciConfigRequest;
        AgentRpcRequest<UbusRequest> uciConfigRequestRpcRequest = new AgentRpcRequest<>();
        uciConfigRequestRpcRequest.agentId = agentId;
        uciConfigRequestRpcRequest.rpcMethod = "sys.ubus.call";
        uciConfigRequestRpcRequest.rpcParam = uciConfigRequestUbusRequest;
        final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciConfigRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciConfigRequest2.Parameters = uciConfigRequestRpcRequest;

        portal.deliverMessage(uciConfigRequest2, listener);
    }

    /**
     * Sends 'sys.reboot' to the agent with the delay copied unchanged into rebootDelay; no range
     * check is made here.
     */
    @Override
    public void rebootAgent(String agentId, int delay, Portal.OnDeliveryListener listener) {
        Timber.i("[BlePortalHelper][rebootAgent] agentId = " + agentId);
        RebootRequest rebootRequest = new RebootRequest();
        rebootRequest.rebootDelay = delay;
        AgentRpcRequest<RebootRequest> rebootRpcRequest = new AgentRpcRequest<>();
        rebootRpcRequest.agentId = agentId;
        rebootRpcRequest.rpcMethod = "sys.reboot";
        rebootRpcRequest.rpcParam = rebootRequest;
        LocalMsgParamsReq<AgentRpcRequest<RebootRequest>> rebootRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        rebootRequest2.Parameters = rebootRpcRequest;
        portal.deliverMessage(rebootRequest2, listener);
    }

    @Override
    public int isFeatureSupport(String agentId, int nFeature) {
        Timber.i("[BlePortalHelper][isFeatureSupport] agentId = " + agentId);
        // The main-thread check sits inside the mesh branch, so any other feature number returns
        // -1 at once on any thread, including the main one.
        int ret;

        // only the mesh feature (1) is checked, every other feature reports -1
        if (nFeature == 1) {
            // Blocks on a lock, so it must not run on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException("[BlePortalHelper][isFeatureSupport] Must not be invoked from the main thread.");
            }
            // isSupportMesh makes up to two blocking version lookups, manager and then agent, each
            // guarded against the main thread.
            ret = isSupportMesh(agentId);
        } else {
            ret = -1;
        }
        return ret;
    }

    @Override
    public int isWebUIEnable(String agentId) {
        // 1 represent enable;
        // 0 represent disable; -1 get WebUI status fail;
        Timber.i("[BlePortalHelper][isWebUIEnable] agentId = " + agentId);
        // Blocks on a lock, so it must not run on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("[BlePortalHelper][isWebUIEnable] Must not be invoked from the main thread.");
        }
        // Defaults to enabled: a response without Props, or with a value other than 1, leaves 1.
        // For example, uhttpd.main.disabled = 1 returns 0, and an absent option returns 1.
        webUiStatus = 1;
        final Lock lock = new Lock("FEATURE_SUPPORT_LOCK");
        UciGetOptionRequest uciGetOptionRequest = new UciGetOptionRequest();
        uciGetOptionRequest.config = "uhttpd";
        uciGetOptionRequest.section = "main";
        uciGetOptionRequest.option = "disabled";
        UbusRequest<UciGetOptionRequest> uciGetOptionRequestUbusRequest = new UbusRequest<>();
        uciGetOptionRequestUbusRequest.path = "uci";
        uciGetOptionRequestUbusRequest.procedure = "get";
        uciGetOptionRequestUbusRequest.parameters = uciGetOptionRequest;
        AgentRpcRequest<UbusRequest> uciGetOptionRequestRpcRequest = new AgentRpcRequest<>();
        uciGetOptionRequestRpcRequest.agentId = agentId;
        uciGetOptionRequestRpcRequest.rpcMethod = "sys.ubus.call";
        uciGetOptionRequestRpcRequest.rpcParam = uciGetOptionRequestUbusRequest;
        final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciGetOptionRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciGetOptionRequest2.Parameters = uciGetOptionRequestRpcRequest;
        portal.deliverMessage(uciGetOptionRequest2, new Portal.OnDeliveryListener() {
            //Set up WebUI status by given value
            @Override
            public void onSuccess(String response) {
                Timber.i("[BlePortalHelper][isWebUIEnable] onSuccess resp : " + response);
                try {
                    LocalMsgResp<WebUIGetResp> localMsgResp =
                            Utils.createTypedGson().fromJson(response, Methods.WEBUI_GET_RESP_TYPE);
                    if (localMsgResp.Result.Status == -1){
                        // -1 get webui status fail
                        webUiStatus = -1;
                    } else if (localMsgResp.Result.RpcResp.Props == null){
                        webUiStatus = 1;
                    } else if (localMsgResp.Result.RpcResp.Props.value == 1) {
                        // Only value 1 flips the result; 0 or any other number keeps the default
                        // 1.
                        webUiStatus = 0;
                    }
                } catch (Exception e) {
                    Timber.e("[BlePortalHelper][isWebUIEnable] Exception : " + e);
                    webUiStatus = -1;
                }finally {
                    lock.open();
                }
            }

            @Override
            public void onFailure(String message) {
                Timber.e("err : " + message);
                webUiStatus = -1;
                lock.failOpen();
            }
        });
        lock.block();
        Timber.i("[BlePortalHelper][isWebUIEnable] WebUI Status is : " + webUiStatus);
        return webUiStatus;
    }

    /**
     * Three steps, each gated on the previous response having Status 0: set uhttpd.main.disabled,
     * commit uhttpd, then restart the uhttpd service through restartNetworkByService. The listener
     * gets the restart result, or the first failure.
     */
    @Override
    public void setWebUI(final String agentId, boolean enable, final Portal.OnDeliveryListener listener) {
        Timber.i("[BlePortalHelper][setWebUI] agentId = " + agentId);
        DisabledRequest webUIValues = new DisabledRequest();
        // The option stores the inverse of the flag: enable true writes disabled 0, false writes
        // 1.
        webUIValues.disabled = enable ? 0 : 1;
        Timber.i("[BlePortalHelper][setWebUI] webUIValues.disabled = " + webUIValues.disabled);
        UciSetSectionRequest<DisabledRequest> uciSetSectionRequest = new UciSetSectionRequest<>();
        uciSetSectionRequest.config = "uhttpd";
        uciSetSectionRequest.section = "main";
        uciSetSectionRequest.values = webUIValues;
        UbusRequest<UciSetSectionRequest> uciSetSectionRequestUbusRequest = new UbusRequest<>();
        uciSetSectionRequestUbusRequest.path = "uci";
        uciSetSectionRequestUbusRequest.procedure = "set";
        uciSetSectionRequestUbusRequest.parameters = uciSetSectionRequest;
        AgentRpcRequest<UbusRequest> uciSetSectionRpcRequest = new AgentRpcRequest<>();
        uciSetSectionRpcRequest.agentId = agentId;
        uciSetSectionRpcRequest.rpcMethod = "sys.ubus.call";
        uciSetSectionRpcRequest.rpcParam = uciSetSectionRequestUbusRequest;
        final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciSetRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciSetRequest2.Parameters = uciSetSectionRpcRequest;
        portal.deliverMessage(uciSetRequest2, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                Timber.i("[setWebUI] set onSuccess resp = " + response);
                // Unlike the network-config setters, the set response body here is parsed and must
                // have Status 0 before the commit is sent.
                LocalMsgResp localMsgResp =
                        Utils.createTypedGson().fromJson(response, Methods.BASE_SET_RESP_TYPE);
                if (localMsgResp.Result.Status != 0) {
                    Timber.e("[setWebUI] success, resp fail.");
                    listener.onFailure("setWebUI, resp fail.");
                    return;
                }

                UciConfigRequest uciConfigRequest = new UciConfigRequest();
                uciConfigRequest.config = "uhttpd";
                UbusRequest<UciConfigRequest> uciConfigRequestUbusRequest = new UbusRequest<>();
                uciConfigRequestUbusRequest.path = "uci";
                uciConfigRequestUbusRequest.procedure = "commit";
                uciConfigRequestUbusRequest.parameters = uciConfigRequest;
                AgentRpcRequest<UbusRequest> uciConfigRequestRpcRequest = new AgentRpcRequest<>();
                uciConfigRequestRpcRequest.agentId = agentId;
                uciConfigRequestRpcRequest.rpcMethod = "sys.ubus.call";
                uciConfigRequestRpcRequest.rpcParam = uciConfigRequestUbusRequest;
                final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciConfigRequest2
                        = new LocalMsgParamsReq<>("manager.agent.rpccall");
                uciConfigRequest2.Parameters = uciConfigRequestRpcRequest;
                portal.deliverMessage(uciConfigRequest2, new Portal.OnDeliveryListener() {
                    @Override
                    public void onSuccess(String response) {
                        Timber.i("[setWebUI] commit onSuccess resp = " + response);
                        LocalMsgResp localMsgResp =
                                Utils.createTypedGson().fromJson(response, Methods.BASE_SET_RESP_TYPE);
                        if (localMsgResp.Result.Status != 0) {
                            Timber.e("[setWebUI] success, resp fail.");
                            listener.onFailure("setWebUI, resp fail.");
                            return;
                        }

                        // The restart is sent only after both set and commit reported Status 0.
                        // Its raw delivery result is the caller's final callback.
                        restartNetworkByService(agentId, "uhttpd", listener);
                    }

                    @Override
                    public void onFailure(String message) {
                        Timber.e("Fail to commit uhttpd.");
                        listener.onFailure(message);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                Timber.e("Fail to set web ui.");
                listener.onFailure(message);
            }
        });
    }

    /**
     * Blocking read of the manager version from the 'manager.props.get' response. It returns null
     * when delivery fails, the response cannot be parsed, or ManagerVersion is absent.
     * isSupportMesh treats a blank result as a failed lookup.
     */
    @Override
    public String getManagerVersion() {
        Timber.i("[BlePortalHelper][getManagerVersion]");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("[BlePortalHelper][getManagerVersion] Must not be invoked from the main thread.");
        }
        managerVersion = null;
        final String TAG = "GET_MANAGER_VERSION_LOCK";
        final Lock lock = new Lock(TAG);
        getManagerProps(new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                try {

                    LocalMsgResp<ManagerPropsGetResp> localMsgResp =
                            Utils.createTypedGson().fromJson(response, Methods.MANAGER_PROPS_GET_RESP_TYPE);

                    managerVersion = localMsgResp.Result.ManagerProps.ManagerVersion;
                    Timber.i("[BlePortalHelper][getManagerVersion] version : " + managerVersion);
                } catch (Exception e) {
                    Timber.e("[BlePortalHelper][getManagerVersion] get manager props fail, Exception : " + e);
                } finally {
                    // Opened in finally, so a parse failure still releases the caller, which then
                    // returns the null set before sending.
                    lock.open();
                }
            }

            @Override
            public void onFailure(String message) {
                Timber.e("[BlePortalHelper][getManagerVersion] err : " + message);
                lock.failOpen();
            }
        });
        lock.block();
        return managerVersion;
    }

    /**
     * Same blocking pattern as getManagerVersion. It reads AgentVersion from the agent's
     * 'agent.props.get' RPC response and returns null on any failure.
     */
    @Override
    public String getAgentVersion(final String agentId) {
        Timber.i("[BlePortalHelper][getAgentVersion] agentId = " + agentId);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("[BlePortalHelper][getAgentVersion] Must not be invoked from the main thread.");
        }
        agentVersion = null;
        final String TAG = "GET_AGENT_VERSION_LOCK";
        final Lock lock = new Lock(TAG);
        getAgentProps(agentId, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                try {

                    LocalMsgResp<AgentPropsGetResp> localMsgResp =
                            Utils.createTypedGson().fromJson(response, Methods.AGENT_PROPS_GET_RESP_TYPE);

                    agentVersion = localMsgResp.Result.RpcResp.Props.AgentVersion;
                    Timber.i("[BlePortalHelper][getAgentVersion] version : " + agentVersion);
                } catch (Exception e) {
                    Timber.e("[BlePortalHelper][getAgentVersion] get agent props fail, Exception : " + e);
                } finally {
                    lock.open();
                }
            }

            @Override
            public void onFailure(String message) {
                Timber.e("[BlePortalHelper][getAgentVersion] err : " + message);
                lock.failOpen();
            }
        });
        lock.block();
        return agentVersion;
    }

    /**
     * Sends 'manager.associate' straight to the manager, not as an agent RPC, so agentId is only
     * logged. The admin id, admin key, network name and reassoc flag are copied unchanged, and the
     * message is flagged sensitive.
     */
    @Override
    public void associate(final String agentId, final AssociateParam associateParam, final Portal.OnDeliveryListener listener) {
        Timber.i("[BlePortalHelper][associate] agentId = " + agentId);
        MeshJoinRequest meshJoinRequest = new MeshJoinRequest();
        meshJoinRequest.adminId = associateParam.admin_id;
        meshJoinRequest.adminKey = associateParam.admin_key;
        meshJoinRequest.networkName = associateParam.network_name;
        meshJoinRequest.reassoc = associateParam.reassoc;

        LocalMsgParamsReq<MeshJoinRequest> meshJoinRequestLocalMsgParamsReq
                = new LocalMsgParamsReq<>("manager.associate");
        meshJoinRequestLocalMsgParamsReq.Parameters = meshJoinRequest;
        meshJoinRequestLocalMsgParamsReq.setSensitive(true);

        portal.deliverMessage(meshJoinRequestLocalMsgParamsReq, listener);
    }

    /**
     * Passes strColor unchanged as the state of the agent's 'sys.led.statecontrol' RPC; it is not
     * checked here.
     */
    @Override
    public void ledControl(String agentId, String strColor, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][ledControl] agentId = " + agentId);
        StateRequest stateRequest = new StateRequest();
        stateRequest.state = strColor;
        AgentRpcRequest<StateRequest> stateRequestAgentRpcRequest = new AgentRpcRequest<>();
        stateRequestAgentRpcRequest.agentId = agentId;
        stateRequestAgentRpcRequest.rpcMethod = "sys.led.statecontrol";
        stateRequestAgentRpcRequest.rpcParam = stateRequest;
        LocalMsgParamsReq<AgentRpcRequest<StateRequest>> request
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        request.Parameters = stateRequestAgentRpcRequest;

        portal.deliverMessage(request, onDeliveryListener);
    }

    //Private Methods
    // -1: version lookup failed, 1: not supported, 0: supported
    private int isSupportMesh(String agentId) {
        // Starts at -1, so a blank version from either lookup returns -1.
        int support = -1;

        Timber.i("[isSupportMesh] agentId : " + agentId);
        // The manager is checked first, and the agent is queried only when the manager passes. For
        // example, manager '1.2.10' packs to 1050634, which is not above 1050640, so 1 is returned
        // without contacting the agent. '1.3.0' packs to 1051648, and the agent version is then
        // checked the same way.
        String mVersion = getManagerVersion();
        if (StringUtils.isBlank(mVersion)) {
            Timber.i("[isSupportMesh] get manager version fail.");
        } else if (!isVersionSupportMesh(mVersion)) {
            Timber.i("[isSupportMesh] manager not support mesh");
            support = 1;
        } else {
            String aVersion = getAgentVersion(agentId);
            if (StringUtils.isBlank(aVersion)) {
                Timber.i("[isSupportMesh] get agent version fail.");
            } else if (!isVersionSupportMesh(aVersion)){
                Timber.i("[isSupportMesh] agent not support mesh");
                support = 1;
            } else {
                Timber.i("[isSupportMesh] mesh is supported.");
                support = 0;
            }
        }
        return support;
    }

    /**
     * Manager-level props query without parameters; its response feeds getManagerVersion.
     */
    private void getManagerProps(Portal.OnDeliveryListener onDeliveryListener) {
        portal.deliverMessage(new LocalMsgReq("manager.props.get"), onDeliveryListener);
    }

    /**
     * An untyped AgentRpcRequest with no rpcParam, asking the agent for 'agent.props.get'; its
     * response feeds getAgentVersion.
     */
    private void getAgentProps(String agentId, Portal.OnDeliveryListener onDeliveryListener) {
        AgentRpcRequest agentRpcRequest = new AgentRpcRequest();
        agentRpcRequest.agentId = agentId;
        agentRpcRequest.rpcMethod = "agent.props.get";
        LocalMsgParamsReq<AgentRpcRequest> agentPropsRequest = new LocalMsgParamsReq<>("manager.agent.rpccall");
        agentPropsRequest.Parameters = agentRpcRequest;
        portal.deliverMessage(agentPropsRequest, onDeliveryListener);
    }

    /**
     * Reads the whole 'system' uci config, with no section or option named, and returns the raw
     * response. setTimeZone needs a section id from the caller.
     */
    @Override
    public void getTimeZone(String agentId, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][getTimeZone] agentId = " + agentId);
        UciGetOptionRequest uciGetOptionRequest = new UciGetOptionRequest();
        uciGetOptionRequest.config = "system";

        UbusRequest<UciGetOptionRequest> uciGetRequest = new UbusRequest<>();
        uciGetRequest.path = "uci";
        uciGetRequest.procedure = "get";
        uciGetRequest.parameters = uciGetOptionRequest;

        AgentRpcRequest<UbusRequest> timezoneRpcRequest = new AgentRpcRequest<>();
        timezoneRpcRequest.agentId = agentId;
        timezoneRpcRequest.rpcMethod = "sys.ubus.call";
        timezoneRpcRequest.rpcParam = uciGetRequest;

        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> timezoneRequest
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        timezoneRequest.Parameters = timezoneRpcRequest;

        portal.deliverMessage(timezoneRequest, onDeliveryListener);
    }

    /**
     * Sets TimeZone and TZ_Name in the system section named by sectionId, using the system-config
     * response class as the value object. It then commits 'system' only if the set response has
     * Status 0. The raw commit result goes to the listener.
     */
    @Override
    public void setTimeZone(String agentId, TimeZoneParam timeZoneParam, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][setTimeZone] agentId = " + agentId);
        AgentSystemConfigGetRespStatusPropsInfoData timeZoneValues =
                new AgentSystemConfigGetRespStatusPropsInfoData();
        timeZoneValues.TimeZone = timeZoneParam.timezone;
        timeZoneValues.TZ_Name = timeZoneParam.tz_name;
        UciSetSectionRequest<AgentSystemConfigGetRespStatusPropsInfoData> uciSetSectionRequest
                = new UciSetSectionRequest<>();
        uciSetSectionRequest.config = "system";
        uciSetSectionRequest.section = timeZoneParam.sectionId;
        uciSetSectionRequest.values = timeZoneValues;

        UbusRequest<UciSetSectionRequest> uciSetSectionRequestUbusRequest = new UbusRequest<>();
        uciSetSectionRequestUbusRequest.path = "uci";
        uciSetSectionRequestUbusRequest.procedure = "set";
        uciSetSectionRequestUbusRequest.parameters = uciSetSectionRequest;

        AgentRpcRequest<UbusRequest> uciSetSectionRpcRequest = new AgentRpcRequest<>();
        uciSetSectionRpcRequest.agentId = agentId;
        uciSetSectionRpcRequest.rpcMethod = "sys.ubus.call";
        uciSetSectionRpcRequest.rpcParam = uciSetSectionRequestUbusRequest;

        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciSetSectionRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciSetSectionRequest2.Parameters = uciSetSectionRpcRequest;

        portal.deliverMessage(uciSetSectionRequest2, new Portal.OnDeliveryListener() {
            @Override
            public void onSuccess(String response) {
                Timber.i("[BlePortalHelper][setTimeZone] onSuccess resp = " + response);
                LocalMsgResp localMsgResp =
                        Utils.createTypedGson().fromJson(response, Methods.BASE_SET_RESP_TYPE);
                if (localMsgResp.Result.Status != 0) {
                    Timber.e("[BlePortalHelper][setTimeZone] success, resp fail.");
                    onDeliveryListener.onFailure("setTimeZone, resp fail.");
                    return;
                }

                UciConfigRequest uciConfigRequest = new UciConfigRequest();
                uciConfigRequest.config = "system";

                UbusRequest<UciConfigRequest> uciConfigRequestUbusRequest = new UbusRequest<>();
                uciConfigRequestUbusRequest.path = "uci";
                uciConfigRequestUbusRequest.procedure = "commit";
                uciConfigRequestUbusRequest.parameters = uciConfigRequest;

                final AgentRpcRequest<UbusRequest> uciCommitRpcRequest = new AgentRpcRequest<>();
                uciCommitRpcRequest.agentId = agentId;
                uciCommitRpcRequest.rpcMethod = "sys.ubus.call";
                uciCommitRpcRequest.rpcParam = uciConfigRequestUbusRequest;

                final LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciCommitRequest
                        = new LocalMsgParamsReq<>("manager.agent.rpccall");
                uciCommitRequest.Parameters = uciCommitRpcRequest;

                portal.deliverMessage(uciCommitRequest, onDeliveryListener);
            }

            @Override
            public void onFailure(String message) {
                Timber.e("Fail to set TimeZone.");
                onDeliveryListener.onFailure(message);
            }
        });
    }

    /**
     * Calls ubus 'macfilter' 'get' with no parameters; the response is returned unparsed.
     */
    @Override
    public void getMacFilter(String agentId, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][getMacFilter] agentId = " + agentId);

        UbusRequest uciGetRequest = new UbusRequest();
        uciGetRequest.path = "macfilter";
        uciGetRequest.procedure = "get";

        AgentRpcRequest<UbusRequest> macFilterRpcRequest = new AgentRpcRequest<>();
        macFilterRpcRequest.agentId = agentId;
        macFilterRpcRequest.rpcMethod = "sys.ubus.call";
        macFilterRpcRequest.rpcParam = uciGetRequest;

        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> macFilterRequest
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        macFilterRequest.Parameters = macFilterRpcRequest;

        portal.deliverMessage(macFilterRequest, onDeliveryListener);
    }

    /**
     * Sends the filter rule and list to ubus 'macfilter' 'set', using the same class that models
     * the get response as the payload. No commit step follows.
     */
    @Override
    public void setMacFilter(String agentId, MacFilterParam macFilterParam, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][setMacFilter] agentId = " + agentId);

        MacFilterGetResp macFilterValues = new MacFilterGetResp();
        macFilterValues.FilterRule = macFilterParam.FilterRule;
        macFilterValues.FilterList = macFilterParam.FilterList;

        UbusRequest<MacFilterGetResp> uciSetRequest = new UbusRequest();
        uciSetRequest.path = "macfilter";
        uciSetRequest.procedure = "set";
        uciSetRequest.parameters = macFilterValues;

        AgentRpcRequest<UbusRequest> macFilterRpcRequest = new AgentRpcRequest<>();
        macFilterRpcRequest.agentId = agentId;
        macFilterRpcRequest.rpcMethod = "sys.ubus.call";
        macFilterRpcRequest.rpcParam = uciSetRequest;

        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> macFilterRequest
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        macFilterRequest.Parameters = macFilterRpcRequest;

        portal.deliverMessage(macFilterRequest, onDeliveryListener);
    }

    /**
     * Calls ubus 'ctrlled' 'get' with no parameters; the raw response goes to the listener.
     */
    @Override
    public void getLightSettings(String agentId, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][getLightSettings] agentId = " + agentId);

        UbusRequest uciGetRequest = new UbusRequest();
        uciGetRequest.path = "ctrlled";
        uciGetRequest.procedure = "get";

        AgentRpcRequest<UbusRequest> lightSettingRpcRequest = new AgentRpcRequest<>();
        lightSettingRpcRequest.agentId = agentId;
        lightSettingRpcRequest.rpcMethod = "sys.ubus.call";
        lightSettingRpcRequest.rpcParam = uciGetRequest;

        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> lightControlRequest
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        lightControlRequest.Parameters = lightSettingRpcRequest;

        portal.deliverMessage(lightControlRequest, onDeliveryListener);
    }

    /**
     * Sends the caller's LightControlGetResp unchanged as the 'ctrlled' 'set' parameters, so the
     * get response type doubles as the input.
     */
    @Override
    public void setLightSettings(String agentId, LightControlGetResp lightControlParam, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][setLightSettings] agentId = " + agentId);

        UbusRequest<LightControlGetResp> uciSetRequest = new UbusRequest();
        uciSetRequest.path = "ctrlled";
        uciSetRequest.procedure = "set";
        uciSetRequest.parameters = lightControlParam;

        AgentRpcRequest<UbusRequest> lightSettingRpcRequest = new AgentRpcRequest<>();
        lightSettingRpcRequest.agentId = agentId;
        lightSettingRpcRequest.rpcMethod = "sys.ubus.call";
        lightSettingRpcRequest.rpcParam = uciSetRequest;

        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> lightControlSetRequest
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        lightControlSetRequest.Parameters = lightSettingRpcRequest;

        portal.deliverMessage(lightControlSetRequest, onDeliveryListener);
    }

    /**
     * Selects a speed-test profile by index through ubus 'speedtest' 'set'. The index is not
     * range-checked here.
     */
    @Override
    public void setSpeedTestProfile(String agentId, final int nProfileIndex, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][setSpeedTestProfile] agentId = " + agentId);

        ProfileRequest profileRequest = new ProfileRequest();
        profileRequest.profile = nProfileIndex;
        UbusRequest<ProfileRequest> uciSetRequest = new UbusRequest();
        uciSetRequest.path = "speedtest";
        uciSetRequest.procedure = "set";
        uciSetRequest.parameters = profileRequest;

        AgentRpcRequest<UbusRequest> setRpcRequest = new AgentRpcRequest<>();
        setRpcRequest.agentId = agentId;
        setRpcRequest.rpcMethod = "sys.ubus.call";
        setRpcRequest.rpcParam = uciSetRequest;

        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> request
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        request.Parameters = setRpcRequest;

        portal.deliverMessage(request, onDeliveryListener);
    }

    /**
     * Reads through ubus 'speedtest' 'get' with no parameters; the raw JSON is returned to the
     * listener.
     */
    @Override
    public void getSpeedTestResult(String agentId, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][getSpeedTestResult] agentId = " + agentId);

        UbusRequest uciGetRequest = new UbusRequest();
        uciGetRequest.path = "speedtest";
        uciGetRequest.procedure = "get";

        AgentRpcRequest<UbusRequest> getRpcRequest = new AgentRpcRequest<>();
        getRpcRequest.agentId = agentId;
        getRpcRequest.rpcMethod = "sys.ubus.call";
        getRpcRequest.rpcParam = uciGetRequest;

        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> request
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        request.Parameters = getRpcRequest;

        portal.deliverMessage(request, onDeliveryListener);
    }

    /**
     * Generic uci access. The caller picks the procedure (such as 'get', 'set' or 'commit') and
     * supplies parameters of any type, which become the ubus parameters under path 'uci'. Nothing
     * is committed implicitly.
     */
    @Override
    public <T> void uciCall(String agentId, String uciProcedure, T param, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][uciCall] agentId = " + agentId);

        UbusRequest<T> uciRequest = new UbusRequest<>();
        uciRequest.path = "uci";
        uciRequest.procedure = uciProcedure;
        uciRequest.parameters = param;
        AgentRpcRequest<UbusRequest> uciRpcRequest = new AgentRpcRequest<>();
        uciRpcRequest.agentId = agentId;
        uciRpcRequest.rpcMethod = "sys.ubus.call";
        uciRpcRequest.rpcParam = uciRequest;
        LocalMsgParamsReq<AgentRpcRequest<UbusRequest>> uciRequest2
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciRequest2.Parameters = uciRpcRequest;

        portal.deliverMessage(uciRequest2, onDeliveryListener);
    }

    /**
     * The most general form: param is the whole rpcParam of 'sys.ubus.call', so the caller must
     * supply the path, procedure and parameters itself, as a UbusRequest would.
     */
    @Override
    public <T> void ubusCall(String agentId, T param, Portal.OnDeliveryListener onDeliveryListener) {
        Timber.i("[BlePortalHelper][ubusCall] agentId = " + agentId);

        AgentRpcRequest<T> uciRpcRequest = new AgentRpcRequest<>();
        uciRpcRequest.agentId = agentId;
        uciRpcRequest.rpcMethod = "sys.ubus.call";
        uciRpcRequest.rpcParam = param;
        LocalMsgParamsReq<AgentRpcRequest<T>> uciRequest
                = new LocalMsgParamsReq<>("manager.agent.rpccall");
        uciRequest.Parameters = uciRpcRequest;

        portal.deliverMessage(uciRequest, onDeliveryListener);
    }

    // true when a "major.minor.patch" version is newer than the mesh threshold
    boolean isVersionSupportMesh(String version) {
        boolean support = false;

        if (null == version) {
            Timber.e("[checkVersionSupportMesh] input is null");
            return false;
        }

        String[] versionInfo = version.split("\\.");
        if (null == versionInfo || versionInfo.length != 3) {
            Timber.e("[checkVersionSupportMesh] bad input.");
            return false;
        }

        try {
            int v1 = Integer.parseInt(versionInfo[0]);
            int v2 = Integer.parseInt(versionInfo[1]);
            int v3 = Integer.parseInt(versionInfo[2]);
            // Each part gets a 10-bit slot, so the packed order matches version order while minor
            // and patch stay below 1024. For example, '1.2.17' packs to 1048576 + 2048 + 17 =
            // 1050641.
            int c = (v1<<20) + (v2<<10) + v3;

            // The comparison is strictly greater: '1.2.16' packs exactly to the threshold and
            // returns false, while '1.2.17' gives 1050641 and returns true.
            support = c > meshVersionThreshold;
        }catch (Exception e) {
            support = false;
        }

        return support;
    }
}
