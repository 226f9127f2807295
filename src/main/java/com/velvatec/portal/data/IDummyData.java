/*
 * Lets a pending override patch a NetInfo and report when it is settled.
 */
package com.velvatec.portal.data;

public interface IDummyData {
    void checkAndReplace(NetInfo netInfo);
    boolean isConsistent();
}
