/*
 * Contract for a holder told when its item is selected and later cleared.
 */
package com.velvatec.portal.lionic.service;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
