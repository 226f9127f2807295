/*
 * Declares device management operations on a Portal; newInstance creates them as a
 * BlePortalHelper. Most operations take a manager or agent version string and report
 * asynchronously through Portal.OnDeliveryListener. The queries isFeatureSupport, isWebUIEnable,
 * getNetworkMode, getManagerVersion, getAgentVersion and getWLans return their results directly.
 * getAgentVersion needs a manager version, so a caller gets getManagerVersion first before
 * reaching the agent-version operations. The nested classes are public-field parameter holders for
 * the setting calls.
 */
package com.velvatec.libportal;

import com.velvatec.libportal.service.local.response.LightControlGetResp;
import com.velvatec.libportal.service.local.response.MacFilterListObj;

import java.util.List;

public abstract class PortalHelper {
    public static final int FEATURE_SUPPORT = 0;
    public static final int FEATURE_NOT_SUPPORT = 1;
    public static final int FEATURE_SUPPORT_MESH = 1;
    public static final int FEATURE_UNKNOWN = -1;


    /**
     * Bands are passed as plain strings; WLan.band starts as BAND_24G.
     */
    public static final String BAND_24G = "2.4G";
    public static final String BAND_5G = "5G";
    public static final String BAND_5G_HD = "5G_HD";

    public static final int WEBUI_DISABLE = 0;
    public static final int WEBUI_ENABLE = 1;
    public static final int WEBUI_UNKNOWN = -1;

    /**
     * Modes run from 0 to 5, and NETWORK_MODE_UNKNOWN is 0, so an unset int such as
     * NetworkModeParam.networkMode reads as unknown.
     */
    public static final int NETWORK_MODE_UNKNOWN   = 0;
    public static final int NETWORK_MODE_BRIDGE     = 1;
    public static final int NETWORK_MODE_ROUTER     = 2;
    public static final int NETWORK_MODE_MESHAP     = 3;
    public static final int NETWORK_MODE_MESHPORTAL = 4;
    public static final int NETWORK_MODE_MESHPORTALBRIDGE = 5;

    public static PortalHelper newInstance(Portal portal) {
        return new BlePortalHelper(portal);
    }

    public abstract int isFeatureSupport(String agentVersion, int feature);

    public abstract int isWebUIEnable(String managerVersion);

    public abstract int getNetworkMode(String managerVersion);

    /*
     * Rest Call
     */
    public abstract <T> void ubusCall(String managerVersion, T aryCmds, Portal.OnDeliveryListener listener);

    public abstract <T> void uciCall(String managerVersion, String operation, T params, Portal.OnDeliveryListener listener);

    public abstract void fileExecCommand(String managerVersion, String command,
                                         List<String> params, Portal.OnDeliveryListener listener);


    /*
     * Setting commit or preset action
     */

    public static class NetworkModeParam {
        /**
         * A new instance holds 0 (NETWORK_MODE_UNKNOWN) and null for both mesh parameter objects
         * until the caller fills them.
         */
        public int                     networkMode;
        // meshap data
        public MeshAPParam meshAPParam;
        // meshportal data
        public MeshPortalParam meshPortalParam;
    }
    public static class AssociateParam {
        public String admin_id;
        public String admin_key;
        public String network_name;
        /**
         * Defaults to false, so an association is not treated as a re-association unless the
         * caller sets this.
         */
        public boolean reassoc = false;
    }

    public static class STAParam {
        public String ssid;
        public String password;
        public boolean isSecure;
    }

    public static class PppoeParam {
        public String userName;
        public String password;
        public String service;
    }

    public static class StaticParam {
        public String ipAddress;
        public String netMask;
        public String gateway;
        public String dns;
    }

    public static class WLan {
        /**
         * A new WLan is secure and on BAND_24G until changed; ssid and password start as null.
         */
        public boolean isSecure = true;
        public String ssid;
        public String password;
        public String band  = BAND_24G;
    }

    public static class LanParam {
        public String ipAddress;
        public String netMask;
    }

