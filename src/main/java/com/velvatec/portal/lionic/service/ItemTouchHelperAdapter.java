/*
 * Contract for reacting to an item moving between positions or being dismissed.
 */
package com.velvatec.portal.lionic.service;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
