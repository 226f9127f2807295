/*
 * Abstract RSSI tracker: start it with a Listener that receives onUpdate(rssi), and stop it with
 * cancelProximity().
 */
package com.velvatec.libportal;

public abstract class PortalProximity {
    public interface Listener {
        void onUpdate(int rssi);
    }

    public abstract void startProximity(Listener listener);

    public abstract void cancelProximity();
}
