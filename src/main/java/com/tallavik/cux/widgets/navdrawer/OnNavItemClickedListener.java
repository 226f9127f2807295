/*
 * Receives a drawer item's id when it is clicked or selected from code.
 */
package com.tallavik.cux.widgets.navdrawer;

public interface OnNavItemClickedListener {
    void onNavItemClicked(int itemId);
}