    public static class MeshAPParam {
        // FOR MESH AP ONLY
        public String meshAp2GChannel;
        public String meshAp5GChannel;
        public String meshApId;
        public String meshApPassword;
    }

    public static class MeshPortalParam {
        // FOR MESH PORTAL ONLY
        public String meshPortalId;
        public String meshPortalPassword;
    }

    public static class MacFilterParam {
        public String FilterRule;
        public List<MacFilterListObj> FilterList;
    }

    public static class TimeZoneParam {
        public String sectionId;
        public String timezone;
        public String tz_name;
    }

    /**
     * The setting calls draw on two version sources: network mode, association and LED control
     * take the manager version, while STA, WAN commits, web UI and country code take the agent
     * version.
     */
    public abstract void preSetNetworkMode(String managerVersion, NetworkModeParam param, Portal.OnDeliveryListener listener);

    public abstract void setNetworkMode(String managerVersion, NetworkModeParam param, Portal.OnDeliveryListener listener);

    public abstract void associate(String managerVersion, AssociateParam param, Portal.OnDeliveryListener listener);

    public abstract void ledControl(String managerVersion, String rgbcode, Portal.OnDeliveryListener listener);

    public abstract void configAsSta(String agentVersion, STAParam param, Portal.OnDeliveryListener listener);

    public abstract void commitAsDHCP(String agentVersion, Portal.OnDeliveryListener listener);

    public abstract void commitAsPppoe(String agentVersion, PppoeParam param, Portal.OnDeliveryListener listener);

    public abstract void commitAsStatic(String agentVersion, StaticParam param, Portal.OnDeliveryListener listener);

    public abstract void setWebUI(String agentVersion, boolean enabled, Portal.OnDeliveryListener listener);
    
    public abstract void applyCountryCode(String agentVersion, String countryCode, Portal.OnDeliveryListener listener);

    /**
     * Returns synchronously, unlike the listener-based calls; its string is the kind that
     * getAgentVersion and the manager-version calls take.
     */
    public abstract String getManagerVersion();

    public abstract String getAgentVersion(String managerVersion);

    public abstract void rebootAgent(String managerVersion, int delayTime, Portal.OnDeliveryListener listener);

    public abstract void restartWifiNetwork(String managerVersion, Portal.OnDeliveryListener listener);

    public abstract void restartNetwork(String managerVersion, Portal.OnDeliveryListener listener);

    public abstract void setSpeedTestProfile(String managerVersion, int strategy, Portal.OnDeliveryListener listener);

    /*
     * Setting get action
     */

    public abstract List<WLan> getWLans(String agentVersion);

    public abstract void setWLans(String agentVersion, List<WLan> wlans, Portal.OnDeliveryListener listener);

    public abstract void setLan(String agentVersion, LanParam param, Portal.OnDeliveryListener listener);

    public abstract void getTimeZone(String managerVersion, Portal.OnDeliveryListener listener);

    public abstract void setTimeZone(String managerVersion, TimeZoneParam param, Portal.OnDeliveryListener listener);

    public abstract void getWANConfig(String managerVersion, Portal.OnDeliveryListener listener);

    public abstract void getWANStatus(String managerVersion, Portal.OnDeliveryListener listener);

    /**
     * getRWStatus and getRWUnique take no version string, unlike the other queries.
     */
    public abstract void getRWStatus(Portal.OnDeliveryListener listener);

    public abstract void getRWUnique(Portal.OnDeliveryListener listener);

    public abstract void getLightSettings(String managerVersion, Portal.OnDeliveryListener listener);

    /**
     * The settings go in as a LightControlGetResp, which is the local service response type.
     */
    public abstract void setLightSettings(String managerVersion, LightControlGetResp lightControl, Portal.OnDeliveryListener listener);

    public abstract void getSpeedTestResult(String managerVersion, Portal.OnDeliveryListener listener);

    public abstract void getMacFilter(String managerVersion, Portal.OnDeliveryListener listener);

    public abstract void setMacFilter(String managerVersion, MacFilterParam param, Portal.OnDeliveryListener listener);
}
