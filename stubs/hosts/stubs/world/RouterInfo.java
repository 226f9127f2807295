package stubs.world;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in plumbing, not part of the app: what the cloud stand-in is told about a router that the router stand-in
 * plays (see {@link CloudLink}).
 */
public final class RouterInfo {
    /** The router's MAC, upper-case hex with colons; the cloud's manager id ("redmac"). */
    public String mac;
    /** The id it advertises over BLE (the cloud's "btid"). */
    public String btid;
    public String name;
    public String version;
    /** The MAC of the mesh root it joined, or null for a root. */
    public String parentMac;
    public final List<Wifi> wifis = new ArrayList<>();

    public static final class Wifi {
        public String band;
        public String ssid;
        public String password;
        public String security;
    }
}
