/*
 * Holds one NavDrawerAdapter, which is created when this object is constructed.
 */
package com.tallavik.cux.widgets.navdrawer;

public class NavData {
    public NavDrawerAdapter adapter;

    public NavData() {
        adapter = new NavDrawerAdapter();
    }
}
