package com.tallavik.cux.view;

/**
 * Adds the no-network callback that every OOBE view below inherits.
 */
public interface OOBECommonView extends OOBEView {
    /**
     * Called when there is no network connection.
     */
    void onNoNetwork();
}
