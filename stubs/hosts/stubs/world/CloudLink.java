package stubs.world;

import java.util.Map;

/**
 * Stand-in plumbing, not part of the app: how the router stand-in and the cloud stand-in share one world. The
 * cloud stand-in implements it; the router stand-in registers each router it plays and relays the app's "rst"
 * cloud messages through it.
 */
public interface CloudLink {

    /** A router that the router stand-in plays: the cloud learns its identity and its current Wi-Fi. */
    void routerOnline(RouterInfo router);

    /** One relayed HTTP request from the router with this MAC; answers the status and the raw body text. */
    Reply relay(String routerMac, String method, String url, Map<String, String> headers, String body);

    final class Reply {
        public final int status;
        public final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }
}
